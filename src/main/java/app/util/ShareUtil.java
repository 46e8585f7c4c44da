/*
 * Helpers for opening links and sharing. openLink turns a package name into a store URL. It opens
 * that URL in the store app when the app is enabled, and otherwise through whichever activity
 * resolves the URL first. Both open paths go through startIntentSafely, which logs launch
 * failures. The rest are small helpers: an emptiness check, a random token and a duration
 * formatter.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;
import java.util.Random;

public final class ShareUtil {

    /**
     * Returns true when the store package is enabled or in its default state. A missing package
     * makes getApplicationEnabledSetting throw; the catch turns that into false.
     */
    public static boolean isMarketEnabled(Context aContext) {
        boolean ret;
        try {
            ret = false;

            PackageManager packageManager = aContext.getPackageManager();
            int state;

            state = packageManager.getApplicationEnabledSetting("com.android.vending");

            if ((state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)) {
                ret = true;
            }

        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    public static boolean isEmpty(String aText) {
        if (aText == null) return true;
        return aText.length() == 0;
    }

    public static boolean isStoreUrl(String aUrl) {
        return aUrl.startsWith("https://play.google.com/store/apps/details?id=");
    }

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, and
     * setFlags replaces any flags already on the intent. Launch failures are logged, not thrown.
     */
    public static void startIntentSafely(Context aContext, Intent aIntent) {
        try {
            if (aContext instanceof Activity) {
                aContext.startActivity(aIntent);

            } else {
                aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                aContext.startActivity(aIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first activity the package manager lists for the intent and returns its package,
     * or null when nothing matches.
     */
    public static String getResolverPackage(Context aContext, Intent aIntent) {
        PackageManager packageManager = aContext.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(aIntent, 0);

        if (list.size() > 0) {
            ResolveInfo resolveInfo = list.get(0);
            return resolveInfo.activityInfo.packageName;
        }
        return null;
    }

    public static String randomString() {
        Random random = new Random();
        String string = "";

        // Builds a 32-character string, each character drawn uniformly from the 62-character
        // alphabet by java.util.Random.
        for (int i = 0; i < 32; i++) {
            string += "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789".charAt(random.nextInt(62));
        }
        return string;
    }

    /**
     * A value starting with http is taken as a full URL and returned as is. Anything else is
     * treated as a package id.
     */
    public static String toStoreUrl(String aPackageName) {
        if (aPackageName.startsWith("http")) {
            return aPackageName;

        } else {
            return "https://play.google.com/store/apps/details?id=" + aPackageName;
        }
    }

    public static String formatDuration(long ms) {
        long Hour = 0;
        long Minute = 0;
        long Second = 0;
        String strHour, strMinute, strSecond;

        if (ms == 0) {
            return "00:00";

        } else {
            // Hours wrap at 24 because of the day modulus. Examples: 65,000 ms gives 01:05,
            // 3,725,000 ms gives 01:02:05, and 90,000,000 ms (25 hours) gives 01:00:00. Under one
            // hour, the hour field is left out.
            Hour = ms % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
            Minute = ms % (60 * 60 * 1000) / (60 * 1000);
            Second = ms % (60 * 1000) / 1000;

            if (Hour <= 0) {
                if (Minute <= 9) strMinute = "0" + Minute;
                else strMinute = "" + Minute;

                if (Second <= 9) strSecond = "0" + Second;
                else strSecond = "" + Second;

                return strMinute + ":" + strSecond;

            } else {
                if (Hour <= 9) strHour = "0" + Hour;
                else strHour = "" + Hour;

                if (Minute <= 9) strMinute = "0" + Minute;
                else strMinute = "" + Minute;

                if (Second <= 9) strSecond = "0" + Second;
                else strSecond = "" + Second;

                return strHour + ":" + strMinute + ":" + strSecond;
            }
        }
    }

    public static void openUrl(Context aContext, String aUrl, Intent aIntent) {
        Uri uri = Uri.parse(aUrl);
        aIntent.setData(uri);

        // 设法采用特定的包名来打开此URL
        String pkgName = getResolverPackage(aContext, aIntent);
        if (pkgName != null) {
            aIntent.setPackage(pkgName);
        }

        startIntentSafely(aContext, aIntent);
    }

    public static void openInMarket(Context aContext, String aUrl, Intent aIntent) {
        // Replaces the https store prefix with the market scheme and pins the intent to the store
        // package, so the store app handles it directly.
        String url = aUrl.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
        aIntent.setPackage("com.android.vending");

        Uri uri = Uri.parse(url);
        aIntent.setData(uri);

        startIntentSafely(aContext, aIntent);
    }

    public static void openLink(Context aContext, String aPackage) {
        Intent aIntent = new Intent(Intent.ACTION_VIEW);
        String url = toStoreUrl(aPackage);

        if (isStoreUrl(url)) {
            if (isMarketEnabled(aContext)) {
                openInMarket(aContext, url, aIntent);

            } else {
                openUrl(aContext, url, aIntent);
            }
        } else {
            openUrl(aContext, url, aIntent);
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");

        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        intent.putExtra(Intent.EXTRA_TEXT, "I'm listening to music on Music Plus. Check it out. Here is the link:" + toStoreUrl("com.syrodor.mp3.player.musicfm"));

        // Unlike the other launches here, this call is not wrapped by startIntentSafely, so a
        // failure to start reaches the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
