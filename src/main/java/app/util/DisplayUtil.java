package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtil {

    public DisplayUtil() {
    }

    public static int getScreenWidth(Context aContext) {
        WindowManager wm = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Adds 0.5 so that casting to int rounds to the nearest value. For example, 3 dp at density
     * 2.75 gives 8.25 + 0.5 = 8.75, which casts to 8. A null context returns dp unscaled.
     */
    public static float dpToPx(Context context, int dp) {
        if (context == null)return dp;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return ((float) dp * displayMetrics.density + 0.5f);
    }

    /**
     * Adds 0.5 so that casting to int rounds, as dpToPx does. Example: 9 px at density 3 gives
     * 3 + 0.5 = 3.5, which casts to 3. A null context throws here.
     */
    public static float pxToDp(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return ((float) px / displayMetrics.density + 0.5f);
    }
}
