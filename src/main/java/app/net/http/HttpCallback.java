/*
 * Callback for an asynchronous GET, reporting either the decoded body or a failure.
 */
package app.net.http;

public interface HttpCallback {
	
	void onSuccess(String json);

	void onError();
}
