/*
 * Shows a two-button dialog that reports the choice to an optional NoNetworkListener and then
 * closes. The constructor inflates the layout, so the buttons are wired before show(). dismiss
 * drops the listener, so a reused instance needs setListener again.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import com.syrodor.mp3.player.musicfm.R;

public final class NoNetworkDialog extends BaseDialog {
	public NoNetworkListener listener = null;

	public interface NoNetworkListener {
		void onConfirm();

		void onCancel();
	}

	public NoNetworkDialog(Context context) {
		super(context);
		setContentView(R.layout.layout_nonetwork_dialog);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		listener = null;
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);

		findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onConfirm();
				}
				// This runs after the callback because dismiss nulls listener; calling it first
				// would silence the callback.
				dismiss();
			}
		});
		findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onCancel();
				}
				dismiss();
			}
		});
	}

	public NoNetworkDialog setListener(NoNetworkListener listener) {
		this.listener = listener;
		return this;
	}
}
