package app.net.http.crypto;

import android.util.Base64;

public class ResponseDecoder {

	// The first byte is the shift; every following byte is shifted back by it.
	public static String decode(String data) throws Exception {
		byte[] result = Base64.decode(data, Base64.DEFAULT);
		// Empty decoded input throws here. The shift byte itself is left out of the result.
		byte shift = result[0];
		int length = result.length - 1;
		byte[] bytes = new byte[length];
		for (int i = 1; i <= length; i++) {
			int j = result[i];
			if ((byte) (j + shift) <= 255 || j < 128) {
				j -= shift;
			}
			bytes[i - 1] = (byte) j;
		}
		return new String(bytes);
	}
}
