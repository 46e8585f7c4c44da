// Stand-in for com.twitter.sdk.android.core.models.User of the Twitter Kit SDK: a Twitter user.
package com.twitter.sdk.android.core.models;

/**
 * Display name and avatar URL of a Twitter user. No account can sign in here, so none is ever
 * handed to a callback.
 */
public class User {

    /**
     * These fields can be changed here, unlike the real User's final fields.
     */
    public String name;
    public String profileImageUrl;
}
