/*
 * Wraps one private SharedPreferences file, share_file, which every getter and writer here uses,
 * so all keys share one namespace.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {

    public static String getString2(Context aContext, String aKey, String aDefault) {
        return aContext.getSharedPreferences("share_file", Context.MODE_PRIVATE).getString(aKey, aDefault);
    }

    public static int getInt2(Context aContext, String aKey, int aDefault) {
        return aContext.getSharedPreferences("share_file", Context.MODE_PRIVATE).getInt(aKey, aDefault);
    }

    public static boolean getBoolean2(Context aContext, String aKey, boolean aDefault) {
        return aContext.getSharedPreferences("share_file", Context.MODE_PRIVATE).getBoolean(aKey, aDefault);
    }

    /**
     * Only String, Boolean, Integer and Float values are written; any other type, such as a Long,
     * or a null value is silently skipped. Each write uses apply, which updates memory at once and
     * saves to disk in the background, so a read right after sees the new value.
     */
    public static void putValue(Context aContext, String aKey, Object aObject) {
        SharedPreferences sp = aContext.getSharedPreferences("share_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (aObject instanceof String) {
            editor.putString(aKey, ((String) aObject)).apply();

        } else if (aObject instanceof Boolean) {
            editor.putBoolean(aKey, (Boolean) aObject).apply();

        } else if (aObject instanceof Integer) {
            editor.putInt(aKey, (Integer) aObject).apply();

        } else if (aObject instanceof Float) {
            editor.putFloat(aKey, (Float) aObject).apply();
        }
    }

    public static void removeValue(Context aContext, String aKey) {
        SharedPreferences sp = aContext.getSharedPreferences("share_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(aKey).apply();
    }
}
