/*
 * Builds the query parameters sent with requests and caches the SIM country code. addCommonParams
 * writes fixed version fields, the locale, the SIM country code and two AppState settings into the
 * caller's map or a new one, then logs the result.
 */
package app.net.http;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syrodor.mp3.player.musicfm.base.App;

import app.util.AppState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class RequestParams {
	
	public static String mccCode = null;
	
	/**
	 * 链接必要参数
	 */
	public static Map<String, String> addCommonParams(Map<String, String> params) {
		// The caller's map is changed in place and returned, and these keys overwrite any existing
		// entries with the same names.
		Map<String, String> param = params;
		if (param == null) param = new HashMap<>();
		param.put("version", String.valueOf(8));
		param.put("versionName", "1.0.7");
		param.put("package", "com.syrodor.mp3.player.musicfm");
		param.put("mcc", getMccCode());
		param.put("lang", Locale.getDefault().getLanguage());
		param.put("country", Locale.getDefault().getCountry());
		param.put("download_key", AppState.getInstance().isDownloadEnabled() ? "1" : "0");
		param.put("media_type", AppState.getInstance().getMode());
		
		Log.e("Splash", param.toString());
		
		return param;
	}
	
	/**
	 * 获取sim卡国家码信息
	 */
	public static String getMccCode() {
		if (mccCode != null) return mccCode;
		try {
			TelephonyManager manager = (TelephonyManager) App.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The first three digits of the SIM operator code are the mobile country code. No SIM
			// or a value that is too short throws, and the empty string is cached, so it is not
			// looked up again.
			mccCode = manager.getSimOperator().substring(0, 3);
		} catch (Exception e) {
			mccCode = "";
		}
		return mccCode;
	}
}
