/*
 * Centered yes/no dialog that inflates its layout in the constructor, so setContent and
 * setContentResId work as soon as the dialog is built, before show. Each button calls the matching
 * ConfirmListener method and then dismisses. dismiss drops the listener, so a dialog shown again
 * needs setListener again.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrodor.mp3.player.musicfm.R;

import app.util.ShareUtil;

public final class ConfirmDialog extends BaseDialog {

    public ConfirmListener listener = null;
    public TextView contentView;

    public ConfirmDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.layout_confirm_dialog);
    }

    public ConfirmDialog setContentResId(int resId) {
        // Zero or negative ids are ignored and the layout's text is kept.
        if (contentView != null && resId > 0){
            contentView.setText(resId);
        }
        return this;
    }

    public ConfirmDialog setContent(String text) {
        // Empty text per ShareUtil.isEmpty is ignored and the current text is kept.
        if (contentView != null && !ShareUtil.isEmpty(text)){
            contentView.setText(text);
        }
        return this;
    }

    public ConfirmDialog setListener(ConfirmListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        // The button handlers call the listener before dismiss, so each callback runs before the
        // listener is cleared here.
        super.dismiss();
        listener = null;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        contentView = findViewById(R.id.content);
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onPositive();
                }
                dismiss();
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onNegative();
                }
                dismiss();
            }
        });
    }

    public interface ConfirmListener{
        void onPositive();
        void onNegative();
    }
}
