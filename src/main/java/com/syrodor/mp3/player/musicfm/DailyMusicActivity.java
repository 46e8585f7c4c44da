/*
 * Shows the song list held in AppState as a daily discovery page and turns row taps into playback
 * or into a chain of item dialogs. onCreate builds the views, registers with PlayerEventHub and
 * binds a DailyAdapter to the list. onStart and onStop start and stop the spinning play tag.
 * onDestroy detaches the adapter, unregisters and, unless the screen is being recreated, clears
 * the list in AppState. The list object read in initPlaylist is the one shown by the adapter and
 * the one handed to the player when a row is tapped.
 */
package com.syrodor.mp3.player.musicfm;

import android.os.Bundle;
import android.widget.ImageView;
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
import app.dialog.OperationDialog;
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;
import app.model.Album;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.DownloadHelper;
import app.util.ShareUtil;

import java.util.ArrayList;
import java.util.Random;

public class DailyMusicActivity extends BaseActivity {

    /**
     * Icon that spins while the player reports the playing state; onStop halts it and onStart
     * restores it from the player.
     */
    public ImageView playTag;

    public RecyclerView recyclerView;
    /**
     * Null until initPlaylist builds it, and set back to null in onDestroy once the RecyclerView
     * has let go of it.
     */
    public BaseItemAdapter adapter = null;

    @Override
    public void onPlayStateChanged(final String state) {
        super.onPlayStateChanged(state);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact state "_music_playing_" spins the play tag; every other
                // state stops it. The check is posted to the UI thread
                // because it touches a view.
                setTagRotating(playTag, state.equals("_music_playing_"));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        initViews();
        // playTag is assigned in initViews before this registration, so play-state callbacks from
        // the hub reach a view that is already set.
        PlayerEventHub.getInstance().register(this);
        initPlaylist();
    }

    @Override
    public void onDestroy() {
        try{
            // The RecyclerView drops the adapter before the field is cleared; any exception here
            // is printed and teardown goes on.
            if (null != recyclerView) recyclerView.setAdapter(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        adapter = null;
        super.onDestroy();
        PlayerEventHub.getInstance().unregister(this);
        // A configuration change keeps the shared list for the recreated screen.
        if (!isChangingConfigurations()) AppState.getInstance().clearList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The play state is routed through onPlayStateChanged so the play tag matches the player
        // each time the screen becomes visible.
        onPlayStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Spinning stops while the page is hidden; the next onStart sets it again from the
        // player's current state.
        setTagRotating(playTag, false);
    }

    public final void initViews(){
        playTag = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        // Pick one of the two banner slots at random
        if(new Random().nextInt(2)==0) contentLayout = findViewById(R.id.bannerContainer);
        else contentLayout = findViewById(R.id.bannerContainer1);
        // The shared activity_contents layout gets this page's title from a string resource.
        TextView pageTitle = findViewById(R.id.pageTitle);
        pageTitle.setText(R.string.discovery_daily);
    }

    public final void initPlaylist(){
        // Both the adapter and the tap handler below capture this same list object.
        final ArrayList<Music> list = AppState.getInstance().getList();
        adapter = new DailyAdapter(list, false);
        adapter.setItemListener(new MusicItemListener() {
            @Override
            public void onItemClick(int position, Music music) {
                // The whole list becomes the queue before the jump to the tapped row, so tapping
                // the third row (position 2) queues the full list and plays index 2.
                PlayerManager.getInstance().playList(list, false);
                PlayerManager.getInstance().playIndex(position);
            }

            @Override
            public void onMoreClick(int position, final Music music) {
                OperationDialog dialog = new OperationDialog(DailyMusicActivity.this);
                dialog.setListener(new OperationDialog.OperationListener() {
                    @Override
                    public void onShare() {
                        // Shares the app itself, not the tapped song.
                        ShareUtil.shareApp(App.getInstance());
                    }

                    @Override
                    public void onAddCollect() {
                        CollectSelectDialog collectDialog = new CollectSelectDialog(DailyMusicActivity.this);
                        collectDialog.setListener(new CollectSelectDialog.CollectSelectListener() {
                            @Override
                            public void onCreateCollect() {
                                CreateCollectDialog dialog = new CreateCollectDialog(DailyMusicActivity.this);
                                dialog.setListener(new CreateCollectDialog.CollectNameListener() {
                                    @Override
                                    public void onConfirm(String name) {
                                        // A blank name is refused with a toast; otherwise the
                                        // collection is stored and listeners are told a collection
                                        // was created.
                                        if(ShareUtil.isEmpty(name)) showToast(R.string.no_empty);
                                        else {
                                            OfflineStore.getInstance().createCollectMenu(App.getInstance(), name);
                                            PlaybackEventHub.getInstance().notifyCollectCreated();
                                        }
                                    }
                                });
                                dialog.show();
                            }

                            @Override
                            public void onSelectCollect(Album album) {
                                // Adds the song to the chosen album by its id, then announces that
                                // album id so views of it can reload.
                                OfflineStore.getInstance().addCollect(App.getInstance(), album.id, music);
                                PlaybackEventHub.getInstance().notifyCollectChanged(album.id);
                            }

                            @Override
                            public void onLoveCollect() {
                                // The "love" action stores under this fixed id, the same literal
                                // the other pages and OfflineStore use.
                                OfflineStore.getInstance().addCollect(App.getInstance(), "0000000000000000", music);
                                PlaybackEventHub.getInstance().notifyFavoritesChanged();
                            }
                        });
                        collectDialog.show();
                    }

                    @Override
                    public void onDownload() {
                        try{
                            // Only URLs that start with http, in any letter case and so https too,
                            // are downloaded; any other source returns with no message. A null url
                            // throws NullPointerException, which the catch prints.
                            if(!music.url.toLowerCase().startsWith("http")) return;
                            DownloadHelper.startDownload(DailyMusicActivity.this, music);
                            showToast(R.string.add_download);
                        }catch(NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        });
        // The layout manager is installed before the adapter is attached.
        MyLinearLayoutManager manager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

}
