/*
 * Shows one artist's songs, fetched from a server page by page and played through PlayerManager.
 * onCreate binds the views, reads the Artist that ArtistContentsActivity left in AppState, and
 * requests the first page. Each successful reply is parsed on the UI thread, appended to
 * musicList, and shown through an adapter that is created on the first non-empty page. The scroll
 * listener attached with that adapter requests later pages, and its busy flag keeps one request in
 * flight at a time. Tapping a song plays the whole list from that row, and the row's more button
 * opens share, add-to-collection and download dialogs. onDestroy cancels requests, empties the
 * list and clears the AppState item.
 */
package com.syrodor.mp3.player.musicfm;

import android.os.Bundle;
import android.view.View;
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
import app.dialog.CollectSelectDialog;
import app.dialog.CreateCollectDialog;
import app.dialog.OperationDialog;
import app.model.Album;
import app.model.Artist;
import app.net.http.HttpCallback;
import app.net.http.HttpClient;
import app.net.http.JsonParser;
import app.net.http.RequestParams;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.DownloadHelper;
import app.util.EndlessScrollListener;
import app.util.ShareUtil;
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class ArtistItemActivity extends BaseActivity {
    /**
     * Number of the next page to request. It starts at 1 and grows only after a non-empty page is
     * added, so after pages 1 and 2 load it is 3. An error or an empty reply leaves it unchanged,
     * and the next load asks for the same page again.
     */
    public int page = 1;
    public TextView titleView;
    public ImageView coverView;
    public ImageView playTag;
    public RecyclerView recyclerView;
    public ProgressBar loadProgress;
    public AppBarLayout appBarLayout;
    public ImageView blurBackground;
    public Artist artist = null;
    /**
     * Holds every page loaded so far; the adapter and the player are both given this same list
     * object.
     */
    public ArrayList<Music> musicList = new ArrayList<Music>();
    public BaseItemAdapter adapter = null;
    /**
     * Here isBusy() is true while a request is in flight: loadPage sets it and both callbacks
     * clear it. Scrolling during a load therefore does not start a second request.
     */
    public EndlessScrollListener loadMoreListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            if (!this.isBusy()) {
                // The progress bar is shown here; loadPage sets the busy flag itself.
                setLoading(true);
                loadPage();
            }
        }
    };

    /**
     * If bindArtistInfo left artist null, artist.name throws after busy is set and before any
     * request is sent; onCreate catches that throw.
     */
    public final void loadPage() throws NullPointerException {
        if (loadMoreListener != null)
            loadMoreListener.setBusy(true);

        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        // Each request asks for 20 songs; page is sent as text, for example "1" on the first call.
        params.put("pageSize", "20");
        params.put("name", artist.name);
        // The "page_data" tag is what onDestroy cancels. Both callbacks post their work with
        // runOnUiThread before touching views.
        HttpClient.getInstance().get("http://media.example/Catalog/getSingerData", RequestParams.addCommonParams(params), "page_data", new HttpCallback() {
            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing busy lets the next scroll retry the same page, since page was
                        // not advanced.
                        setLoading(false);
                        if (loadMoreListener != null)
                            loadMoreListener.setBusy(false);
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Busy and the progress bar are cleared before parsing, so a reply
                            // that fails to parse still allows another request. JSON and
                            // null-pointer errors below are swallowed without a log.
                            if (loadMoreListener != null)
                                loadMoreListener.setBusy(false);

                            setLoading(false);
                            JSONArray jsonArray = new JSONArray(result);
                            ArrayList<Music> list = JsonParser.parseMusicArray(jsonArray);
                            if (list == null)
                                return;

                            // An empty page adds nothing and leaves page unchanged.
                            if (list.size() == 0) {
                                return;
                            }

                            musicList.addAll(list);
                            // The first non-empty page creates the adapter and attaches the scroll
                            // listener, so no load-more request can start before then. Later pages
                            // only refresh the adapter with the grown list.
                            setupAdapter();

                            page++;
                        } catch (JSONException e) {
                        } catch (NullPointerException e) {
                        }
                    }
                });
            }
        });
    }

    public final void bindArtistInfo() {
        try {
            // A null item passes the cast and then fails on artist.name; either failure is printed
            // and leaves the title and images unset.
            artist = (Artist) AppState.getInstance().getItem();
            titleView.setText(artist.name);
            ImageLoader.loadPlaceholder(this, artist.pic, coverView);
            ImageLoader.loadBlur(this, artist.pic, blurBackground);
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
                    OperationDialog operationDialog = new OperationDialog(ArtistItemActivity.this);
                    operationDialog.setListener(new OperationDialog.OperationListener() {
                        @Override
                        public void onShare() {
                            // Only the application context is passed; the song item is not used.
                            ShareUtil.shareApp(App.getInstance());
                        }

                        @Override
                        public void onAddCollect() {
                            CollectSelectDialog collectSelectDialog = new CollectSelectDialog(ArtistItemActivity.this);
                            collectSelectDialog.setListener(new CollectSelectDialog.CollectSelectListener() {
                                @Override
                                public void onCreateCollect() {
                                    CreateCollectDialog createCollectDialog = new CreateCollectDialog(ArtistItemActivity.this);
                                    createCollectDialog.setListener(new CreateCollectDialog.CollectNameListener() {
                                        @Override
                                        public void onConfirm(String name) {
                                            // A blank name shows a toast and creates nothing.
                                            if (ShareUtil.isEmpty(name)) {
                                                showToast(R.string.no_empty);
                                                return;
                                            }

                                            OfflineStore.getInstance().createCollectMenu(App.getInstance(), name);
                                            PlaybackEventHub.getInstance().notifyCollectCreated();
                                        }
                                    });

                                    createCollectDialog.show();
                                }

                                @Override
                                public void onSelectCollect(Album album) {
                                    // album.id picks the target collection, and the change event
                                    // carries the same id.
                                    OfflineStore.getInstance().addCollect(App.getInstance(), album.id, item);
                                    PlaybackEventHub.getInstance().notifyCollectChanged(album.id);
                                }

                                @Override
                                public void onLoveCollect() {
                                    // Liked tracks go to the collection with the fixed id
                                    // "0000000000000000". CollectItemActivity checks the same id
                                    // to choose notifyFavoritesChanged over notifyCollectChanged.
                                    OfflineStore.getInstance().addCollect(App.getInstance(), "0000000000000000", item);
                                    PlaybackEventHub.getInstance().notifyFavoritesChanged();
                                }
                            });

                            collectSelectDialog.show();
                        }

                        @Override
                        public void onDownload() {
                            try {
                                // Only URLs whose lower-cased form starts with "http" are
                                // downloaded, which covers https too. A url such as "/music/a.mp3"
                                // returns silently, and a null url throws and is printed.
                                if (!item.url.toLowerCase().startsWith("http"))
                                    return;
                                DownloadHelper.startDownload(ArtistItemActivity.this, item);
                                showToast(R.string.add_download);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    operationDialog.show();
                }
            });

            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // This is the only place the load-more listener is attached.
            recyclerView.addOnScrollListener(loadMoreListener);
        } else {
            adapter.setItems(musicList);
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
        setContentView(R.layout.activity_recommend);

        initViews();
        bindArtistInfo();
        try {
            loadPage();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        PlayerEventHub.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Cancels requests under the tag that loadPage uses.
        HttpClient.getInstance().cancelByTag("page_data");
        if (adapter != null)
            adapter.clearItems();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeOnScrollListener(loadMoreListener);
        }
        // Once the listener is null, the null checks in loadPage's callbacks skip it if a reply
        // still arrives.
        loadMoreListener = null;
        if (musicList != null)
            musicList.clear();
        super.onDestroy();
        PlayerEventHub.getInstance().removeListener(this);
        // Clears the item that ArtistContentsActivity handed over, so it does not stay in AppState
        // after the page closes.
        AppState.getInstance().setItem(null);
    }

    public void onPlay(View view) {
        // Plays the full loaded list from its first song; the view argument is not used.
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
        setTagRotating(playTag, false);
    }
}
