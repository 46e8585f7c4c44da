package app.net.http.crypto;

import android.util.Base64;

/**
 * Turns a response body into the raw bytes that ResponseDecoder reads: the body is Base64 text.
 */
public class ByteDecoder {

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
