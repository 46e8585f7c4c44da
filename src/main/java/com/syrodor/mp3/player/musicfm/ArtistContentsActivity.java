/*
 * Shows the shared list held by AppState as a two-column grid. On a tap it stores the chosen
 * Artist back into AppState and opens ArtistItemActivity, whose bindArtistInfo reads it. onCreate
 * must run initViews before setupAdapter, because setupAdapter uses recyclerView. The activity
 * registers with PlayerEventHub so that play-state changes drive the rotating play tag; onStart
 * syncs the tag with the player and onStop stops it. onDestroy detaches the adapter, unregisters,
 * and clears the shared list unless the screen is only being recreated.
 */
package com.syrodor.mp3.player.musicfm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodor.mp3.player.musicfm.base.BaseActivity;
import com.syrodor.mp3.player.musicfm.utils.MyGridLayoutManager;

import app.adapter.BaseItemAdapter;
import app.adapter.ItemClickListener;
import app.adapter.RankAdapter;
import app.model.Artist;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.DisplayUtil;
import app.util.SpacingDecoration;
import app.events.PlayerEventHub;

import java.util.Random;

/**
 * 显示歌手列表的页面，点击后进入歌手详情。
 */
public class ArtistContentsActivity extends BaseActivity {
    public ImageView playTag;
    public RecyclerView recyclerView;
    /**
     * Created once by setupAdapter; onDestroy clears its listener and sets it to null.
     */
    public BaseItemAdapter adapter;

    /**
     * The play tag rotates only when state is exactly "_music_playing_"; any other value stops
     * it. The update is posted to the UI thread, so callers need not be on it.
     */
    @Override
    public void onPlayStateChanged(String state) {
        super.onPlayStateChanged(state);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTagRotating(playTag, state.equals("_music_playing_"));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);

        initViews();
        PlayerEventHub.getInstance().addListener(this);
        setupAdapter();
    }

    @Override
    public void onDestroy() {
        // If setupAdapter never ran, adapter is null and clearListener throws; the catch prints
        // it, and teardown still reaches super.onDestroy and the unregister below.
        try {
            if (recyclerView != null)
                recyclerView.setAdapter(null);
            // The click listener is an anonymous inner class that holds this activity, so it is
            // cleared along with the adapter reference.
            adapter.clearListener();
            adapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

        PlayerEventHub.getInstance().removeListener(this);

        // The shared list is cleared last, after the adapter built on it has been detached. A
        // configuration change keeps it for the recreated screen.
        if (!isChangingConfigurations()) AppState.getInstance().clearList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes the player's play state through onPlayStateChanged so the tag matches playback whenever
        // the page becomes visible.
        onPlayStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Rotation stops while the page is hidden; onStart restores it from the player state.
        setTagRotating(playTag, false);
    }

    public final void initViews() {
        playTag = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        // 随机选用两个横幅容器之一
        if (new Random().nextInt(2) == 0) {
            contentLayout = findViewById(R.id.bannerContainer);
        } else {
            contentLayout = findViewById(R.id.bannerContainer1);
        }
        TextView pageTitle = findViewById(R.id.pageTitle);
        pageTitle.setText(R.string.discovery_artist);
    }

    public final void setupAdapter() {
        // The first call builds the grid; a later call only hands the adapter the current shared
        // list.
        if (adapter == null) {
            adapter = new RankAdapter(AppState.getInstance().getList(),false);
            adapter.setItemListener(new ItemClickListener<Artist>() {
                @Override
                public void onItemClick(int position, Artist item){
                    try {
                        // The item must be set before startActivity, because the next screen reads
                        // it in its onCreate.
                        AppState.getInstance().setItem(item);
                        Intent intent = new Intent(ArtistContentsActivity.this, ArtistItemActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            MyGridLayoutManager layoutManager = new MyGridLayoutManager(this, 2);
            recyclerView.setLayoutManager(layoutManager);
            // The converted value is cast to int, which drops any fraction, and is used for three
            // of the four spacing arguments.
            int decorationPadding = (int) DisplayUtil.dpToPx(this, 16);
            SpacingDecoration spacingDecoration = new SpacingDecoration(decorationPadding, 0, decorationPadding, decorationPadding);
            recyclerView.addItemDecoration(spacingDecoration);

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(AppState.getInstance().getList());
        }
    }
}
