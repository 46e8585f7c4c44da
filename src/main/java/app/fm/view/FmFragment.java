package app.fm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.base.App;

import ui.base.BaseFragment;
import app.cache.OfflineStore;
import app.dialog.CollectSelectDialog;
import app.dialog.CreateCollectDialog;
import app.dialog.FmOperationDialog;
import app.model.Album;
import app.model.Catalog;
import app.net.http.HttpCallback;
import app.net.http.HttpClient;
import app.net.http.JsonParser;
import app.net.http.RequestParams;
import app.player.PlayerManager;
import app.util.DownloadHelper;
import app.util.ShareUtil;
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for the FM channels. It fetches the channel catalog and each channel's track list over
 * HTTP, shows them through an FmView, and forwards player events to it. Most player-driven updates
 * apply only while PlayerManager plays an FM list.
 */
public class FmFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The FmView helper. The track list of the selected channel is kept in trackList.
	 */
	public FmView fmView = null;

	public Music currentMusic = null;
	public ArrayList<Music> trackList = null;

	public FmEventCallback eventCallback = new FmEventCallback() {
		@Override
		public void onProgressSeek(int progress) {
			// Seeks from the bar are ignored unless the player plays an FM list.
			if (PlayerManager.getInstance().isFmList()) {
				PlayerManager.getInstance().seek(progress);
			}
		}

		@Override
		public void onChannelSelected(Catalog channel) {
			// Channels that are null or have no id load nothing.
			if (channel == null) {
				return;
			}
			String fmid = channel.id;
			if (fmid == null) {
				return;
			}
			loadFmData(fmid);
		}
	};

	/**
	 * Hands the whole trackList to the player and starts at the current track. It starts at 0 when
	 * there is no current track or the track is not in the list, since indexOf gives -1.
	 */
	public final void playPlaylist() {
		int index = 0;
		if (currentMusic != null) {
			// findCurrentIndex gives 0 if the lookup throws, e.g. when trackList is null.
			int i = findCurrentIndex();
			index = i >= 0 ? i : 0;
		}
		PlayerManager.getInstance().playList(trackList, true);
		PlayerManager.getInstance().playIndex(index);
	}

	public final void releasePlayer() {
		// Only FM-list playback is cleared and stopped here. Any other playback is left
		// running.
		if (PlayerManager.getInstance().isFmList()) {
			PlayerManager.getInstance().playList(null, false);
			if (PlayerManager.getInstance().getPlayState().equals("_music_playing_")) {
				PlayerManager.getInstance().stop();
			}
		}
	}

	@Override
	public void onMusicChanged(final Music music) {
		super.onMusicChanged(music);
		// Player events can arrive after the fragment is detached. getActivity() is then null, and
		// the caught exception drops the update.
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!PlayerManager.getInstance().isFmList()) {
						return;
					}
					currentMusic = music;
					if (fmView != null) {
						fmView.showCurrentMusic(currentMusic);
					}
				}
			});
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgress(final int duration, final int position) {
		super.onProgress(duration, position);

		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Covers views torn down between posting and running, since updateProgress
					// throws when unbound.
					try {
						if (!PlayerManager.getInstance().isFmList()) {
							return;
						}
						if (fmView != null) {
							fmView.updateProgress(duration, position);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlayStateChanged(final String state) {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The view may be torn down between posting and running.
					if (fmView == null) return;
					// "_music_BUFF_" while an FM list plays shows the buffering overlay. Any other state
					// hides it.
					if (state.equals("_music_BUFF_") && PlayerManager.getInstance().isFmList()) {
						fmView.setBufferingHidden(false);
					} else {
						fmView.setBufferingHidden(true);
					}
					if (PlayerManager.getInstance().isFmList()) {
						if (fmView != null) {
							// Matching is by suffix, so any state ending in "_music_playing_"
							// counts as playing.
							fmView.setPlayStateSelected(state.endsWith("_music_playing_"));
						}
					} else {
						if (fmView != null) {
							fmView.setPlayStateSelected(false);
						}
					}
					// Rotation changes only while this page is visible. setUserVisibleHint resyncs
					// it when visibility flips.
					if (!getUserVisibleHint()) {
						return;
					}
					if (fmView != null) {
						fmView.setTagRotating(state.endsWith("_music_playing_"));
					}
				}
			});
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_fm, container, false);
	}

	/**
	 * The FmView is created once and reused. It is rebound to the current rootView every time, and
	 * then the catalog is fetched again.
	 */
	@Override
	public void loadData() {
		if (fmView == null) {
			fmView = new FmView();
			fmView.setCallback(eventCallback);
		}
		fmView.bindViews(rootView, this);
		loadCatalog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fmPrevious:
			if (PlayerManager.getInstance().isFmList()) {
				PlayerManager.getInstance().previous();
			}
			break;

		case R.id.fmNext:
			if (PlayerManager.getInstance().isFmList()) {
				PlayerManager.getInstance().next();
			}
			break;

		case R.id.fmHeart:
			if (fmView != null) {
				fmView.toggleFavorite(currentMusic);
			}
			// The hub notification is sent even when no track is shown.
			PlaybackEventHub.getInstance().notifyFavoritesChanged();
			break;

		case R.id.fmOverFlow:
			showOverflowMenu();
			break;

		case R.id.playTag:
			openPlayer();
			break;

		case R.id.fmPlayState:
			togglePlayPause();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// releasePlayer runs after unregistering from PlayerEventHub, so player changes it causes
		// are not delivered back to this fragment.
		eventCallback = null;
		if (fmView != null) {
			fmView.release();
			fmView = null;
		}
		if (trackList != null) {
			trackList.clear();
			trackList = null;
		}
		super.onDestroyView();
		PlayerEventHub.getInstance().unregister(this);
		releasePlayer();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Paired with unregister in onDestroyView, giving one subscription per view lifetime.
		PlayerEventHub.getInstance().register(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (fmView != null) {
				// The tag mirrors the player state only on becoming visible. A hidden page always
				// stops it.
				final String state = PlayerManager.getInstance().getPlayState();
				fmView.setTagRotating(state.equals("_music_playing_"));
			}
		} else {
			if (fmView != null) {
				fmView.setTagRotating(false);
			}
		}
	}

	/**
	 * Unless an FM list plays, any tap starts this screen's playlist. While one plays, playing pauses,
	 * paused resumes and stopped restarts at the current track. Any other state does nothing.
	 */
	public final void togglePlayPause() {
		if (PlayerManager.getInstance().isFmList()) {
			final String state = PlayerManager.getInstance().getPlayState();
			if (state.equals("_music_playing_")) {
				PlayerManager.getInstance().pause();
			} else if (state.equals("_music_paused_")) {
				PlayerManager.getInstance().play();
			} else if (state.equals("_music_stopped_")) {
				playPlaylist();
			}
		} else {
			playPlaylist();
		}
	}

	public final void loadCatalog() {
		if (fmView != null) {
			fmView.setLoadingVisible(true);
		}
		// Both callbacks hop to the UI thread. If the fragment is detached, getActivity() is null
		// and the exception is only logged.
		HttpClient.getInstance().get("http://media.example/Service/getAllFms", RequestParams.addCommonParams(null), "fm_catalog", new HttpCallback() {
			@Override
			public void onError() {
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (fmView != null) {
								fmView.setLoadingVisible(false);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(final String json) {
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// showCatalog selects the first channel, and the loadFmData request
							// that follows hides the loading overlay; with no channel it is hidden
							// here.
							if (fmView != null) {
								final ArrayList<Catalog> result = JsonParser.parseCatalogs(json);
								fmView.showCatalog(result);
								if (result.isEmpty()) fmView.setLoadingVisible(false);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public final void loadFmData(String fmid) {
		if (fmView != null) {
			fmView.setLoadingVisible(true);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", fmid);
		HttpClient.getInstance().get("http://media.example/Service/getFmData", RequestParams.addCommonParams(params), "fm_contain", new HttpCallback() {
			@Override
			public void onError() {
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (fmView != null) {
								fmView.setLoadingVisible(false);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(final String json) {
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (fmView != null) {
								fmView.setLoadingVisible(false);
							}
							// The list is replaced even when the channel has no tracks.
							// currentMusic changes only if at least one track parsed, and autoplay
							// happens only while an FM list plays.
							trackList = JsonParser.parseMusicList(json);
							if (trackList != null) {
								if (trackList.size() > 0) {
									currentMusic = trackList.get(0);
									if (fmView != null) {
										fmView.showCurrentMusic(currentMusic);
									}
									if (PlayerManager.getInstance().isFmList()) {
										playPlaylist();
									}
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Gives -1 when currentMusic is not in the list, and 0 when the lookup throws.
	 */
	public final int findCurrentIndex() {
		int index = 0;
		try {
			index = trackList.indexOf(currentMusic);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	public final void showOverflowMenu() {
		final FmOperationDialog dialog = new FmOperationDialog(getContext());
		dialog.setListener(new FmOperationDialog.FmOperationListener() {
			@Override
			public void onShare() {
				ShareUtil.shareApp(App.getInstance());
			}

			@Override
			public void onRefresh() {
				loadCatalog();
			}

			@Override
			public void onDownload() {
				try {
					// Downloads only URLs starting with "http", ignoring case. A null track or URL
					// is caught and skipped.
					if (currentMusic.url.toLowerCase().startsWith("http")) {
						DownloadHelper.startDownload(getActivity(), currentMusic);
						showToast(R.string.add_download);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAddCollect() {
				CollectSelectDialog dialog = new CollectSelectDialog(getActivity());
				dialog.setListener(new CollectSelectDialog.CollectSelectListener() {
					@Override
					public void onSelectCollect(Album collect) {
						OfflineStore.getInstance().addCollect(App.getInstance(), collect.id, currentMusic);
						PlaybackEventHub.getInstance().notifyCollectChanged(collect.id);
					}

					@Override
					public void onLoveCollect() {
						OfflineStore.getInstance().addCollect(App.getInstance(), "0000000000000000", currentMusic);
						PlaybackEventHub.getInstance().notifyFavoritesChanged();
					}

					@Override
					public void onCreateCollect() {
						CreateCollectDialog dialog = new CreateCollectDialog(getActivity());
						dialog.setListener(new CreateCollectDialog.CollectNameListener() {
							@Override
							public void onConfirm(String cname) {
								// Empty names get a toast and create no collection.
								if (ShareUtil.isEmpty(cname)) {
									showToast(R.string.no_empty);
								} else {
									OfflineStore.getInstance().createCollectMenu(App.getInstance(), cname);
									PlaybackEventHub.getInstance().notifyCollectCreated();
								}
							}
						});
						dialog.show();
					}
				});
				dialog.show();
			}
		});
		dialog.show();
	}
}
