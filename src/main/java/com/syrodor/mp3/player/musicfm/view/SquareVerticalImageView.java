/*
 * Image view measured as a square whose side comes from the height spec.
 */
package com.syrodor.mp3.player.musicfm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class SquareVerticalImageView extends ImageView {

	public SquareVerticalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareVerticalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is passed for both axes, so the width follows the height.
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}
}
