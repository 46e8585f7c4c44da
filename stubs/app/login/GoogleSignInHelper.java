// Stand-in for the app's Google sign-in helper, the boundary to Google Sign-In. No account can
// sign in here: signIn starts nothing and a result never carries an account.
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Google sign-in. Never signed in and never an account; signIn does nothing.
 */
public final class GoogleSignInHelper {

    public interface GoogleSignInCallback {
        void onSignInResult(GoogleSignInAccount account);
    }

    private static final GoogleSignInHelper INSTANCE = new GoogleSignInHelper();

    private GoogleSignInHelper() {
    }

    public static GoogleSignInHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Starts no sign-in screen, so no result with request code 1001 ever comes back.
     */
    public void signIn(Activity activity) {
    }

    /**
     * Takes the result code first, as MeFragment passes it. The callback always gets null: no
     * account signs in.
     */
    public void onActivityResult(int resultCode, int requestCode, Intent data, GoogleSignInCallback callback) {
        callback.onSignInResult(null);
    }

    public void signOut(Context context) {
    }

    public boolean isSignedIn(Context context) {
        return false;
    }

    public GoogleSignInAccount getLastAccount(Context context) {
        return null;
    }
}
