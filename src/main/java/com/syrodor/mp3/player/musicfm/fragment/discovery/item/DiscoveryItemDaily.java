/*
 * Shows the daily music section of the discovery screen as a list of tracks. setData builds a
 * DailyAdapter on first use and replaces its items afterwards. Tapping a track starts playback of
 * the shown list, the item's 'more' action goes to the callback given to setCallback, and 'find
 * more' hands the list to DailyMusicActivity through AppState. Unlike the other discovery
 * sections, this view drops its adapter and callback on detach, so the next setData rebuilds the
 * list and setCallback must be called again.
 */
package com.syrodor.mp3.player.musicfm.fragment.discovery.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseItemAdapter;
import app.adapter.DailyAdapter;
import app.adapter.MusicItemListener;
import app.player.PlayerManager;
import app.discovery.OnItemClickListener;
import app.util.AppState;
import app.util.DisplayUtil;
import app.util.SpacingDecoration;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.DailyMusicActivity;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.utils.MyLinearLayoutManager;

import java.util.ArrayList;

public final class DiscoveryItemDaily extends LinearLayout {
    public BaseItemAdapter adapter = null;
    public TextView findMore;
    public RecyclerView recyclerView;
    public OnItemClickListener callback = null;

    public DiscoveryItemDaily(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryItemDaily(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        ((TextView)findViewById(R.id.title)).setText(R.string.discovery_daily);
        recyclerView = findViewById(R.id.recyclerView);
        findMore = findViewById(R.id.findMore);
    }

    public void setCallback(OnItemClickListener callback)
    {
        this.callback = callback;
    }
    /**
     * updateAdapter can throw NullPointerException when recyclerView was not found; it is
     * swallowed here, and findMore then keeps its previous listener.
     */
    public void setData(final ArrayList<Music> musics)
    {
        try {
            updateAdapter(musics);
            if (findMore != null) {
                findMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            AppState.getInstance().setList(musics);
                            findMore.getContext().startActivity(new Intent(findMore.getContext(), DailyMusicActivity.class));
                        }catch (NullPointerException exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            }
        } catch (NullPointerException exception) {

        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        clearAdapter();
    }

    /**
     * Detaches the adapter from the list and empties it, then drops both references. Because
     * callback is nulled, 'more' taps after a reattach reach nothing until setCallback runs again.
     */
    public void clearAdapter()
    {
        callback = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
    }

    public final void updateAdapter(final ArrayList<Music> musics) throws NullPointerException
    {
        // adapter is null on first use and again after clearAdapter, so this branch runs again
        // after each reattach and installs a fresh layout manager.
        if (adapter == null)
        {
            adapter = new DailyAdapter(musics, true);
            adapter.setItemListener(new MusicItemListener() {
                @Override
                public void onMoreClick(int position, Music item) {
                    if (callback != null) {
                        callback.onItemClick(position, item);
                    }
                }

                @Override
                public void onItemClick(int position, Music item) {
                    // The list must be queued before playIndex, because the position refers to
                    // the list the adapter shows.
                    PlayerManager.getInstance().playList(adapter.getItems(), false);
                    PlayerManager.getInstance().playIndex(position);
                }
            });

            // 16 dp in pixels; this decoration passes 0 in the third slot, where the grid sections
            // pass space.
            int space = (int)DisplayUtil.dpToPx(getContext(), 16);
            MyLinearLayoutManager manager = new MyLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            // The list keeps its decoration across a detach, so it is added only once.
            if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(new SpacingDecoration(space, 0 ,0, space));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(musics);
        }
    }
}
