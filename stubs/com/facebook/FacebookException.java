// Stand-in for com.facebook.FacebookException of the Facebook SDK: a failed Facebook call.
package com.facebook;

/**
 * Passed to FacebookLoginHelper.FacebookLoginCallback.onError when a login fails.
 */
public class FacebookException extends RuntimeException {

    /**
     * Only the message constructor exists here; the SDK class also has others, such as one that
     * takes a cause.
     */
    public FacebookException(String message) {
        super(message);
    }
}
