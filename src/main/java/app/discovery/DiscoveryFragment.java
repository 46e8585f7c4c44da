/*
 * Builds the discovery screen. loadData binds a DiscoveryPresenter to the root view, fetches one
 * JSON payload, and passes its sections to the presenter on the UI thread. Song taps forwarded
 * through OnItemClickListener reach itemListener, which opens an OperationDialog. Its actions go
 * to ShareUtil, to OfflineStore with PlaybackEventHub notifications, or to DownloadHelper. A
 * failed fetch shows a NoNetworkDialog whose buttons only close it, and onDestroyView clears the
 * presenter.
 */
package app.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.base.App;

import app.cache.OfflineStore;
import app.dialog.CollectSelectDialog;
import app.dialog.CreateCollectDialog;
import app.dialog.NoNetworkDialog;
import app.dialog.OperationDialog;
import app.events.PlaybackEventHub;
import app.model.Album;
import app.net.http.HttpCallback;
import app.net.http.HttpClient;
import app.net.http.JsonParser;
import app.net.http.RequestParams;
import app.util.DownloadHelper;
import app.util.ShareUtil;
import ui.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {

    public DiscoveryPresenter presenter = null;
    /**
     * itemListener is built once per fragment and handed to the presenter on every loadData; it
     * uses only the tapped Music, not position.
     */
    public OnItemClickListener itemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position, final Music music) {
            final OperationDialog dialog = new OperationDialog(getActivity());
            dialog.setListener(new OperationDialog.OperationListener() {

                @Override
                public void onShare() {
                    ShareUtil.shareApp(App.getInstance());
                }

                @Override
                public void onAddCollect() {
                    final CollectSelectDialog selectDialog = new CollectSelectDialog(getActivity());
                    selectDialog.setListener(new CollectSelectDialog.CollectSelectListener() {

                        @Override
                        public void onSelectCollect(Album menu) {
                            // Adds the song to the chosen menu, then announces the change for that
                            // menu id through PlaybackEventHub.
                            OfflineStore.getInstance().addCollect(App.getInstance(), menu.id, music);
                            PlaybackEventHub.getInstance().notifyCollectChanged(menu.id);
                        }

                        @Override
                        public void onCreateCollect() {
                            final CreateCollectDialog createDialog = new CreateCollectDialog(getActivity());
                            createDialog.setListener(new CreateCollectDialog.CollectNameListener() {
                                @Override
                                public void onConfirm(String collect) {
                                    // A name that ShareUtil.isEmpty rejects only shows a toast;
                                    // nothing is created and no event is sent.
                                    if (ShareUtil.isEmpty(collect)) {
                                        showToast(R.string.no_empty);
                                        return;
                                    }
                                    OfflineStore.getInstance().createCollectMenu(App.getInstance(), collect);
                                    PlaybackEventHub.getInstance().notifyCollectCreated();
                                }
                            });
                            createDialog.show();
                        }

                        @Override
                        public void onLoveCollect() {
                            // Favourites use a fixed collect id, the same one FavoritesMapper
                            // reads, and send a separate favourites event instead of
                            // notifyCollectChanged.
                            OfflineStore.getInstance().addCollect(App.getInstance(), "0000000000000000", music);
                            PlaybackEventHub.getInstance().notifyFavoritesChanged();
                        }
                    });
                    selectDialog.show();
                }

                @Override
                public void onDownload() {
                    try {
                        // Only URLs starting with http, compared case-insensitively, are queued;
                        // for example, /sdcard/a.mp3 returns with no toast.
                        if (!music.url.toLowerCase().startsWith("http")) {
                            return;
                        }
                        DownloadHelper.startDownload(getActivity(), music);
                        showToast(R.string.add_download);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            });
            dialog.show();
        }
    };

    /**
     * 界面初始化
     */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    /**
     * 数据初始化
     */
    @Override
    public void loadData() {
        // The presenter outlives view recreation, so only the first load creates it.
        if (presenter == null) {
            presenter = new DiscoveryPresenter();
        }
        // The listener is set before any section is added because each add method hands it to the
        // new section view. clear() in onDestroyView nulls it, so it has to be set again here.
        presenter.setListener(itemListener);
        presenter.bindViews(rootView, this);
        loadData2();
    }

    // 加载数据概况
    public final void loadData2() {
        // Each successful response appends new section views, so the container holds one set only
        // if it was cleared since the previous load.
        HttpClient.getInstance().get("http://api.example/app/findData", RequestParams.addCommonParams(null), "discovery", new HttpCallback() {
            @Override
            public void onError() {
                // The dialog is posted to the main looper so it is built on the UI thread,
                // whatever thread delivers the error.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception while building or showing the dialog is swallowed here
                        // instead of escaping the posted Runnable.
                        try {
                            final NoNetworkDialog dialog = new NoNetworkDialog(getActivity());
                            dialog.setListener(new NoNetworkDialog.NoNetworkListener() {

                                @Override
                                public void onConfirm() {
                                    // ignore
                                }

                                @Override
                                public void onCancel() {
                                    // ignore
                                }
                            });
                            dialog.show();
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // getActivity() is null once the fragment is detached; the resulting exception
                    // is caught below and only logged.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An answer that lands after the view is torn down is dropped.
                            if (response == null || getView() == null) {
                                return;
                            }
                            try {
                                // A body that is not a JSON object throws JSONException and leaves
                                // the screen unchanged; the presenter itself skips null or empty
                                // sections.
                                JSONObject root = new JSONObject(response);
                                if (presenter != null) {
                                    presenter.showHotCover(JsonParser.parsePic(root, "hotmus"));
                                    presenter.showLatestCover(JsonParser.parsePic(root, "newmus"));
                                    // These add calls append to one container, so their order
                                    // (daily, rankings, artists, song lists) is the on-screen
                                    // order.
                                    presenter.addDailySongs(JsonParser.parseEveryday(root));
                                    presenter.addRankings(JsonParser.parseRankList(root));
                                    presenter.addArtists(JsonParser.parseSingers(root));
                                    presenter.addSongLists(JsonParser.parseSongSets(root));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 按钮点击
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroyView() {
        // loadData later sets the listener again and rebinds to the new root view.
        if (presenter != null) {
            presenter.clear();
        }
        super.onDestroyView();
    }

}
