/*
 * Image view whose height is always 45% of the width it is offered; the requested height spec is
 * not used.
 */
package com.syrodor.mp3.player.musicfm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CrossImageView extends ImageView {
    public CrossImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrossImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Truncated to int, e.g. width 400 gives height 180.
        int height = (int) (width * 0.45F);
        setMeasuredDimension(width, height);
    }
}
