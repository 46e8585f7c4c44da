/*
 * Shows the track list held in AppState, plays a tapped track within that list and offers to add a
 * track to a collection. The screen registers with PlayerEventHub in onCreate and unregisters in
 * onDestroy. Play-state changes, and onStart, drive a rotating tag icon that onStop switches off.
 * initViews picks one of two banner containers at random before onStart calls attachBanner. The
 * adapter is handed AppState's list directly, with no copy made here, and onDestroy clears that
 * list unless the activity is being recreated for a configuration change.
 */
package com.syrodor.mp3.player.musicfm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.base.App;
import com.syrodor.mp3.player.musicfm.base.BaseActivity;
import com.syrodor.mp3.player.musicfm.utils.MyLinearLayoutManager;

import app.adapter.BaseItemAdapter;
import app.adapter.DailyAdapter;
import app.adapter.MusicItemListener;
import app.cache.OfflineStore;
import app.dialog.CollectSelectDialog;
import app.dialog.CreateCollectDialog;
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;
import app.model.Album;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.ShareUtil;

import java.lang.reflect.Field;
import java.util.Random;

public class LocalMusicActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public ImageView playTagView;

    /**
     * Built in initRecyclerView; onDestroy clears its listeners before dropping the reference and
     * detaching it from recyclerView.
     */
    public BaseItemAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        initViews();
        // Paired with removeListener in onDestroy.
        PlayerEventHub.getInstance().addListener(this);
        // initRecyclerView already catches everything inside; this outer catch only satisfies its
        // declared throws clause.
        try {
            initRecyclerView();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if(adapter != null)
            {
                adapter.clearListener();
                adapter = null;
            }
            if(recyclerView != null)
            {
                recyclerView.setAdapter(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        PlayerEventHub.getInstance().removeListener(this);
        // The shared list this screen showed is cleared on exit, so the caller must set it again
        // before the next launch. A configuration change keeps it for the recreated screen.
        if (!isChangingConfigurations()) AppState.getInstance().clearList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calling onPlayStateChanged with the current state brings the tag up to date with
        // playback, even if the state changed while the screen was stopped.
        onPlayStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Rotation stops while the screen is not visible, and onStart restores it from the current
        // state.
        setTagRotating(playTagView, false);
    }

    @Override
    public void onResume() {
        // Only IllegalArgumentException is caught; any other exception from super.onResume still
        // propagates.
        try {
            super.onResume();
        } catch (IllegalArgumentException e) {
            resetActivityCalled();
            e.printStackTrace();
        }
    }

    // Marks super.onResume() as called so the framework does not throw afterwards
    public final void resetActivityCalled()
        {
            try {
                // If the field is absent or cannot be written, the exception is printed and the
                // flag stays unset.
                Field activityCalled = Activity.class.getDeclaredField("mCalled");
                activityCalled.setAccessible(true);
                activityCalled.setBoolean(this, true);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
    }

    public final void initViews()
    {
        playTagView = (ImageView) findViewById(R.id.playTag);

        recyclerView = findViewById(R.id.recyclerView);

        // banner
        // nextInt(2) yields 0 or 1, so each of the two banner containers is picked with equal
        // chance.
        if(new Random().nextInt(2) == 0)
        {
            // contentLayout is inherited, not declared here; it is set before onStart calls
            // attachBanner.
            contentLayout = (LinearLayout) findViewById(R.id.bannerContainer);
        }else{
            contentLayout = (LinearLayout) findViewById(R.id.bannerContainer1);
        }
        ((TextView)findViewById(R.id.pageTitle)).setText(R.string.local_music);
    }

    public final void initRecyclerView() throws Exception
    {
        try {
            // Any exception while building the adapter is printed, which leaves recyclerView with
            // no adapter.
            adapter = new DailyAdapter(AppState.getInstance().getList(), false);
            adapter.setItemListener(new MusicItemListener() {
                @Override
                public void onMoreClick(int position, Music item) {
                    // Each tap opens its own dialog bound to the tapped item, so each of its
                    // actions affects only that one track.
                    CollectSelectDialog dialog = new CollectSelectDialog(LocalMusicActivity.this);
                    dialog.setListener(new CollectSelectDialog.CollectSelectListener() {
                        @Override
                        public void onCreateCollect() {
                            CreateCollectDialog dialog = new CreateCollectDialog(LocalMusicActivity.this);
                            dialog.setListener(new CreateCollectDialog.CollectNameListener() {
                                @Override
                                public void onConfirm(String name) {
                                    if (ShareUtil.isEmpty(name)) {
                                        showToast(R.string.no_empty);
                                        return;
                                    }

                                    OfflineStore.getInstance().createCollectMenu(App.getInstance(), name);
                                    PlaybackEventHub.getInstance().notifyCollectCreated();
                                }
                            });

                            dialog.show();
                        }

                        @Override
                        public void onSelectCollect(Album album) {
                            // A single track is added directly, with no loading overlay.
                            OfflineStore.getInstance().addCollect(App.getInstance(), album.id, item);
                            PlaybackEventHub.getInstance().notifyCollectChanged(album.id);
                        }

                        @Override
                        public void onLoveCollect() {
                            // The love case uses this fixed id and raises notifyFavoritesChanged, while a
                            // named album raises notifyCollectChanged with its id.
                            OfflineStore.getInstance().addCollect(App.getInstance(), "0000000000000000", item);
                            PlaybackEventHub.getInstance().notifyFavoritesChanged();
                        }
                    });

                    dialog.show();
                }

                @Override
                public void onItemClick(int position, Music item) {
                    // The adapter's whole current list becomes the play queue first, so playIndex
                    // then picks position within that new list.
                    PlayerManager.getInstance().playList(adapter.getItems(), false);
                    PlayerManager.getInstance().playIndex(position);
                }
            });

            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStateChanged(final String state){
        super.onPlayStateChanged(state);
        // runOnUiThread moves the view change onto the UI thread, whichever thread delivered the
        // state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact state "_music_playing_" shows the playing state; any other state
                // shows it stopped.
                setTagRotating(playTagView, state.equals("_music_playing_"));
            }
        });
    }

}
