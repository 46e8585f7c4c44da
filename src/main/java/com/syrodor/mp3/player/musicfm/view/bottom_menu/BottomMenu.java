/*
 * Horizontal bar of equally weighted MenuItem tabs. addItem builds each tab from a MenuItemConfig
 * and reports its position to the IndexListener on click; bindViewPager attaches a page listener
 * so each page change calls updateSelection, which marks only the matching tab selected.
 * releaseViewPager detaches that listener and clears the tabs and the listener.
 */
package com.syrodor.mp3.player.musicfm.view.bottom_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.ui.callback.IndexListener;

public class BottomMenu extends LinearLayout {
    public ViewPager viewPager = null;
    public IndexListener listener = null;

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public void addItem(final BottomMenu.MenuItemConfig config) {
        final MenuItem item = new MenuItem(getContext());
        item.bindConfig(config);
        // Taken before addView, so the first tab gets 0, the second 1, and so on, matching its
        // child position and the pager page index.
        final int index = getChildCount();
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a listener set after the tabs were added still receives
                // clicks.
                if (getListener() != null) {
                    getListener().onIndexSelected(index);
                }
            }
        });

        // Zero width with weight 1 splits the bar equally, e.g. four tabs on 400 px get 100 px
        // each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        addView(item, params);
    }

    /**
     * Selection follows page changes only from here on; the current page is not marked until the
     * page changes or updateSelection is called.
     */
    public void bindViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The same pageChangeListener is removed in releaseViewPager.
        this.viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Removes the same listener object that bindViewPager added, then drops the tabs, the index
     * listener and the page listener; the viewPager reference is kept.
     */
    public void releaseViewPager() {
        if(viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        removeAllViews();
        listener = null;
        pageChangeListener = null;
    }
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }
    };

    public final void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }


    public final void updateSelection(int index) {
        int childCount = getChildCount();
        for(int i = 0; i < childCount; i ++) {
            // The cast needs every child to be a MenuItem, which holds while children come only
            // from addItem; an index outside 0 to count-1 leaves all tabs unselected.
            MenuItem itemView = (MenuItem) getChildAt(i);
            itemView.setSelectedState(index == i);
        }
    }

    public static class MenuItemConfig {
        /**
         * -1 marks a resource that was not set.
         */
        public int iconRes = -1;// default
        public int textRes = -1;
        public int colorRes = -1;
        public float textSize = 16.0f;
        public int getIconRes() {
            return iconRes;
        }
        public int getColorRes() {
            return colorRes;
        }
        public int getTextRes() {
            return textRes;
        }
        public float getTextSize() {
            return textSize;
        }

        public MenuItemConfig setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public MenuItemConfig setColorRes(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public MenuItemConfig setTextRes(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public MenuItemConfig setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Returns the same object, so setters and build can be chained in any order.
         */
        public MenuItemConfig build() {
            return this;
        }
    }

    private IndexListener getListener() {
        return this.listener;
    }

    public void setIBottomMenuChangeListener(IndexListener listener) {
        this.listener = listener;
    }
}
