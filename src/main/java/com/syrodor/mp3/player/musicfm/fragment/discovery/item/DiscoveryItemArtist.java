/*
 * Shows the artist section of the discovery screen as a view inflated from XML. onFinishInflate
 * sets the title and finds the list and the 'find more' link, and setData needs both of these.
 * setData fills a RankAdapter: the first call builds the grid, later calls swap the items, and
 * each call points 'find more' at the whole list. List taps and item taps both hand their data
 * over through the AppState singleton before starting the next activity.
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
import app.adapter.ItemClickListener;
import app.adapter.RankAdapter;
import app.model.Artist;
import app.discovery.OnItemClickListener;
import app.util.AppState;
import app.util.DisplayUtil;
import app.util.SpacingDecoration;

import com.syrodor.mp3.player.musicfm.ArtistContentsActivity;
import com.syrodor.mp3.player.musicfm.ArtistItemActivity;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.utils.MyGridLayoutManager;

import java.util.ArrayList;

public final class DiscoveryItemArtist extends LinearLayout {
    public RecyclerView recyclerView;
    public BaseItemAdapter adapter = null;
    public TextView findMore;

    public DiscoveryItemArtist(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryItemArtist(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ((TextView)findViewById(R.id.title)).setText(R.string.discovery_artist);
        recyclerView = findViewById(R.id.recyclerView);
        findMore = findViewById(R.id.findMore);
    }

    public void setCallback(OnItemClickListener itemListener) {
    }

    /**
     * A NullPointerException from updateAdapter, as when the views were not found yet, is
     * swallowed and also skips wiring findMore. Each call replaces the listener, so the link opens
     * the list from the latest successful call.
     */
    public void setData(final ArrayList<Artist> artists) {
        try {
            updateAdapter(artists);
            if (findMore != null) {
                findMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The Intent carries no extras; the list reaches
                            // ArtistContentsActivity only through AppState, so it is stored before
                            // startActivity.
                            AppState.getInstance().setList(artists);
                            findMore.getContext().startActivity(new Intent(findMore.getContext(), ArtistContentsActivity.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (NullPointerException exception) {

        }
    }

    /**
     * Only the first call (adapter null) sets up the listener, layout manager, spacing and
     * adapter. Later calls just give the adapter the new list, so the decoration is added once.
     */
    public final void updateAdapter(final ArrayList<Artist> artists)
    {
        if (adapter == null)
        {
            adapter = new RankAdapter(artists, true);
            adapter.setItemListener(new ItemClickListener<Artist>() {
                @Override
                public void onItemClick(int position, Artist item) {
                    try {
                        AppState.getInstance().setItem(item);
                        recyclerView.getContext().startActivity(new Intent(recyclerView.getContext(), ArtistItemActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The grid is built with 2, where the ranking and song-list sections pass 3.
            MyGridLayoutManager manager = new MyGridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);

            // 16 dp converted to pixels and truncated to int, then used on all three non-zero
            // sides of the decoration.
            int space = (int) DisplayUtil.dpToPx(getContext(), 16);
            recyclerView.addItemDecoration(new SpacingDecoration(space, 0, space, space));

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(artists);
        }
    }
}
