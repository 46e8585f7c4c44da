// Stand-in for the app's Facebook sign-in helper, the boundary to the Facebook Login SDK. No
// account can sign in here: a login ends in onError and no profile is ever current.
package app.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

/**
 * Facebook sign-in. Never logged in; login reports an error; everything else does nothing.
 */
public final class FacebookLoginHelper {

    public interface FacebookLoginCallback {
        void onSuccess(LoginResult loginResult);

        void onError(FacebookException error);

        void onCancel();
    }

    private static final FacebookLoginHelper INSTANCE = new FacebookLoginHelper();

    private FacebookLoginHelper() {
    }

    public static FacebookLoginHelper getInstance() {
        return INSTANCE;
    }

    public void registerCallbacks() {
    }

    public void destroy() {
    }

    /**
     * Takes the result code first, as MeFragment passes it. No login is ever in flight, so the
     * result is ignored.
     */
    public void onActivityResult(int resultCode, int requestCode, Intent data) {
    }

    /**
     * Ends at once in onError: Facebook sign-in is not available in this build.
     */
    public void login(Activity activity, FacebookLoginCallback callback) {
        callback.onError(new FacebookException("Facebook sign-in is not available"));
    }

    public void logOut() {
    }

    public boolean isLoggedIn() {
        return false;
    }

    public Profile getCurrentProfile() {
        return null;
    }
}
