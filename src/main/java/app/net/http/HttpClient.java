/*
 * Sends asynchronous GET requests through one lazily created OkHttp client, held by a lazily
 * created singleton. get builds the URL with buildUrl, tags the request, enqueues it on the client
 * from getClient, and hands the decoded body to an HttpCallback. cancelByTag and cancelAll reach
 * the same client's dispatcher. release cancels everything and drops both the client and the
 * singleton, so the next getInstance and getClient calls build fresh ones.
 */
package app.net.http;

import android.net.Uri;

import app.net.http.crypto.ResponseDecoder;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpClient {
	public static HttpClient instance;
	
	public OkHttpClient okHttpClient = null;
	
	/**
	 * The outer check skips the lock once the instance exists; the inner check stops two threads
	 * that both saw null from each creating an instance.
	 */
	public static HttpClient getInstance() {
		if (instance == null) {
			synchronized (HttpClient.class) {
				if (instance == null) {
					instance = new HttpClient();
				}
			}
		}
		return instance;
	}
	
	public void cancelAll() {
        try {
            getClient().dispatcher().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Matches the tag's string form against both queued and running calls, so a request can be
	 * stopped before or after it starts. get always sets a non-null tag, which is empty when none
	 * was given.
	 */
	public void cancelByTag(String tag) {
		if (tag == null) return;
		try {
            for (Call call : getClient().dispatcher().queuedCalls()) {
                if (call.request().tag().toString().equals(tag)) {
                    call.cancel();
                }
            }
            for (Call call : getClient().dispatcher().runningCalls()) {
                if (call.request().tag().toString().equals(tag)) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Later calls on this old instance still work, because getClient builds a new client when the
	 * field is null.
	 */
	public void release() {
		cancelAll();
		okHttpClient = null;
		instance = null;
	}
	
	/**
	 * A null url returns without calling the callback. The request is enqueued, so the callback
	 * methods run on an OkHttp worker thread, not on the caller's thread.
	 */
	public void get(String url, Map<String, String> params, String tag, final HttpCallback callback) {
		if (url == null) return;
		Request request = new Request.Builder().url(buildUrl(url, params).toString()).get().tag(
				tag == null ? "" : tag).build();
				getClient().newCall(request).enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						// Network failures and timeouts arrive here, and so does a call cancelled
						// through cancelByTag or cancelAll, so cancellation also reports onError.
						if (callback != null) callback.onError();
						if (call != null && !call.isCanceled()) {
                            call.cancel();
                        }
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						try {
							// The body is decoded before the callback sees it. An error status, a
							// read error, a decode error or an exception thrown by onSuccess itself
							// all end in onError, so both methods can run for one response.
							if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
							String json = ResponseDecoder.decode(response.body().string());
							if (callback != null) callback.onSuccess(json);
						} catch (Exception e) {
							if (callback != null) callback.onError();
							e.printStackTrace();
						} finally {
							if (call != null && !call.isCanceled()) {
								call.cancel();
							}
						}
					}
		});
	}

	/**
	 * Synchronized so that concurrent first calls share one client. The timeouts are 2 s to
	 * connect and 5 s for reads and writes.
	 */
	public synchronized OkHttpClient getClient() {
		if (okHttpClient != null) return okHttpClient;
		okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(2, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS)
				.writeTimeout(5, TimeUnit.SECONDS)
				// System property musicfm.server (a base URL such as http://127.0.0.1:8123), read per
				// request: when set, scheme, host and port become the server's; path and query stay.
				.addInterceptor(chain -> {
					okhttp3.HttpUrl server = okhttp3.HttpUrl.parse(System.getProperty("musicfm.server", ""));
					// An unset property gives the empty default, and an empty or unparsable value
					// makes parse return null, so the request goes out unchanged.
					if (server == null) return chain.proceed(chain.request());
					return chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
							.scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
				}).build();
		return okHttpClient;
	}
	
	public final Uri buildUrl(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params == null) return builder.build();
        if (params.size() == 0) return builder.build();
        for (String key : params.keySet()) {
            String value = params.get(key);
            builder.appendQueryParameter(key, 
                    value == null ? "" : value);
        }
        return builder.build();
    }
}
