/*
 * Shows a five-star rating prompt. Tapping a star highlights it and every star before it. Only the
 * fifth star sends the app's own package name to ShareUtil.openLink. rating holds the zero-based
 * index of the last tapped star.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syrodor.mp3.player.musicfm.R;

import app.util.ShareUtil;

public final class RatingDialog extends BaseDialog {

	public int[] starIds = new int[]{R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};
	public ImageView[] starViews = new ImageView[starIds.length];
	public int rating = 0;

	public RatingDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_parse_dialog);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		for (int i = 0; i < starIds.length; i++) {
			starViews[i] = (ImageView) findViewById(starIds[i]);
			final int index = i;
			starViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: tapping the third star sets rating to 2, selects stars 0 to 2 and
					// clears stars 3 and 4.
					rating = index;
					for (int j = 0; j < starIds.length; j++) {
						if (j <= index) {
							if (starViews[j] != null) {
								starViews[j].setSelected(true);
							}
						} else {
							if (starViews[j] != null) {
								starViews[j].setSelected(false);
							}
						}
					}
					// 5星
					if (rating == 4) {
						// Index 4 is the fifth star, so this path opens the link and closes
						// without waiting for the positive button.
						ShareUtil.openLink(getContext(), getContext().getPackageName());
						dismiss();
					}
				}
			});
		}
		findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 赏个好评哟，亲
				if (rating == 4) {
					// The positive button opens the link only when the fifth star was chosen; any
					// other rating just closes the dialog.
					ShareUtil.openLink(getContext(), getContext().getPackageName());
				}
				dismiss();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
