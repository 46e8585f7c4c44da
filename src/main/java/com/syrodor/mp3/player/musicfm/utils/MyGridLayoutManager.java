/*
 * Grid layout manager whose only change is that an exception thrown while laying out children is
 * printed and dropped instead of reaching RecyclerView; the layout pass then simply ends where it
 * stopped.
 */
package com.syrodor.mp3.player.musicfm.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager that logs and swallows exceptions thrown during child layout, as
 * MyLinearLayoutManager does for lists.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
