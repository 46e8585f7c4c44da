/*
 * Shows the music library screen by loading the local song list, the favourites list and the
 * user's song sets through RxHelper requests and handing each result to a LibraryViews holder that
 * owns every widget. onActivityCreated starts the three loads, and loadData creates the holder and
 * binds it to rootView. Each result callback skips the update while views is null. Callbacks from
 * the two event hubs, registered in onViewCreated and removed in onDestroyView, reload favourites
 * or song sets, redraw one song set, or switch the playing indicator. onDestroyView disposes any
 * pending load and releases the holder.
 */
package app.library.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.DownloadActivity;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.base.App;

import app.cache.OfflineStore;
import app.dialog.CreateCollectDialog;
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;
import app.model.Album;
import app.player.PlayerManager;
import app.rx.RxHelper;
import app.rx.mapper.AlbumListMapper;
import app.rx.mapper.FavoritesMapper;
import app.rx.mapper.LocalSongsMapper;
import app.util.ShareUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import ui.base.BaseFragment;

public class LibraryFragment extends BaseFragment implements View.OnClickListener,
        PlaybackEventHub.PlaybackListener {
    /**
     * Created in loadData only when null, and release never nulls it, so the same holder is
     * rebound when the view is recreated.
     */
    public LibraryViews views = null;
    /**
     * Each pending load keeps its handle here. Its consumer disposes that handle in finally after
     * handling a list, and onDestroyView disposes any handle still held.
     */
    public Disposable musicTask = null;
    public Disposable collectTask = null;
    public Disposable songSetTask = null;

    @Override
    public void onCollectCreated() {
        try {
            loadSongSets();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStateChanged(final String state) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A hidden page skips the update, and setUserVisibleHint resyncs the indicator
                    // when the page becomes visible again.
                    if (!getUserVisibleHint()) {
                        return;
                    }
                    if (views != null) {
                        views.setPlaying(state.endsWith("_music_playing_"));
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCollectChanged(String collectId) {
        // An empty id cannot match any song-set id, so nothing is redrawn.
        if (ShareUtil.isEmpty(collectId)) {
            return;
        }
        if (views != null) {
            views.refreshItem(collectId);
        }
    }

    @Override
    public void onFavoritesChanged() {
        try {
            loadCollect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void loadData() {
        if (views == null) {
            views = new LibraryViews();
        }
        views.bindViews(rootView, this);
        views.updateDownloadState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadLocalMusic();
        try {
            loadCollect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loadSongSets();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.createSongList:
                showCreateDialog();
                break;
            case R.id.editSongList:
                if (views != null) {
                    views.toggleEditMode();
                }
                break;
            case R.id.playTag:
                openPlayer();
                break;
            case R.id.layoutDownload:
                startActivity(new Intent(getContext(), DownloadActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        RxHelper.dispose(musicTask);
        RxHelper.dispose(collectTask);
        RxHelper.dispose(songSetTask);
        if (views != null) {
            views.release();
        }
        super.onDestroyView();
        PlayerEventHub.getInstance().removeListener(this);
        PlaybackEventHub.getInstance().removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PlayerEventHub.getInstance().addListener(this);
        PlaybackEventHub.getInstance().addListener(this);
    }

    /**
     * Requests the song sets produced by AlbumListMapper and passes the list to updateSongSets.
     * The finally block disposes songSetTask even when the update throws.
     */
    public final void loadSongSets() throws Exception {
        songSetTask = RxHelper.request("task", new Consumer<ArrayList<Album>>() {
            @Override
            public void accept(ArrayList<Album> songSets) throws Exception {
                try {
                    if (views != null) {
                        views.updateSongSets(songSets);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    RxHelper.dispose(songSetTask);
                }
            }
        }, new AlbumListMapper());
    }

    /**
     * Works like loadSongSets, with LocalSongsMapper feeding updateLocalMusic, but it catches a
     * failure to start instead of declaring it.
     */
    public final void loadLocalMusic() {
        try {
            musicTask = RxHelper.request("task", new Consumer<ArrayList<Music>>() {
                @Override
                public void accept(ArrayList<Music> musics) throws Exception {
                    try {
                        if (views != null) {
                            views.updateLocalMusic(musics);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        RxHelper.dispose(musicTask);
                    }
                }
            }, new LocalSongsMapper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (views != null) {
                String playState = PlayerManager.getInstance().getPlayState();
                // getPlayState must not return null here, because equals is called on it.
                views.setPlaying(playState.equals("_music_playing_"));
            }
        } else {
            if (views != null) {
                views.setPlaying(false);
            }
        }
    }

    /**
     * Works like loadSongSets, with FavoritesMapper feeding updateCollectCount.
     */
    public final void loadCollect() throws Exception {
        collectTask = RxHelper.request("task", new Consumer<ArrayList<Music>>() {
            @Override
            public void accept(ArrayList<Music> musics) throws Exception {
                try {
                    if (views != null) {
                        views.updateCollectCount(musics);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    RxHelper.dispose(collectTask);
                }
            }
        }, new FavoritesMapper());
    }

    /**
     * An empty name shows a toast and creates nothing. Otherwise the set is stored through
     * OfflineStore and the song-set list is reloaded so the new entry appears.
     */
    public final void showCreateDialog() {
        CreateCollectDialog dialog = new CreateCollectDialog(getContext());
        dialog.setListener(new CreateCollectDialog.CollectNameListener() {
            @Override
            public void onConfirm(String name) {
                if (ShareUtil.isEmpty(name)) {
                    showToast(R.string.no_empty);
                    return;
                }
                OfflineStore.getInstance().createCollectMenu(App.getInstance(), name);
                try {
                    loadSongSets();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }
}
