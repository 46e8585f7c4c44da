/*
 * Shows a bottom sheet of per-song actions (add to collect, share, download) that passes the
 * tapped action to an OperationListener and then closes. Views are wired in setContentView, which
 * onCreate runs on first show, so setListener can be called any time before a tap. The download
 * row's visibility is fixed from AppState at that moment, so a later change to the flag does not
 * affect a sheet that already exists.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.syrodor.mp3.player.musicfm.R;

import app.util.AppState;

public final class OperationDialog extends BaseBottomSheetDialog {
	public OperationListener listener = null;

	public OperationDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_online_operation_dialog);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		this.listener = null;
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);

		View addCollect = findViewById(R.id.layoutAddCollect);
		addCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onAddCollect();
				}
				// dismiss comes after the callback because it clears listener.
				dismiss();
			}
		});

		View share = findViewById(R.id.layoutShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onShare();
				}
				dismiss();
			}
		});

		RelativeLayout layoutDownload = (RelativeLayout) findViewById(R.id.layoutDownload);
		// When downloads are disabled, the row is hidden and never gets a click handler.
		if (AppState.getInstance().isDownloadEnabled()) {
			layoutDownload.setVisibility(View.VISIBLE);
			layoutDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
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

	public OperationDialog setListener(OperationListener listener) {
		this.listener = listener;
		return this;
	}

	public interface OperationListener {
		void onAddCollect();

		void onShare();

		void onDownload();
	}
}
