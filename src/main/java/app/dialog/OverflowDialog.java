/*
 * Bottom-sheet dialog that inflates dialog_overflow and wires its privacy row to the listener
 * given at construction. Dismissing clears the listener, so no tap after dismissal reaches it.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.syrodor.mp3.player.musicfm.R;

/**
 * The player's action sheet. Its privacy row calls the listener, if any, then dismisses.
 */
public final class OverflowDialog extends BaseBottomSheetDialog {

    public OverflowListener listener = null;

    public OverflowDialog(@NonNull Context context, OverflowListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_overflow);
    }

    /**
     * The click handler is attached here rather than in onCreate, so any layout set on this dialog
     * gets it; that layout must contain layoutPrivacy.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findViewById(R.id.layoutPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrivacyClick();
                }
                // Dismiss runs even without a listener; because dismiss clears the listener, a
                // later tap cannot call it a second time.
                dismiss();
            }
        });
    }

    public interface OverflowListener {
        void onPrivacyClick();
    }
}
