/*
 * Bottom sheet of actions for a song in a collect menu: delete, add to a collect menu, share and,
 * when AppState enables downloads, download. Each row calls the matching SongOperationListener
 * method if a listener is set, then dismisses the sheet. Rows are bound when onCreate calls the
 * overridden setContentView, and the download row is hidden when downloads are disabled.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.syrodor.mp3.player.musicfm.R;

import app.util.AppState;

public final class CollectOperationDialog extends BaseBottomSheetDialog {

    /**
     * Optional; with no listener every row only closes the sheet. dismiss is not overridden here,
     * so the listener stays set after the sheet closes.
     */
    public SongOperationListener listener = null;

    public CollectOperationDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns this so the listener can be set in the same chain that creates the dialog.
     */
    public CollectOperationDialog setListener(SongOperationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_collect_operation_dialog);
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
        RelativeLayout layoutDownload = findViewById(R.id.layoutDownload);
        // Read each time content is set, so the row follows the flag as it stands when the sheet
        // is created.
        if (AppState.getInstance().isDownloadEnabled()) {
            layoutDownload.setVisibility(View.VISIBLE);
            layoutDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDownload();
                    }
                    dismiss();
                }
            });
        } else {
            layoutDownload.setVisibility(View.GONE);
        }
    }

    /**
     * One callback per row. onDownload can only be reached while downloads are enabled, because
     * the row is otherwise GONE.
     */
    public interface SongOperationListener{
        void onDelete();
        void onAddCollect();
        void onDownload();
        void onShare();
    }
}
