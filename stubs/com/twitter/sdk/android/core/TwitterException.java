// Stand-in for com.twitter.sdk.android.core.TwitterException of the Twitter Kit SDK: a failed
// Twitter call.
package com.twitter.sdk.android.core;

/**
 * Passed to TwitterLoginHelper.TwitterLoginCallback.onError when a login fails.
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
