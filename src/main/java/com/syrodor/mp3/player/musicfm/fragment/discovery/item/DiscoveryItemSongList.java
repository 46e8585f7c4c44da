/*
 * Shows the song-list section of the discovery screen as a grid of covers from a
 * DisRankCoverAdapter. setData needs onFinishInflate to have found the grid and the 'find more'
 * link. It creates the adapter on the first call and replaces its items on later ones. A tapped
 * song list goes to SongsetItemActivity and the full list goes to SongsetContentsActivity, each
 * handed over through the AppState singleton just before startActivity, since the Intents carry no
 * extras.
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
import app.adapter.DisRankCoverAdapter;
import app.adapter.ItemClickListener;
import app.model.SongList;
import app.discovery.OnItemClickListener;
import app.util.AppState;
import app.util.DisplayUtil;
import app.util.SpacingDecoration;

import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.SongsetContentsActivity;
import com.syrodor.mp3.player.musicfm.SongsetItemActivity;
import com.syrodor.mp3.player.musicfm.utils.MyGridLayoutManager;

import java.util.ArrayList;

public final class DiscoveryItemSongList extends LinearLayout {
    public RecyclerView recyclerView;
    public TextView findMore;
    public BaseItemAdapter adapter = null;

    public DiscoveryItemSongList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryItemSongList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ((TextView)findViewById(R.id.title)).setText(R.string.discovery_song_list);
        recyclerView = findViewById(R.id.recyclerView);
        findMore = findViewById(R.id.findMore);
    }

    public void setCallback(OnItemClickListener itemListener) {
    }

    /**
     * When updateAdapter throws NullPointerException, for instance before inflation has finished,
     * the exception is swallowed and the 'find more' link is not rewired for this list.
     */
    public void setData(final ArrayList<SongList> songLists) {
        try {
            updateAdapter(songLists);
            if (findMore != null) {
                findMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppState.getInstance().setList(songLists);
                            findMore.getContext().startActivity(new Intent(findMore.getContext(), SongsetContentsActivity.class));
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
     * The adapter field doubles as the set-up flag. While it is null, the grid, listener and
     * decoration are installed; otherwise only setItems runs, so repeated calls add no second
     * decoration.
     */
    public final void updateAdapter(final ArrayList<SongList> songLists) throws NullPointerException
    {
        if (adapter == null)
        {
            adapter = new DisRankCoverAdapter(songLists, true);
            adapter.setItemListener(new ItemClickListener<SongList>() {
                @Override
                public void onItemClick(int position, SongList item) {
                    // Any exception while storing the item or starting the activity is only
                    // printed, so a failed tap leaves the user on this screen.
                    try {
                            AppState.getInstance().setItem(item);
                            recyclerView.getContext().startActivity(new Intent(recyclerView.getContext(), SongsetItemActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The grid is built with 3, like the ranking section.
            MyGridLayoutManager manager = new MyGridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);

            // 16 dp in pixels, used for the spacing decoration.
            int space = (int) DisplayUtil.dpToPx(getContext(), 16);
            recyclerView.addItemDecoration(new SpacingDecoration(space, 0, space, space));

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(songLists);
        }
    }
}
