/*
 * Shows the songs of one locally stored collection, an Album that the previous screen left in
 * AppState. onCreate binds the views and takes the collection and its title. loadMusic then reads
 * the songs from OfflineStore synchronously, builds the list adapter, and sets the cover from the
 * first song; there is no paging or network request. Tapping a song plays the whole list from that
 * row. The more button opens dialogs to share, add the song to a collection, download it, or
 * delete it from this collection. Adds and deletes are written to OfflineStore first and then
 * announced through PlaybackEventHub. onDestroy empties the adapter and list, unregisters, and
 * clears the AppState item.
 */
package com.syrodor.mp3.player.musicfm;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.google.android.material.appbar.AppBarLayout;
import com.syrodor.mp3.player.musicfm.base.App;
import com.syrodor.mp3.player.musicfm.base.BaseActivity;
import com.syrodor.mp3.player.musicfm.utils.MyLinearLayoutManager;

import app.adapter.BaseItemAdapter;
import app.adapter.DailyAdapter;
import app.adapter.MusicItemListener;
import app.cache.OfflineStore;
import app.dialog.CollectOperationDialog;
import app.dialog.CollectSelectDialog;
import app.dialog.ConfirmDialog;
import app.dialog.CreateCollectDialog;
import app.model.Album;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.DownloadHelper;
import app.util.ShareUtil;
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.Random;

