/*
 * Builds its children from a FlowTagAdapter and rebuilds them when the adapter signals a data
 * change. setAdapter makes this layout the adapter's single listener and builds at once.
 * changeAdapter always removes every view and asks the adapter again, so tags are never updated in
 * place. release breaks the link in both directions so neither side calls the other any more.
 */
package com.syrodor.mp3.player.musicfm.view.flowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.ui.flow.FlowTagAdapter;

/**
 * FlowLayout whose children are the adapter's tag views. A tap on a tag calls the tag-click
 * listener with the tag's position; notifyDataChanged on the adapter rebuilds the tags.
 */
public class TagFlowLayout extends FlowLayout {
    public FlowTagAdapter<?> adapter = null;
    public OnTagClickListener onTagClickListener = null;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(FlowTagAdapter<?> adapter) {
        // The adapter must not be null, since its listener is set here; use release to detach.
        this.adapter = adapter;
        adapter.setOnDataChangedListener(new FlowTagAdapter.OnDataChangedListener() {
            @Override
            public void onChanged() {
                changeAdapter();
            }
        });
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /**
     * Detaches the adapter and the listener and removes every tag.
     */
    public void release() {
        if (adapter != null) {
            adapter.setOnDataChangedListener(null);
        }
        adapter = null;
        onTagClickListener = null;
        removeAllViews();
    }

    public final void changeAdapter() {
        removeAllViews();
        if (adapter != null) {
            addTags(adapter);
        }
    }

    public final <T> void addTags(FlowTagAdapter<T> tagAdapter) {
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            View tagView = tagAdapter.getView(this, i, tagAdapter.getItem(i));
            final int position = i;
            // Each tag keeps the position it had when built; a data change rebuilds every view
            // through changeAdapter, so positions match the list again.
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the tags were built still
                    // receives taps.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
