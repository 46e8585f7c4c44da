// Stand-in for the app's Twitter sign-in helper, the boundary to the Twitter Kit SDK. No account
// can sign in here: a login ends in onError and there is never a session to restore.
package app.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

/**
 * Twitter sign-in. Never logged in; login reports an error; everything else does nothing.
 */
public final class TwitterLoginHelper {

    public interface TwitterLoginCallback {
        void onSuccess(User user);

        void onError(TwitterException exception);
    }

    private static final TwitterLoginHelper INSTANCE = new TwitterLoginHelper();

    private TwitterLoginHelper() {
    }

    public static TwitterLoginHelper getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }

    /**
     * Ends at once in onError: Twitter sign-in is not available in this build.
     */
    public void login(Context context, TwitterLoginCallback callback) {
        callback.onError(new TwitterException("Twitter sign-in is not available"));
    }

    /**
     * Takes the result code first, as MeFragment passes it. No login is ever in flight, so the
     * result is ignored.
     */
    public void onActivityResult(int resultCode, int requestCode, Intent data) {
    }

    public void logOut() {
    }

    public boolean isLoggedIn() {
        return false;
    }

    /**
     * There is never a session, so the callback is not called.
     */
    public void restoreSession(TwitterLoginCallback callback) {
    }
}
