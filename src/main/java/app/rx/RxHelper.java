/*
 * request wraps the id in an Observable and applies the mapper on an io worker, because
 * subscribeOn moves the upstream there. It delivers the result to the consumer on the main thread.
 * dispose cancels a returned subscription and accepts null or already-disposed ones.
 */
package app.rx;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RxHelper {
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static Disposable request(String id, Consumer consumer, Function mapper) throws Exception {
        return Observable.just(id)
                .map(mapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(consumer);
    }
}
