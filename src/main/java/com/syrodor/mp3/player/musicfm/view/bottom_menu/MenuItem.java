/*
 * Vertical, centred tab for BottomMenu: bindConfig appends an icon and a label built from a
 * MenuItemConfig, and setSelectedState sets the selected flag on each child so state-list colours
 * and drawables can switch.
 */
package com.syrodor.mp3.player.musicfm.view.bottom_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuItem extends LinearLayout {

    public MenuItem(Context context) {
        super(context);
        initView();
    }

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Appends rather than replaces, so binding twice adds a second icon and label.
     */
    public void bindConfig(BottomMenu.MenuItemConfig itemConfig) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(itemConfig.getIconRes());
        icon.setFocusable(false);
        icon.setClickable(false);

        addView(icon);

        TextView text = new TextView(getContext());
        text.setText(itemConfig.getTextRes());
        // The colour resource is read as a ColorStateList, so its selected-state entry takes
        // effect when setSelectedState flips the flag.
        text.setTextColor(getResources().getColorStateList(itemConfig.getColorRes()));
        text.setTextSize(itemConfig.getTextSize());
        text.setClickable(false);
        text.setFocusable(false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Raw pixels, not density-scaled.
        params.topMargin = 2;

        // Starts selected, so before the first updateSelection the label shows its selected colour
        // while the icon does not.
        text.setSelected(true);

        addView(text, params);
    }

    public final void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setSelectedState(boolean isSelected) {
        int childCount = getChildCount();
        for(int i = 0; i < childCount; i ++) {
            View child = getChildAt(i);
            child.setSelected(isSelected);
        }
    }
}
