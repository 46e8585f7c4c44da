/*
 * Image view measured as a square whose side comes from the width spec.
 */
package com.syrodor.mp3.player.musicfm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both axes, so the height follows the width and the height
        // spec is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
