/*
 * Shows the songs of the song set chosen on the previous screen and fetches them page by page.
 * loadHeader takes the set from AppState and onCreate requests the first page. Each successful
 * page is appended to musicList, the adapter is built or refreshed, and currentPage advances. The
 * endless scroll listener then asks for further pages, and its busy flag keeps requests from
 * overlapping. Tapping a row plays the whole list from that row, the row's more button opens
 * share, collect and download actions, and onDestroy cancels the pending request and clears the
 * shared state.
 */
package com.syrodor.mp3.player.musicfm;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import app.net.http.HttpCallback;
import app.net.http.HttpClient;
import app.net.http.JsonParser;
import app.net.http.RequestParams;
import app.model.Album;
import app.model.SongList;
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
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class SongsetItemActivity extends BaseActivity {

    /**
     * 1-based number of the next page to request. It advances only after a non-empty page arrives,
     * so a failed or empty response leaves the same page to be asked for again.
     */
    public int currentPage = 1;

    public SongList songsetInfo = null;

    public ArrayList<Music> musicList = new ArrayList<>();

    /**
     * Stays null until the first non-empty page arrives; setupAdapter uses the null to decide when
     * to do its one-time wiring.
     */
    public BaseItemAdapter<Music> adapter = null;

    /**
     * Called as the list scrolls toward its end. It does nothing while a request is outstanding:
     * loadMusicPage sets the busy flag, and both callbacks clear it.
     */
    public EndlessScrollListener scrollListener = new EndlessScrollListener() {

        @Override
        public void onLoadMore() {

            if (isBusy()) {
                return;
            }

            setLoading(true);

            try {
                loadMusicPage();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Requires songsetInfo to be set. If it is null, reading its id throws a NullPointerException
     * before any request is sent, and both callers catch it. The busy flag is raised first so
     * scrolling cannot start a second request meanwhile.
     */
    public final void loadMusicPage() throws NullPointerException {

        if (scrollListener != null) {
            scrollListener.setBusy(true);
        }

        Map<String, String> params = new HashMap<>();
        params.put("page", "" + currentPage);
        params.put("pageSize", "20");
        params.put("id", this.songsetInfo.id);

        // The "page_data" tag is what onDestroy passes to cancelByTag to drop this request.
        HttpClient.getInstance().get("http://api.player.example/Service/getSetmusData",
                RequestParams.addCommonParams(params), "page_data", new HttpCallback() {

            @Override
            public void onError() {

                // Both callbacks post to the UI thread before touching the progress bar or the
                // list.
                SongsetItemActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        setLoading(false);

                        // onDestroy sets scrollListener to null, so a callback that arrives late
                        // must check for null before clearing the flag.
                        if (scrollListener != null) {
                            scrollListener.setBusy(false);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final String text) {

                SongsetItemActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            if (scrollListener != null) {
                                scrollListener.setBusy(false);
                            }

                            setLoading(false);

                            // 解析音乐数据
                            final ArrayList<Music> list = JsonParser.parseMusicArray(new JSONArray(text));
                            // A null or empty page ends here without advancing currentPage. The
                            // busy flag is already cleared, so a later scroll asks for the same
                            // page again.
                            if (list == null) {
                                return;
                            }

                            if (list.size() == 0) {
                                return;
                            }

                            // Appends, rebinds and only then advances the page. For example, after
                            // page 1 returns 20 songs, musicList holds 20 songs and currentPage
                            // becomes 2.
                            musicList.addAll(list);
                            setupAdapter();
                            currentPage += 1;

                        } catch (JSONException ex) {
                        } catch (NullPointerException ex) {
                        }
                    }
                });
            }
        });
    }

    public final void loadHeader() {

        try {

            // Reads the set stored by SongsetContentsActivity. If the item is missing or of
            // another type, the exception is caught and songsetInfo stays null, so the first
            // loadMusicPage call then fails on the null check and is caught in onCreate.
            songsetInfo = (SongList) AppState.getInstance().getItem();
            this.titleView.setText(songsetInfo.name);

            ImageLoader.loadPlaceholder(this, songsetInfo.pic, this.coverView);
            ImageLoader.loadBlur(this, songsetInfo.pic, this.blurBackground);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TextView titleView;

    public ImageView coverView;

    public ImageView playTag;

    public RecyclerView recyclerView;

    public ProgressBar loadProgress;

    public AppBarLayout appBarLayout;

    public ImageView blurBackground;

    public final void initViews() {

        titleView = (TextView) findViewById(R.id.title);
        coverView = (ImageView) findViewById(R.id.cover);
        playTag = (ImageView) findViewById(R.id.playTag);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadProgress = (ProgressBar) findViewById(R.id.loadProgress);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        // Chooses one of the two banner containers at random, as the list screen does.
        if(new Random().nextInt(2) == 0)
            contentLayout = (LinearLayout) findViewById(R.id.bannerContainer);
        else
            contentLayout = (LinearLayout) findViewById(R.id.bannerContainer1);
        blurBackground = (ImageView) findViewById(R.id.blurBackground);
    }

    /**
     * The first call creates the adapter and attaches the layout manager, the adapter and the
     * scroll listener, so paging by scroll only starts once a first page has arrived. Later calls
     * hand the same growing list back to the adapter.
     */
    public final void setupAdapter() throws NullPointerException {

        if (adapter == null) {

            // The adapter gets the musicList reference itself, the same list later handed to the
            // player.
            adapter = new DailyAdapter(musicList, false);
            adapter.setItemListener(new MusicItemListener() {
                @Override
                public void onMoreClick(final int index, final Music music) {

                    OperationDialog dialog = new OperationDialog(SongsetItemActivity.this);
                    dialog.setListener(new OperationDialog.OperationListener() {
                        @Override
                        public void onShare() {

                            ShareUtil.shareApp(App.getInstance());
                        }

                        @Override
                        public void onAddCollect() {

                            CollectSelectDialog select = new CollectSelectDialog(SongsetItemActivity.this);
                            select.setListener(new CollectSelectDialog.CollectSelectListener() {
                                @Override
                                public void onCreateCollect() {

                                    CreateCollectDialog create = new CreateCollectDialog(SongsetItemActivity.this);
                                    create.setListener(new CreateCollectDialog.CollectNameListener() {
                                        @Override
                                        public void onConfirm(String name) {

                                            // A blank name is rejected with a toast and no
                                            // collection is created.
                                            if (ShareUtil.isEmpty(name)) {
                                                showToast(R.string.no_empty);
                                                return;
                                            }

                                            OfflineStore.getInstance().createCollectMenu(App.getInstance(), name);
                                            // After the new collection is stored, an event is sent
                                            // so that listeners can reload their collection lists.
                                            PlaybackEventHub.getInstance().notifyCollectCreated();
                                        }
                                    });
                                    create.show();
                                }

                                @Override
                                public void onSelectCollect(final Album item) {

                                    // Adds this song to the chosen collection and announces the
                                    // change with that collection's id.
                                    OfflineStore.getInstance().addCollect(App.getInstance(), item.id, music);
                                    PlaybackEventHub.getInstance().notifyCollectChanged(item.id);
                                }

                                @Override
                                public void onLoveCollect() {

                                    // Favourites are written under a fixed collection id and
                                    // announced through their own favourites event.
                                    OfflineStore.getInstance().addCollect(App.getInstance(), "0000000000000000", music);
                                    PlaybackEventHub.getInstance().notifyFavoritesChanged();
                                }
                            });
                            select.show();
                        }

                        @Override
                        public void onDownload() {

                            try {

                                // Only URLs that start with "http", in any letter case, are
                                // downloaded; other values return silently. A null URL throws a
                                // NullPointerException, which is caught below.
                                if (!music.url.toLowerCase().startsWith("http")) {
                                    return;
                                }

                                DownloadHelper.startDownload(SongsetItemActivity.this, music);
                                showToast(R.string.add_download);

                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onItemClick(final int index, final Music music) {

                    // 播放列表
                    PlayerManager.getInstance().playList(musicList, false);
                    PlayerManager.getInstance().playIndex(index);
                }
            });

            final MyLinearLayoutManager manager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(this.scrollListener);

        } else {
            adapter.setItems(musicList);
        }
    }

    /**
     * Null-safe, because a paging callback can arrive when the progress bar has not been found.
     */
    public final void setLoading(boolean state) {

        if (this.loadProgress != null) {
            this.loadProgress.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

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
        setContentView(R.layout.activity_recommend);
        initViews();
        loadHeader();

        try {
            loadMusicPage();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        PlayerEventHub.getInstance().register(this);
    }

    @Override
    public void onDestroy() {

        // Cancels the in-flight page request by its tag before the lists are cleared and the views
        // are detached.
        HttpClient.getInstance().cancelByTag("page_data");

        if (adapter != null) {
            adapter.clearItems();
        }

        if (recyclerView != null) {

            recyclerView.setAdapter(null);
            recyclerView.removeOnScrollListener(this.scrollListener);
        }

        // With the listener nulled, any late callback skips the busy-flag reset through its null
        // checks.
        scrollListener = null;

        if (musicList != null) {
            musicList.clear();
        }

        super.onDestroy();
        PlayerEventHub.getInstance().unregister(this);
        // Clears the selected set, so a later screen never reads a stale selection.
        AppState.getInstance().setItem(null);
    }

    @Override
    public void onStart() {

        super.onStart();
        onPlayStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {

        super.onStop();
        setTagRotating(playTag, false);
    }

    public void onPlay(View view) {

        // Queues every loaded song and starts playback from the first one.
        PlayerManager.getInstance().playList(musicList, false);
        PlayerManager.getInstance().playIndex(0);
    }
}
