// Stand-in for com.facebook.login.LoginResult of the Facebook SDK: the result of a Facebook login.
package com.facebook.login;

/**
 * Passed to FacebookLoginHelper.FacebookLoginCallback.onSuccess. No login succeeds here, so none
 * is ever created.
 */
public class LoginResult {
}
