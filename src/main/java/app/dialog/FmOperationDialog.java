/*
 * Bottom sheet of actions for the FM stream: refresh, add to a collect menu, share, and a download
 * row shown only when AppState enables downloads. Each row calls the matching FmOperationListener
 * method if a listener is set, then dismisses. dismiss clears the listener after the sheet closes,
 * so it must be set again before reuse.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.syrodor.mp3.player.musicfm.R;

import app.util.AppState;

public final class FmOperationDialog extends BaseBottomSheetDialog {

    public FmOperationListener listener = null;

    public FmOperationDialog(@NonNull Context context) {
        super(context);
    }

    public FmOperationDialog setListener(FmOperationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        // The row handlers call the listener before dismiss, so each callback runs while the
        // listener is still set.
        super.dismiss();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fm_operation);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Like the other rows, refresh closes the sheet after notifying the listener.
        findViewById(R.id.layoutRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onRefresh();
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
        // When downloads are disabled the row is GONE and gets no click handler, so onDownload
        // cannot be reached.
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
     * One callback per row; onDownload is reachable only while downloads are enabled.
     */
    public interface FmOperationListener{
        void onRefresh();
        void onAddCollect();
        void onDownload();
        void onShare();
    }
}
