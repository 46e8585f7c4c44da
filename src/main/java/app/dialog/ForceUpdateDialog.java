/*
 * Shows a prompt that back presses and outside taps cannot close, and whose positive button passes
 * packageName to ShareUtil.openLink. The positive button leaves the dialog open. message and
 * packageName are read inside setContentView, which onCreate runs when the dialog is first shown,
 * so the setters must be called before show().
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrodor.mp3.player.musicfm.R;

import app.util.ShareUtil;

public class ForceUpdateDialog extends BaseDialog {

	public String message="";
	public String packageName="com.syrodor.mp3.player.musicfm";

	public ForceUpdateDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_force_update);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		setCanceledOnTouchOutside(false);
		setCancelable(false);

		TextView desc = (TextView) findViewById(R.id.desc);
		desc.setText(message);
		findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no dismiss here, so the prompt stays on screen after openLink returns.
				ShareUtil.openLink(getContext(), packageName);
			}
		});
	}

	public ForceUpdateDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public ForceUpdateDialog setPackageName(String packageName) {
		this.packageName = packageName;
		return this;
	}

}
