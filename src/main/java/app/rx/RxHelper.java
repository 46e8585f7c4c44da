package app.rx;

import f.a.e_2;
import f.a.l.b;
import f.a.n.c_2;
import f.a.n.d_2;

public class RxHelper {
    public static void dispose(b disposable) {
        // Skips null and already disposed handles, so it may be called more than once.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * The returned handle is the one dispose expects.
     */
    public static b request(String id, c_2 consumer, d_2 mapper) throws Exception {
        return e_2.c(id)
                .d(mapper)
                .e(f.a.k.b.a.a())
                .j(f.a.r.a.a())
                .g(consumer);
    }
}
