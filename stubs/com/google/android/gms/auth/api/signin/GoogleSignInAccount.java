// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount of Google Sign-In: a
// signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Name and photo of a Google account. No account can sign in here, so none is ever created;
 * GoogleSignInHelper hands out null.
 */
public class GoogleSignInAccount {

    private final String displayName;
    private final Uri photoUrl;

    /**
     * Public here, where the real GoogleSignInAccount has no public constructor and is handed out
     * by Google Sign-In.
     */
    public GoogleSignInAccount(String displayName, Uri photoUrl) {
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
