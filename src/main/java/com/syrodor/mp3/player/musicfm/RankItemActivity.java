/*
 * Shows one ranking chart as a paged track list. The Ranking is read from the shared AppState, its
 * name and cover fill the header, and its tracks are fetched twenty per request. onCreate binds
 * views, loads the header, creates the EndlessScrollListener and then requests page 1, so the
 * listener exists before the first request marks it busy and before setupRecycler attaches it.
 * Each page that yields tracks is appended to musicList, pushed to the adapter and advances
 * currentPage. onDestroy cancels page requests, empties the list and clears the AppState item.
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
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;
import app.image.ImageLoader;
import app.model.Album;
import app.model.Ranking;
import app.net.http.HttpCallback;
import app.net.http.HttpClient;
import app.net.http.JsonParser;
import app.net.http.RequestParams;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.DownloadHelper;
import app.util.EndlessScrollListener;
import app.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class RankItemActivity extends BaseActivity {

    public TextView titleView;
    public ProgressBar loadProgressBar;
    public ImageView coverView,blurBackground,playTagView;
    public RecyclerView recyclerView;
    /**
     * Next page to request. It starts at 1 and only advances after a page that parsed to at least
     * one track, so an empty or failed response leaves it unchanged and the same page is asked for
     * again.
     */
    public int currentPage = 1;
    public AppBarLayout appBarLayout;

    /**
     * Set from AppState in loadRankInfo. Its id is the only ranking-specific request parameter, so
     * it must be set before loadRankList runs.
     */
    public Ranking rankItem=null;
    /**
     * Grows by each loaded page and is only emptied in onDestroy. Both the adapter and
     * PlayerManager receive this list, so row positions index into it.
     */
    public ArrayList<Music> musicList = new ArrayList<>();
    public EndlessScrollListener loadMoreListener;
    public BaseItemAdapter<Music> musicAdapter=null;


    /**
     * The listener's busy flag marks a request in flight. It is set here, both callbacks clear
     * it, and onLoadMore only loads while it is clear. This throws NullPointerException when
     * rankItem was never set.
     */
    public final void loadRankList() throws NullPointerException {
        if(loadMoreListener != null){
            loadMoreListener.setBusy(true);
        }

        // Example: with currentPage 3 the request asks for page 3, pageSize 20 and this ranking's
        // id, and the map then goes through RequestParams.addCommonParams before sending.
        Map<String,String> params = new HashMap<>();
		params.put("page",""+currentPage);
		params.put("pageSize","20");
		params.put("id",rankItem.id);

        // page_data is the tag that onDestroy cancels by.
        HttpClient.getInstance().get("http://music-api.example/service/getRankListData",
                RequestParams.addCommonParams(params), "page_data",
                new HttpCallback() {
                    @Override
                    public void onError() {
                        // Both callbacks are posted to the UI thread because they touch the
                        // progress bar, the list and the adapter.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On error currentPage is left as it is, so the next scroll
                                // retries the same page.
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
                                    if(loadMoreListener != null) {
                                        loadMoreListener.setBusy(false);
                                    }
                                    setLoading(false);

                                    ArrayList<Music> list = JsonParser.parseMusicArray(
                                            new JSONArray(response));
                                    // A null or empty parse result ends here without advancing
                                    // currentPage, so this page is requested again on the next
                                    // scroll.
                                    if(list==null){
                                        return;
                                    }
                                    if(list.size()==0){
                                        return;
                                    }
                                    musicList.addAll(list);
                                    // On the first page that has tracks, setupRecycler builds the
                                    // adapter; on later pages it hands the grown list to the
                                    // existing one.
                                    setupRecycler();
                                    // Incremented last, after the tracks are shown. For example,
                                    // page 1 returning 20 tracks leaves musicList at 20 and
                                    // currentPage at 2.
                                    currentPage++;
                                } catch (JSONException | NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

    }

    public final void loadRankInfo() {
        try {
            // The cast throws if the shared item is not a Ranking, and item.name throws if it is
            // null. Either exception is caught here and leaves rankItem null, which makes
            // loadRankList throw in onCreate.
            Ranking item = (Ranking) AppState.getInstance().getItem();
            rankItem = item;
            titleView.setText(item.name);
            ImageLoader.loadPlaceholder(this,rankItem.pic,coverView);
            ImageLoader.loadBlur(this,rankItem.pic,blurBackground);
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
        // Picks one of two banner containers at random, with even odds, and stores it in the
        // inherited contentLayout.
        if(new Random().nextInt(2) == 0) {
            contentLayout = findViewById(R.id.bannerContainer);
        } else {
            contentLayout = findViewById(R.id.bannerContainer1);
        }
        blurBackground = findViewById(R.id.blurBackground);
    }

    public final void setupRecycler() throws NullPointerException {
        // Runs after every successful page. The first call builds the adapter and wires the
        // RecyclerView, and later calls only pass the grown musicList through setItems.
        if (musicAdapter == null) {
            musicAdapter = new DailyAdapter(musicList,false);
            musicAdapter.setItemListener(new MusicItemListener() {

                @Override
                public void onMoreClick(final int position, final Music music) {
                    OperationDialog dialog = new OperationDialog(RankItemActivity.this);
                    dialog.setListener(new OperationDialog.OperationListener() {
                        @Override
                        public void onShare() {
                            // Shares the app through ShareUtil, not the chosen track.
                            ShareUtil.shareApp(App.getInstance());
                        }

                        @Override
                        public void onAddCollect() {
                            CollectSelectDialog dialog = new CollectSelectDialog(RankItemActivity.this);
                            dialog.setListener(new CollectSelectDialog.CollectSelectListener() {
                                @Override
                                public void onCreateCollect() {
                                    CreateCollectDialog dialog = new CreateCollectDialog(RankItemActivity.this);
                                    dialog.setListener(new CreateCollectDialog.CollectNameListener() {
                                        @Override
                                        public void onConfirm(String name) {
                                            // An empty name only shows a toast. A non-empty one
                                            // creates the collection in OfflineStore and then
                                            // announces it through PlaybackEventHub.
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
                                    OfflineStore.getInstance().addCollect(
                                            App.getInstance(), collect.id, music);
                                    // The change is announced with the chosen collection's id.
                                    PlaybackEventHub.getInstance().notifyCollectChanged(collect.id);
                                }

                                @Override
                                public void onLoveCollect() {
                                    // Stores the track under the fixed id passed here and signals
                                    // a favorites change instead of a collection change.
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
                                if(!music.url.toLowerCase().startsWith("http")) {
                                    return;
                                }
                                DownloadHelper.startDownload(RankItemActivity.this, music);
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
                    // The whole loaded list becomes the queue, with playback starting at the
                    // tapped position, so playback can continue into the other loaded tracks.
                    PlayerManager.getInstance().playList(musicList, false);
                    PlayerManager.getInstance().playIndex(position);
                }
            });
            MyLinearLayoutManager lm = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(musicAdapter);
            // Attaches the listener made in onCreate, which is why onCreate creates it before the
            // first request.
            recyclerView.addOnScrollListener(loadMoreListener);

        } else {
            musicAdapter.setItems(musicList);
        }
    }

    public final void setLoading(boolean show) {
        // The null check makes setLoading do nothing when the layout has no progress bar.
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
                // The tag spins only when the state equals "_music_playing_"; any other string
                // stops it.
                setTagRotating(playTagView, state.equals("_music_playing_"));
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        bindViews();
        loadRankInfo();

        loadMoreListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // A request starts only when none is in flight. The NullPointerException that
                // loadRankList throws for a missing ranking is caught, so scrolling does not crash
                // the screen.
                if (!isBusy()) {
                    setLoading(true);
                    try {
                        loadRankList();
                    } catch (NullPointerException exp){
                        exp.printStackTrace();
                    }
                }
            }
        };
        try {
            // Requests the first page. Unlike onLoadMore, this path never calls setLoading(true),
            // though the callbacks still hide the bar.
            loadRankList();
        } catch (NullPointerException exp){
            exp.printStackTrace();
        }
        // Registers for play-state callbacks; onDestroy removes the same registration.
        PlayerEventHub.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Cancels outstanding requests carrying the tag used in loadRankList before the list and
        // adapter are emptied.
        HttpClient.getInstance().cancelByTag("page_data");

        if(musicAdapter!=null) {
            musicAdapter.clearItems();
        }
        if(recyclerView!=null) {
            recyclerView.setAdapter(null);
            // The listener is removed before the field is nulled, because removeOnScrollListener
            // needs the same instance.
            recyclerView.removeOnScrollListener(loadMoreListener);
        }
        loadMoreListener = null;
        if(musicList!=null) {
            musicList.clear();
        }
        super.onDestroy();
        PlayerEventHub.getInstance().removeListener(this);
        // Clears the shared item that loadRankInfo read, so a later screen does not get this
        // ranking from AppState.
        AppState.getInstance().setItem(null);
    }

    public void onPlay(View view)
    {
        // Plays from the first of the tracks loaded so far. The View parameter matches a click
        // handler signature.
        PlayerManager.getInstance().playList(musicList, false);
        PlayerManager.getInstance().playIndex(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replays the play state through onPlayStateChanged so the tag matches playback each time the
        // screen starts.
        onPlayStateChanged(PlayerManager.getInstance().getPlayState());
        attachBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the tag spinning while the screen is hidden; onStart sets it again from the
        // current play state.
        setTagRotating(playTagView, false);
    }
}