public class CollectItemActivity extends BaseActivity {
    public TextView titleView;
    public ImageView coverView;
    public ImageView playTag;
    public RecyclerView recyclerView;
    public ProgressBar loadProgress;
    public AppBarLayout appBarLayout;
    public ImageView blurBackground;
    /**
     * Set from AppState by bindCollectionInfo. Its id keys the store read, every delete, and the
     * favorites check in onDelete.
     */
    public Album collection = null;
    /**
     * Stays null until loadMusic replaces it with the list returned by the store; the adapter and
     * the player share this object.
     */
    public ArrayList<Music> musicList = null;
    public BaseItemAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        initViews();
        bindCollectionInfo();
        // Must follow bindCollectionInfo, because it reads collection.id.
        loadMusic();
        PlayerEventHub.getInstance().addListener(this);
    }

    /**
     * The store is read synchronously, so the progress bar shows only for the length of this call.
     * If collection is null, the NullPointerException is logged, the progress bar hidden, and
     * neither the list nor the cover is bound.
     */
    public final void loadMusic() {
        try {
            setLoading(true);
            musicList = OfflineStore.getInstance().getCollectMusics(App.getInstance(), collection.id);
            setLoading(false);
            // A null list from the store makes bindCover throw on size(); the catch below handles
            // it.
            setupAdapter();
            bindCover();
        } catch (NullPointerException e) {
            setLoading(false);
            e.printStackTrace();
        }
    }

    public final void bindCollectionInfo() {
        try {
            // A non-Album item throws ClassCastException, and a null item fails on
            // collection.name. Both are printed and leave the title unset, and loadMusic then
            // takes its null path.
            collection = (Album) AppState.getInstance().getItem();
            titleView.setText(collection.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews() {
        titleView = findViewById(R.id.title);
        coverView = findViewById(R.id.cover);
        playTag = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        loadProgress = findViewById(R.id.loadProgress);
        appBarLayout = findViewById(R.id.appBarLayout);
        // 随机选用两个横幅容器之一
        if (new Random().nextInt(2) == 0) {
            contentLayout = findViewById(R.id.bannerContainer);
        } else {
            contentLayout = findViewById(R.id.bannerContainer1);
        }
        blurBackground = findViewById(R.id.blurBackground);
    }

    public final void setupAdapter() throws NullPointerException {
        if (adapter == null) {
            adapter = new DailyAdapter(musicList,false);
            adapter.setItemListener(new MusicItemListener() {
                @Override
                public void onItemClick(int position, Music item) {
                    // position is used as an index into musicList, the list the adapter was built
                    // from.
                    PlayerManager.getInstance().playList(musicList, false);
                    PlayerManager.getInstance().playIndex(position);
                }

                @Override
                public void onMoreClick(int position, Music item) {
                    try {
                        // Showing a dialog when the activity's window can no longer take one
                        // throws WindowManager.BadTokenException; the catch below prints it
                        // instead of letting it propagate.
                        CollectOperationDialog operationDialog = new CollectOperationDialog(CollectItemActivity.this);
                        operationDialog.setListener(new CollectOperationDialog.SongOperationListener() {
                            @Override
                            public void onShare() {
                                ShareUtil.shareApp(App.getInstance());
                            }

                            @Override
                            public void onAddCollect() {
                                CollectSelectDialog collectSelectDialog = new CollectSelectDialog(CollectItemActivity.this);
                                collectSelectDialog.setListener(new CollectSelectDialog.CollectSelectListener() {
                                    @Override
                                    public void onCreateCollect() {
                                        CreateCollectDialog createCollectDialog = new CreateCollectDialog(CollectItemActivity.this);
                                        createCollectDialog.setListener(new CreateCollectDialog.CollectNameListener() {
                                            @Override
                                            public void onConfirm(String name) {
                                                if (ShareUtil.isEmpty(name)) {
                                                    showToast(R.string.no_empty);
                                                    return;
                                                }

                                                OfflineStore.getInstance().createCollectMenu(App.getInstance(), name);
                                                // The event is sent only after the store call for a
                                                // non-blank name.
                                                PlaybackEventHub.getInstance().notifyCollectCreated();
                                            }
                                        });

                                        createCollectDialog.show();
                                    }

                                    @Override
                                    public void onSelectCollect(Album album) {
                                        OfflineStore.getInstance().addCollect(App.getInstance(), album.id, item);
                                        PlaybackEventHub.getInstance().notifyCollectChanged(album.id);
                                    }

                                    @Override
                                    public void onLoveCollect() {
                                        // Uses the same fixed id that onDelete checks, so changes
                                        // to the liked collection always send notifyFavoritesChanged.
                                        OfflineStore.getInstance().addCollect(App.getInstance(), "0000000000000000", item);
                                        PlaybackEventHub.getInstance().notifyFavoritesChanged();
                                    }
                                });

                                collectSelectDialog.show();
                            }

                            @Override
                            public void onDownload() {
                                try {
                                    if (!item.url.toLowerCase().startsWith("http"))
                                        return;
                                    DownloadHelper.startDownload(CollectItemActivity.this, item);
                                    showToast(R.string.add_download);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDelete() {
                                ConfirmDialog confirmDialog = new ConfirmDialog(CollectItemActivity.this);
                                // The song title fills the placeholder in the confirm_delete_music
                                // string.
                                confirmDialog.setContent(String.format(getString(R.string.confirm_delete_music), item.title));
                                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onPositive() {
                                        // The store row is removed first, by collection.id and
                                        // item.id. Then the first element equal to item is removed
                                        // from musicList, and setItems redraws the shortened list.
                                        OfflineStore.getInstance().deleteCollect(App.getInstance(), collection.id, item.id);
                                        musicList.remove(item);
                                        adapter.setItems(musicList);
                                        // The fixed-id collection sends notifyFavoritesChanged, the same event
                                        // onLoveCollect sends. Other collections send
                                        // notifyCollectChanged with their id, as onSelectCollect
                                        // does.
                                        if (collection.id.equals("0000000000000000")) {
                                            PlaybackEventHub.getInstance().notifyFavoritesChanged();
                                        } else {
                                            PlaybackEventHub.getInstance().notifyCollectChanged(collection.id);
                                        }
                                    }

                                    @Override
                                    public void onNegative() {

                                    }
                                });

                                confirmDialog.show();
                            }
                        });
                        operationDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
            });

            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(musicList);
        }
    }

    public final void bindCover() throws NullPointerException {
        // The first song supplies both the cover and the blurred background. With an empty list
        // only the cover falls back to the ic_place image, and the background is left as it is.
        if (musicList.size() > 0) {
            ImageLoader.loadPlaceholder(this, musicList.get(0).cover, coverView);
            ImageLoader.loadBlur(this, musicList.get(0).cover, blurBackground);
        } else {
            coverView.setImageResource(R.mipmap.ic_place);
        }
    }

    public final void setLoading(boolean on) {
        // The null check makes calls made before the views are bound do nothing.
        if (loadProgress != null)
            loadProgress.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlayStateChanged(String state) {
        super.onPlayStateChanged(state);
        // The play tag rotates only when state is exactly "_music_playing_". The update is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTagRotating(playTag, state.equals("_music_playing_"));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unlike ArtistItemActivity, there is no request to cancel here, because the songs came
        // from the local store.
        if (adapter != null)
            adapter.clearItems();
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        if (musicList != null)
            musicList.clear();
        super.onDestroy();
        // Matches the addListener call in onCreate.
        PlayerEventHub.getInstance().removeListener(this);
        // Clears the handoff item so the collection does not stay in AppState after the page
        // closes.
        AppState.getInstance().setItem(null);
    }

    public void onPlay(View view) {
        // Plays the collection from its first song; the view argument is not used.
        PlayerManager.getInstance().playList(musicList, false);
        PlayerManager.getInstance().playIndex(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes the player's play state through onPlayStateChanged so the tag matches playback when the
        // page becomes visible.
        onPlayStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Rotation stops while the page is hidden; onStart brings it back from the player state.
        setTagRotating(playTag, false);
    }
}
