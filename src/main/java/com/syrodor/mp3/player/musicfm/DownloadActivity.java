/*
 * Shows tracked downloads in two tabs, finished and in progress, over one RecyclerView, swapping
 * between two adapters as the tab titles are tapped. Both tabs read
 * OfflineStore.getDownloadsByState: state "1" feeds the downloaded tab and state "0" the
 * downloading tab. Each load replaces musicList, the single list field used by the visible tab,
 * the row handlers and the edit button. ServiceStateHub callbacks refresh the visible tab as
 * downloads progress or finish, and PlayerEventHub callbacks drive the spinning play tag. onStart
 * reloads the selected tab each time the screen appears, and onDestroy unregisters both hubs and
 * drops the adapters, their listeners and the list.
 */
package com.syrodor.mp3.player.musicfm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.base.App;
import com.syrodor.mp3.player.musicfm.base.BaseActivity;
import com.syrodor.mp3.player.musicfm.utils.MyLinearLayoutManager;

import app.adapter.BaseItemAdapter;
import app.adapter.DownloadedAdapter;
import app.adapter.DownloadingAdapter;
import app.adapter.MusicItemListener;
import app.cache.OfflineStore;
import app.dialog.CollectSelectDialog;
import app.dialog.ConfirmDialog;
import app.dialog.CreateCollectDialog;
import app.dialog.DownloadItemDialog;
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;
import app.events.ServiceStateHub;
import app.model.Album;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.ShareUtil;

import java.util.ArrayList;
import java.util.Random;

import org.wlf.filedownloader.FileDownloader;

/**
 * Implementing ServiceStateHub.StateListener is what routes download-service events into
 * onDownloadProgress and onDownloadCompleted.
 */
public class DownloadActivity extends BaseActivity implements ServiceStateHub.StateListener {

    public ImageView playTag;

    /**
     * Tab titles whose selected state mirrors downloadedSelected; exactly one is selected after
     * any tab click.
     */
    public TextView titleDownloaded, titleDownloading;
    public RecyclerView recyclerView;
    /**
     * True while the downloaded tab is selected. onDownloadProgress and onDownloadCompleted check
     * it to decide which list to refresh.
     */
    public boolean downloadedSelected = true;

    /**
     * List for the tab now shown; it is replaced on every load and refresh, so handlers that read
     * it when clicked see the latest one.
     */
    public ArrayList<Music> musicList = null;
    /**
     * Each adapter is built on the first visit to its tab and reused afterward, with only its
     * items swapped.
     */
    public BaseItemAdapter downloadedAdapter = null;
    public BaseItemAdapter downloadingAdapter = null;
    // Set on the downloaded adapter after each attach, which drops the adapter's listener.
    public MusicItemListener downloadedListener = null;

    // Refreshes the in-progress list while that tab is shown
    @Override
    public void onDownloadProgress() {
        // Progress events are ignored while the downloaded tab is shown.
        if(!downloadedSelected){
            musicList = OfflineStore.getInstance().getDownloadsByState(App.getInstance(), "0");
            // The null check covers a callback that arrives before loadDownloading has built the
            // adapter.
            if(null != downloadingAdapter) downloadingAdapter.setItems(musicList);
        }
    }

    @Override
    public void onDownloadCompleted() {
        if(downloadedSelected){
            // A finished download moves into the state "1" list, so the downloaded tab refetches
            // it.
            musicList = OfflineStore.getInstance().getDownloadsByState(App.getInstance(), "1");
            if(null != downloadedAdapter) downloadedAdapter.setItems(musicList);
        }else{
            // On the downloading tab, the downloads still running are refetched, as
            // onDownloadProgress does.
            onDownloadProgress();
        }
    }

    @Override
    public void onPlayStateChanged(final String state) {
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
        setContentView(R.layout.activity_download);
        initViews();
        // Both hubs are registered after initViews, so callbacks find the views set; the list
        // itself first loads in onStart.
        ServiceStateHub.getInstance().register(this);
        PlayerEventHub.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops hub callbacks from touching adapters while they are being torn
        // down.
        ServiceStateHub.getInstance().unregister(this);
        PlayerEventHub.getInstance().unregister(this);
        if(null != recyclerView) recyclerView.setAdapter(null);
        // The row listeners are cleared on both adapters so the dialogs they open no longer lead
        // back to this activity.
        if(null != downloadedAdapter) downloadedAdapter.clearListener();
        if(null != downloadingAdapter) downloadingAdapter.clearListener();
        if(null != musicList && musicList.size()>0) musicList.clear();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        onPlayStateChanged(PlayerManager.getInstance().getPlayState());
        // Every return to the screen reloads the selected tab's list and attaches its adapter.
        if (downloadedSelected) loadDownloaded(); else loadDownloading();
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Spinning stops while hidden; onStart sets it again from the player's state.
        setTagRotating(playTag, false);
    }

