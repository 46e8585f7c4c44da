/*
 * Decides whether the app runs in a restricted mode, based on installed packages and the device
 * region. isRestricted is true only when hasBlockedApp and isJapan are both true. The package
 * checks run first, and isJapan is skipped when they return false.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import app.net.http.RequestParams;

import java.util.Locale;

public final class RegionChecker {

    public static final String[] blockedApps = {
            // 需要检测是否已安装的应用包名列表
            "com.gugu.music",
            "com.musicfm.android",
            "com.musiczplayer.fm",
            "com.music.freemusic.musicfm.musicbox.musicplayer.musicj",

            "com.yy.musicfm.tw",
            "com.tencent.mm",

            "com.qihoo.appstore",
            "com.wandoujia.phoenix2",
            "com.sina.weibo",
            "com.tencent.android.qqdownloader",

    };

    /**
     * Returns true only when one specific package is installed and none of blockedApps is. If that
     * first package is missing, or any listed package is present, the result is false.
     */
    public static boolean hasBlockedApp(Context context) {
        final PackageManager pm = context.getPackageManager();

        try {
            pm.getApplicationInfo("jp.naver.line.android", 0);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        // 已安装LINE时, 继续检测列表中的应用
        // 只要安装了其中任意一个, 就返回false
        for (int i = 0; i < blockedApps.length; i++) {
            try {
                // A lookup that throws NameNotFoundException or IllegalArgumentException counts as
                // not installed, and the loop moves on to the next package.
                pm.getApplicationInfo(blockedApps[i], 0);
                return false;

            } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            }
        }

        return true;
    }

    // MCC为440且系统语言与地区均为日本时返回true
    public static boolean isJapan() {
        try {
            String cc = RequestParams.getMccCode();
            if (cc.equals("440") && (Locale.getDefault().getLanguage().toLowerCase().startsWith("ja"))
                    && (Locale.getDefault().getCountry().toLowerCase().equals("jp"))) {
                return true;
            }

        } catch (Exception e) {
            // Any exception while reading the MCC or the locale makes the method return false.
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isRestricted(Context context) {
        return hasBlockedApp(context) && isJapan();
    }

}
