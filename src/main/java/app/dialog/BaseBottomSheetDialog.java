/*
 * Bottom sheet base whose setContentView stretches the window to the full screen width from
 * DisplayUtil and lets its height follow the content. Subclasses set their layout from onCreate,
 * so every sheet gets this sizing.
 */
package app.dialog;

import android.content.Context;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util.DisplayUtil;

public abstract class BaseBottomSheetDialog extends BottomSheetDialog {

    public BaseBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        WindowManager.LayoutParams layoutParams
                = getWindow().getAttributes();
        layoutParams.width = DisplayUtil.getScreenWidth(getContext());
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(layoutParams);
    }
}