    public final void initViews(){
        titleDownloaded = findViewById(R.id.titleDownloaded);
        titleDownloading = findViewById(R.id.titleDownloading);
        recyclerView = findViewById(R.id.recyclerView);
        playTag = findViewById(R.id.playTag);
        // Pick one of the two banner slots at random
        if(new Random().nextInt(2)==0) contentLayout = findViewById(R.id.bannerContainer);
        else contentLayout = findViewById(R.id.bannerContainer1);
        // The downloaded tab starts selected, and onStart then loads it.
        downloadedSelected = true;
        titleDownloaded.setSelected(true);
        titleDownloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before loading so that progress and completion callbacks refresh
                // this tab from here on.
                downloadedSelected = true;
                titleDownloaded.setSelected(downloadedSelected);
                titleDownloading.setSelected(!downloadedSelected);
                loadDownloaded();
            }
        });

        titleDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadedSelected = false;
                titleDownloaded.setSelected(downloadedSelected);
                titleDownloading.setSelected(!downloadedSelected);
                loadDownloading();
            }
        });

        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit button hands the list of whichever tab was loaded last to
                // DownloadManagerActivity through AppState.
                AppState.getInstance().setList(musicList);
                startActivity(new Intent(DownloadActivity.this, DownloadManagerActivity.class));
            }
        });
    }

    /**
     * Clears the RecyclerView's adapter only if the given adapter has been built; it is not
     * compared with the attached one. On the first load of either tab the other adapter is still
     * null, so nothing is detached.
     */
    public final void detachAdapter(BaseItemAdapter adapter) {
        if(null != adapter){
            if(null != recyclerView) recyclerView.setAdapter(null);
        }
    }

    public final void loadDownloaded(){
        // Steps: detach the downloading adapter, empty the old list, fetch state "1" downloads,
        // then either build the adapter, listener and layout manager (first call) or swap in the
        // new items, and finally attach. Any exception ends the load with no message.
        try{
            detachAdapter(downloadingAdapter);
            if(null != musicList) musicList.clear();
            musicList = OfflineStore.getInstance().getDownloadsByState(App.getInstance(), "1");
            if(null == downloadedAdapter){
                downloadedAdapter = new DownloadedAdapter(musicList, false);
                downloadedListener = new MusicItemListener() {
                    @Override
                    public void onItemClick(int position, Music music) {
                        // musicList is read at tap time, so the queue is the list current when the
                        // row is tapped, and the tapped position is played in it.
                        PlayerManager.getInstance().playList(musicList, false);
                        PlayerManager.getInstance().playIndex(position);
                    }

                    @Override
                    public void onMoreClick(int position, final Music music) {
                        DownloadItemDialog dialog = new DownloadItemDialog(DownloadActivity.this);
                        dialog.setListener(new DownloadItemDialog.DownloadItemListener() {
                            @Override
                            public void onShare() {
                                ShareUtil.shareApp(App.getInstance());
                            }

                            @Override
                            public void onAddCollect() {
                                CollectSelectDialog collectDialog = new CollectSelectDialog(DownloadActivity.this);
                                collectDialog.setListener(new CollectSelectDialog.CollectSelectListener() {
                                    @Override
                                    public void onCreateCollect() {
                                        CreateCollectDialog dialog = new CreateCollectDialog(DownloadActivity.this);
                                        dialog.setListener(new CreateCollectDialog.CollectNameListener() {
                                            @Override
                                            public void onConfirm(String name) {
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
                                        OfflineStore.getInstance().addCollect(App.getInstance(), album.id, music);
                                        PlaybackEventHub.getInstance().notifyCollectChanged(album.id);
                                    }

                                    @Override
                                    public void onLoveCollect() {
                                        OfflineStore.getInstance().addCollect(App.getInstance(), "0000000000000000", music);
                                        PlaybackEventHub.getInstance().notifyFavoritesChanged();
                                    }
                                });
                                collectDialog.show();
                            }

                            @Override
                            public void onDelete() {
                                ConfirmDialog dialog = new ConfirmDialog(DownloadActivity.this);
                                // The song title fills the confirm_delete_music template.
                                dialog.setContent(String.format(getString(R.string.confirm_delete_music), music.title));
                                dialog.setListener(new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onPositive() {
                                        try{
                                            // The store record goes first, then FileDownloader is
                                            // asked to delete the download for the same originUrl,
                                            // then the song leaves the shown list and the adapter
                                            // is rebound. Any failure is printed, and the steps
                                            // after it are skipped.
                                            OfflineStore.getInstance().deleteDownload(App.getInstance(), music.originUrl);
                                            FileDownloader.delete(music.originUrl, true, null);
                                            musicList.remove(music);
                                            downloadedAdapter.setItems(musicList);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNegative() {
                                    }
                                });
                                dialog.show();
                            }
                        });
                        dialog.show();
                    }
                };
                // Each tab installs a new layout manager only when it first builds its adapter;
                // later loads keep whichever manager the RecyclerView already has.
                MyLinearLayoutManager manager = new MyLinearLayoutManager(this);
                recyclerView.setLayoutManager(manager);
            }else{
                downloadedAdapter.setItems(musicList);
            }
            // Attached on every call so that switching back from the downloading tab puts this
            // adapter back; attaching drops the row listener, so it is set again.
            recyclerView.setAdapter(downloadedAdapter);
            downloadedAdapter.setItemListener(downloadedListener);
        }catch (Exception e){
        }
    }

    /**
     * Mirrors loadDownloaded for state "0" downloads, with two differences: no row listener is
     * set, and exceptions are printed rather than dropped.
     */
    public final void loadDownloading(){
        try{
            detachAdapter(downloadedAdapter);
            if(null != musicList) musicList.clear();
            musicList = OfflineStore.getInstance().getDownloadsByState(App.getInstance(), "0");
            if(null == downloadingAdapter){
                downloadingAdapter = new DownloadingAdapter(musicList, false);
                MyLinearLayoutManager manager = new MyLinearLayoutManager(this);
                recyclerView.setLayoutManager(manager);
            }else{
                downloadingAdapter.setItems(musicList);
            }
            // Attached on every call so that switching back from the downloaded tab restores this
            // adapter.
            recyclerView.setAdapter(downloadingAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
