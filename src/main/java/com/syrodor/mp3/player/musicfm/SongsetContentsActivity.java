/*
 * Shows the song-set list held in AppState as a scrolling list and opens SongsetItemActivity for
 * the tapped set. onCreate builds the views, registers for player events and then binds the
 * adapter. onStart syncs the rotating play tag with the current play state and attaches the
 * banner, and onStop stops the rotation. The list is shared through AppState with whichever screen
 * filled it, and it is cleared only when this screen is destroyed for good.
 */
package com.syrodor.mp3.player.musicfm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodor.mp3.player.musicfm.base.BaseActivity;
import com.syrodor.mp3.player.musicfm.utils.MyLinearLayoutManager;

import app.adapter.BaseItemAdapter;
import app.adapter.ItemClickListener;
import app.adapter.SongSetAdapter;
import app.model.SongList;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.DisplayUtil;
import app.util.SpacingDecoration;
import app.events.PlayerEventHub;

import java.util.Random;

public class SongsetContentsActivity extends BaseActivity {

    public RecyclerView recyclerView;

    public ImageView playTag;

    /**
     * The player's state string drives the tag, which rotates only while the state equals
     * "_music_playing_". The view update is posted to the UI thread so this method can be called
     * from any thread.
     */
    @Override
    public void onPlayStateChanged(final String state) {

        super.onPlayStateChanged(state);

        this.runOnUiThread(new Runnable() {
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
        PlayerEventHub.getInstance().register(this);
        setupRecyclerView();
    }

    @Override
    public void onDestroy() {

        // Detaching the adapter first makes the RecyclerView drop its reference to it before the
        // activity is torn down.
        try {

            if (recyclerView != null) {
                recyclerView.setAdapter(null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
        PlayerEventHub.getInstance().unregister(this);
        // A configuration change keeps the shared list for the recreated screen.
        if (!isChangingConfigurations()) AppState.getInstance().clearList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Feeds the current state through the same handler, so the tag matches playback each time
        // the screen becomes visible again.
        onPlayStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {

        super.onStop();
        // The rotation is stopped while the screen is not visible, and onStart restores it.
        setTagRotating(playTag, false);
    }

    public final void initViews() {

        playTag = (ImageView) findViewById(R.id.playTag);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Picks one of the two banner containers at random, each half of the time. contentLayout
        // is inherited from BaseActivity.
        if(new Random().nextInt(2) == 0)
            contentLayout = (LinearLayout) findViewById(R.id.bannerContainer);
        else
            contentLayout = (LinearLayout) findViewById(R.id.bannerContainer1);

        TextView title = (TextView) findViewById(R.id.pageTitle);
        title.setText(R.string.discovery_song_list);
    }

    public final void setupRecyclerView() {

        // The adapter reads the list straight from AppState, so that list must be filled before
        // this screen is created.
        BaseItemAdapter<SongList> adapter = new SongSetAdapter(AppState.getInstance().getList(), false);
        adapter.setItemListener(new ItemClickListener<SongList>() {
            @Override
            public void onItemClick(int index, SongList item) {

                try {

                    // Storing the tapped set in AppState is how SongsetItemActivity receives it;
                    // its loadHeader reads it back.
                    AppState.getInstance().setItem(item);
                    Intent intent = new Intent(SongsetContentsActivity.this, SongsetItemActivity.class);
                    startActivity(intent);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // 16 dp converted to pixels, for example 48 px at a density of 3, used as spacing on three
        // sides with 0 for the second argument.
        int padding = (int) DisplayUtil.dpToPx(this, 16);
        recyclerView.addItemDecoration(new SpacingDecoration(padding, 0, padding, padding));
        recyclerView.setAdapter(adapter);
    }
}
