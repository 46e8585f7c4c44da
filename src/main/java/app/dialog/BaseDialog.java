/*
 * Centered dialog base whose setContentView sets the window width to 90% of the screen width from
 * DisplayUtil and makes the window background transparent, so only the layout's own background
 * shows. Example: a 1080-pixel-wide screen gives a 972-pixel dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.util.DisplayUtil;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        WindowManager.LayoutParams layoutParams
                = getWindow().getAttributes();
        layoutParams.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.9f);
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
