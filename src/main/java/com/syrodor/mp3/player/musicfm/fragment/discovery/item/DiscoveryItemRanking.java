/*
 * Shows the ranking section of the discovery screen, filled from a list of Ranking items. Once
 * onFinishInflate has found the title, the grid and the 'find more' link, setData creates a
 * DisRankAdapter on the first call and only updates its items later. Tapping a ranking stores it
 * in AppState and opens RankItemActivity; 'find more' stores the whole list and opens
 * RankContentsActivity. Nothing here clears the adapter, so it stays in place across detach and
 * reattach.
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
import app.adapter.DisRankAdapter;
import app.adapter.ItemClickListener;
import app.model.Ranking;
import app.discovery.OnItemClickListener;
import app.util.AppState;
import app.util.DisplayUtil;
import app.util.SpacingDecoration;

import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.RankContentsActivity;
import com.syrodor.mp3.player.musicfm.RankItemActivity;
import com.syrodor.mp3.player.musicfm.utils.MyGridLayoutManager;

import java.util.ArrayList;

public final class DiscoveryItemRanking extends LinearLayout {
    public RecyclerView recyclerView;
    public TextView findMore;
    public BaseItemAdapter adapter = null;

    public DiscoveryItemRanking(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryItemRanking(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ((TextView)findViewById(R.id.title)).setText(R.string.discovery_rank);
        recyclerView = findViewById(R.id.recyclerView);
        findMore = findViewById(R.id.findMore);
    }

    public void setCallback(OnItemClickListener itemListener) {
    }

    /**
     * Any NullPointerException from filling the adapter is dropped, and findMore then gets no new
     * listener. The listener set here captures this call's list.
     */
    public void setData(final  ArrayList<Ranking> rankings) {
        try {
            updateAdapter(rankings);
            if (findMore != null) {
                findMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Stored before the activity starts, because the Intent carries no
                            // data of its own.
                            AppState.getInstance().setList(rankings);
                            findMore.getContext().startActivity(new Intent(findMore.getContext(), RankContentsActivity.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (NullPointerException exception) {

        }
    }

    public final void updateAdapter(final ArrayList<Ranking> items) throws NullPointerException
    {
        // On the first call only, the listener, the grid, the spacing and the adapter are
        // installed; later calls reuse them and swap the items.
        if (adapter == null)
        {
            adapter = new DisRankAdapter(items, true);
            adapter.setItemListener(new ItemClickListener<Ranking>() {
                @Override
                public void onItemClick(int position, Ranking item) {
                    try {
                        // The tapped Ranking object itself, not its position, is what reaches
                        // RankItemActivity through AppState.
                        AppState.getInstance().setItem(item);
                        recyclerView.getContext().startActivity(new Intent(recyclerView.getContext(), RankItemActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The grid is built with 3, matching the song-list section.
            MyGridLayoutManager manager = new MyGridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);

            // 16 dp in pixels, truncated to int.
            int space = (int) DisplayUtil.dpToPx(getContext(), 16);
            recyclerView.addItemDecoration(new SpacingDecoration(space, 0, space, space));

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
    }

}
