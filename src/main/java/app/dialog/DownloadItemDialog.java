/*
 * Bottom sheet of actions for a downloaded song: delete, add to a collect menu and share. Each row
 * calls the matching DownloadItemListener method if a listener is set, then dismisses. dismiss
 * clears the listener after the sheet closes, so it must be set again before the sheet is reused.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.syrodor.mp3.player.musicfm.R;

public final class DownloadItemDialog extends BaseBottomSheetDialog {

    public DownloadItemListener listener = null;

    public DownloadItemDialog(@NonNull Context context) {
        super(context);
    }

    public DownloadItemDialog setListener(DownloadItemListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        // The row handlers call the listener before dismiss, so the callback runs before the
        // listener is cleared here.
        super.dismiss();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView below, which binds the three rows.
        setContentView(R.layout.layout_download_item_dialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findViewById(R.id.layoutDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onDelete();
                }
                dismiss();
            }
        });
        findViewById(R.id.layoutAddCollect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onAddCollect();
                }
                dismiss();
            }
        });
        findViewById(R.id.layoutShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onShare();
                }
                dismiss();
            }
        });
    }

    /**
     * One callback per row, each called before the sheet closes.
     */
    public interface DownloadItemListener{
        void onDelete();
        void onAddCollect();
        void onShare();
    }
}
