/*
 * Shows a recommended playlist whose title, cover and request URL all arrive as Intent extras,
 * then pages its tracks twenty per request from that URL. onCreate reads the extras, creates the
 * EndlessScrollListener and requests page 1, in that order, so baseUrl is set and the listener
 * exists before the first request marks it busy. Pages that contain tracks are appended to
 * musicList, shown through setupRecycler and advance currentPage, while errors and empty pages
 * leave the page number as it was. onDestroy cancels the requests and empties the list.
 */
package com.syrodor.mp3.player.musicfm;

import android.content.Intent;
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
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;
import app.image.ImageLoader;
import app.model.Album;
import app.net.http.HttpCallback;
import app.net.http.HttpClient;
import app.net.http.JsonParser;
import app.net.http.RequestParams;
import app.player.PlayerManager;
import app.util.DownloadHelper;
import app.util.EndlessScrollListener;
import app.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommendActivity extends BaseActivity {
    /**
     * This is null when the extra is missing, and get receives it unchanged.
     */
    public String baseUrl;
    public TextView titleView;
    public ProgressBar loadProgressBar;
    public ImageView coverView,blurBackground,playTagView;
    public RecyclerView recyclerView;
    /**
     * Page sent in the next request. Only a page that yields tracks moves it on, for example from
     * 1 to 2 after twenty tracks arrive.
     */
    public int currentPage = 1;
    public AppBarLayout appBarLayout;

    /**
     * Shared by the adapter and PlayerManager. Pages are only appended, so the indexes of earlier
     * tracks do not shift while more load.
     */
    public ArrayList<Music> musicList = new ArrayList<>();
    public EndlessScrollListener loadMoreListener;
    public BaseItemAdapter<Music> musicAdapter=null;


    /**
     * While a request is out, the listener stays busy, which onLoadMore checks. Both
     * callbacks clear it again. Unlike the ranking screen, nothing here throws
     * NullPointerException to the caller.
     */
    public final void loadRecommendList() {
        if(loadMoreListener != null){
            loadMoreListener.setBusy(true);
        }

        // Only page and pageSize are sent, for example page 2 and pageSize 20, so anything
        // identifying the playlist must already be part of baseUrl.
        Map<String,String> params = new HashMap<>();
		params.put("page",""+currentPage);
		params.put("pageSize","20");

        // Requests are tagged page_data, the tag that onDestroy cancels.
        HttpClient.getInstance().get(baseUrl, RequestParams.addCommonParams(params), "page_data",
                new HttpCallback() {
                    @Override
                    public void onError() {
                        // Posted to the UI thread because the callback changes the progress bar's
                        // visibility.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoading(false);
                                if(loadMoreListener != null) {
                                    loadMoreListener.setBusy(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The listener is cleared first, so a parse failure or an
                                    // empty page does not block later scrolls.
                                    if(loadMoreListener != null) {
                                        loadMoreListener.setBusy(false);
                                    }
                                    setLoading(false);

                                    ArrayList<Music> list = JsonParser.parseMusicArray(
                                            new JSONArray(response));
                                    // Null or empty results stop here with currentPage unchanged,
                                    // so the next scroll asks for the same page again.
                                    if(list==null){
                                        return;
                                    }
                                    if(list.size()==0){
                                        return;
                                    }
                                    musicList.addAll(list);
                                    // The first successful page creates the adapter; later pages
                                    // reach it through setItems.
                                    setupRecycler();
                                    // Advanced only after the tracks are in the list. Page 1 with
                                    // 20 tracks gives musicList 20 and currentPage 2.
                                    currentPage++;
                                } catch (JSONException | NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

    }

    public final void loadRecommendInfo() {
        try {
            // Missing extras come back as null and reach setText and the image loaders unchanged;
            // any exception is caught below.
            Intent intent = getIntent();
            String title = intent.getStringExtra("title");
            String cover = intent.getStringExtra("cover");
            baseUrl = intent.getStringExtra("baseUrl");
            titleView.setText(title);
            ImageLoader.loadPlaceholder(this,cover,coverView);
            ImageLoader.loadBlur(this,cover,blurBackground);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void bindViews() {
        titleView = findViewById(R.id.title);
        coverView = findViewById(R.id.cover);
        playTagView = findViewById(R.id.playTag);
        recyclerView = findViewById(R.id.recyclerView);
        loadProgressBar = findViewById(R.id.loadProgress);
        appBarLayout = findViewById(R.id.appBarLayout);
        // Chooses one of two banner containers with equal odds each time the screen is created and
        // stores it in the inherited contentLayout.
        if(new Random().nextInt(2) == 0) {
            contentLayout = findViewById(R.id.bannerContainer);
        } else {
            contentLayout = findViewById(R.id.bannerContainer1);
        }
        blurBackground = findViewById(R.id.blurBackground);
    }

    public final void setupRecycler() throws NullPointerException {
        // The first call builds the adapter, row listener, layout manager and scroll listener;
        // every later call only refreshes the adapter from musicList.
        if (musicAdapter == null) {
            musicAdapter = new DailyAdapter(musicList,false);
            musicAdapter.setItemListener(new MusicItemListener() {

                @Override
                public void onMoreClick(final int position, final Music music) {
                    OperationDialog dialog = new OperationDialog(RecommendActivity.this);
                    dialog.setListener(new OperationDialog.OperationListener() {
                        @Override
                        public void onShare() {
                            ShareUtil.shareApp(App.getInstance());
                        }

                        @Override
                        public void onAddCollect() {
                            CollectSelectDialog dialog = new CollectSelectDialog(RecommendActivity.this);
                            dialog.setListener(new CollectSelectDialog.CollectSelectListener() {
                                @Override
                                public void onCreateCollect() {
                                    CreateCollectDialog dialog = new CreateCollectDialog(RecommendActivity.this);
                                    dialog.setListener(new CreateCollectDialog.CollectNameListener() {
                                        @Override
                                        public void onConfirm(String name) {
                                            // An empty name gives a toast and no collection.
                                            // Otherwise OfflineStore creates the collection and
                                            // PlaybackEventHub reports the creation.
                                            if (ShareUtil.isEmpty(name)) {
                                                showToast(R.string.no_empty);
                                            } else {
                                                OfflineStore.getInstance().createCollectMenu(
                                                        App.getInstance(), name);
                                                PlaybackEventHub.getInstance().notifyCollectCreated();
                                            }
                                        }
                                    });
                                    dialog.show();
                                }

                                @Override
                                public void onSelectCollect(Album collect) {
                                    // Adds the row's track to the chosen collection and reports
                                    // the change with that collection's id.
                                    OfflineStore.getInstance().addCollect(
                                            App.getInstance(), collect.id, music);
                                    PlaybackEventHub.getInstance().notifyCollectChanged(collect.id);
                                }

                                @Override
                                public void onLoveCollect() {
                                    // Uses the fixed id given here and reports a favorites change,
                                    // not a collection change.
                                    OfflineStore.getInstance().addCollect(
                                            App.getInstance(), "0000000000000000", music);
                                    PlaybackEventHub.getInstance().notifyFavoritesChanged();
                                }
                            });
                            dialog.show();
                        }

                        @Override
                        public void onDownload() {
                           try {
                               // The check is case-insensitive: a url starting with HTTP or https
                               // proceeds, and anything else returns silently. A null url's
                               // NullPointerException is caught below.
                               if(!music.url.toLowerCase().startsWith("http")) {
                                   return;
                               }
                                DownloadHelper.startDownload(RecommendActivity.this, music);
                                showToast(R.string.add_download);
                            } catch (NullPointerException exp) {
                                exp.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                }
                @Override
                public void onItemClick(int position, Music music) {
                    // The full loaded list becomes the queue, and playback starts at the tapped
                    // row's index in it.
                    PlayerManager.getInstance().playList(musicList, false);
                    PlayerManager.getInstance().playIndex(position);
                }
            });
            MyLinearLayoutManager lm = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(musicAdapter);
            // Relies on loadMoreListener having been created in onCreate before the first page can
            // arrive here.
            recyclerView.addOnScrollListener(loadMoreListener);

        } else {
            musicAdapter.setItems(musicList);
        }
    }

    public final void setLoading(boolean show) {
        // Does nothing when the layout has no progress bar.
        if (loadProgressBar != null) {
            loadProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPlayStateChanged(final String state) {
        super.onPlayStateChanged(state);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any state other than "_music_playing_" stops the tag spinning.
                setTagRotating(playTagView, state.equals("_music_playing_"));
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        bindViews();
        loadRecommendInfo();

        loadMoreListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // A listener that is not busy means nothing is loading.
                if (!isBusy()) {
                    // The spinner shows only for scroll-triggered loads; the first load in
                    // onCreate does not call setLoading(true).
                    setLoading(true);
                    loadRecommendList();
                }
            }
        };
        // Requests the first page; by now baseUrl holds the Intent extra.
        loadRecommendList();
        PlayerEventHub.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Cancels page requests carrying the tag used by loadRecommendList before the list is
        // emptied.
        HttpClient.getInstance().cancelByTag("page_data");

        if(musicAdapter!=null) {
            musicAdapter.clearItems();
        }
        if(recyclerView!=null) {
            recyclerView.setAdapter(null);
            // Removed before the field is nulled, because removal needs the same listener
            // instance.
            recyclerView.removeOnScrollListener(loadMoreListener);
        }
        loadMoreListener = null;
        if(musicList!=null) {
            musicList.clear();
        }
        super.onDestroy();
        // Drops the play-state registration made in onCreate. Unlike the ranking screen, no shared
        // AppState item is cleared here.
        PlayerEventHub.getInstance().removeListener(this);
    }

    public void onPlay(View view)
    {
        // Starts the whole loaded list from its first track. The View parameter fits a click
        // handler.
        PlayerManager.getInstance().playList(musicList, false);
        PlayerManager.getInstance().playIndex(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Feeds the play state into onPlayStateChanged so the tag reflects playback each time the screen
        // starts.
        onPlayStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Halts the tag while the screen is not visible; onStart resets it from the current play
        // state.
        setTagRotating(playTagView, false);
    }
}
