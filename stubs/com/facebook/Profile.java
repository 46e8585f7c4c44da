// Stand-in for com.facebook.Profile of the Facebook SDK: the profile of a signed-in Facebook user.
package com.facebook;

import android.net.Uri;

/**
 * Name and picture of a Facebook user. No account can sign in here, so none is ever created;
 * FacebookLoginHelper.getCurrentProfile returns null.
 */
public class Profile {

    private final String name;
    private final Uri pictureUri;

    public Profile(String name, Uri pictureUri) {
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public String getName() {
        return name;
    }

    /**
     * The picture of the user; the requested size in pixels is a hint only.
     */
    public Uri getProfilePictureUri(int width, int height) {
        // Width and height are ignored and the stored uri comes back as is; the SDK builds a
        // picture link for the requested size.
        return pictureUri;
    }
}
