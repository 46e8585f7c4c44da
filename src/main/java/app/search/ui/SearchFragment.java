/*
 * Runs a music search screen: a SearchPanel draws the views and reports user input through the
 * listener field, and the fragment sends HTTP GETs for hot labels, typed suggestions, search
 * results and a promotion. Typing is debounced by posting one reused PendingSearch on the handler
 * with a 300 ms delay, which then requests suggestions. Each request carries a tag ("hot_label",
 * "search_link", "search", "cross"), so a newer request, the cancel button and view teardown can
 * drop older ones by tag. Network callbacks move to the UI thread through
 * getActivity().runOnUiThread and check searchPanel for null before using it. Play-state events
 * arrive from PlayerEventHub between onViewCreated and onDestroyView, and they drive the buffering
 * indicator and the tag animation. initView must set rootView before loadData creates or reuses
 * the panel and binds it.
 */
package app.search.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.base.App;

import analytics.AnalyticsEvents;
import app.cache.OfflineStore;
import app.dialog.CollectSelectDialog;
import app.dialog.CreateCollectDialog;
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;
import app.model.Album;
import app.model.Promotion;
import app.net.http.HttpCallback;
import app.net.http.HttpClient;
import app.net.http.JsonParser;
import app.net.http.RequestParams;
import app.player.PlayerManager;
import app.util.PrefsUtil;
import app.util.ShareUtil;
import ui.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound to the looper of the thread that constructs the fragment; removeCallbacks only works
     * on runnables posted to this same instance.
     */
    public Handler handler = new Handler();
    /**
     * Created lazily in loadData and kept for reuse, so it is null before the first loadData call;
     * that is why callers check it for null.
     */
    public SearchPanel searchPanel = null;
    /**
     * A single runnable reused for every keystroke, so one removeCallbacks call can drop the
     * previously queued lookup; only its query changes.
     */
    public PendingSearch pendingSearch = null;
    public SearchListener listener = new SearchListener() {
        // Debounces typing: each change hides the results, stores the newest query and restarts a
        // 300 ms timer. For example, typing "a", "ab" and "abc" less than 300 ms apart leads to a
        // single loadSuggestions("abc").
        @Override
        public void onQueryChanged(String query) {
            if (searchPanel != null) {
                searchPanel.hideResultList();
            }

            if (pendingSearch == null) {
                pendingSearch = new PendingSearch();
            }
            pendingSearch.setQuery(query);
            // Removing before posting keeps at most one lookup queued; without it, every keystroke
            // would send its own request.
            handler.removeCallbacks(pendingSearch);
            handler.postDelayed(pendingSearch, 300L);    // Post delay
        }

        // Runs a full search for a non-empty query; a null or "" query returns with no change to
        // the UI.
        @Override
        public void onSearchSubmitted(String query) {
            if (query == null) return;
            if (query.length() == 0) return;

            hideKeyboard();
            // Two fixed queries write preference flags and then still go on to a normal search
            // below. The closing query also sets "download_state" to false.
            if (query.equals("_download_test_open_")) {
                PrefsUtil.putValue(getContext(), "_download_test_", Boolean.TRUE);
            } else if (query.equals("_download_test_close_")) {
                PrefsUtil.putValue(getContext(), "_download_test_", Boolean.FALSE);
                PrefsUtil.putValue(getContext(), "download_state", Boolean.FALSE);
            }

            // Drops the queued suggestion lookup and any in-flight suggestion request, and hides
            // the suggestion list, so no suggestions show over the results.
            handler.removeCallbacks(pendingSearch);
            // Cancelling the "search_link" tag drops a suggestion request already sent, which
            // removeCallbacks cannot reach.
            HttpClient.getInstance().cancelByTag("search_link");
            if (searchPanel != null) {
                searchPanel.hideLinkList();
                // searchSongs turns the loading indicator off again in its success, parse-failure
                // and error callbacks.
                searchPanel.setLoadingVisible(true);
            }
            searchSongs(query);
            if (searchPanel != null) {
                // The query goes into history right after the request is sent, whatever the result
                // turns out to be.
                searchPanel.addSearchHistory(query);
            }
        }

        // Offers three ways to file a song: a new collection, an existing one, or favorites. Each
        // store write is followed by an event-hub notification.
        @Override
        public void onAddToPlaylist(final Music item) {
            try {
                CollectSelectDialog dialog = new CollectSelectDialog(getActivity());
                dialog.setListener(new CollectSelectDialog.CollectSelectListener() {
                    @Override
                    public void onCreateCollect() {
                        CreateCollectDialog dialog = new CreateCollectDialog(getActivity());
                        dialog.setListener(new CreateCollectDialog.CollectNameListener() {
                            @Override
                            public void onConfirm(String name) {
                                // A blank name shows a toast and creates nothing.
                                if (ShareUtil.isEmpty(name)) {
                                    showToast(R.string.no_empty);
                                } else {
                                    // Only the collection is created here; the item is not added
                                    // to it.
                                    OfflineStore.getInstance().createCollectMenu(App.getInstance(), name);
                                    PlaybackEventHub.getInstance().notifyCollectCreated();
                                }
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onSelectCollect(Album collect) {
                        OfflineStore.getInstance().addCollect(App.getInstance(), collect.id, item);
                        PlaybackEventHub.getInstance().notifyCollectChanged(collect.id);
                    }

                    @Override
                    public void onLoveCollect() {
                        // Favorites are stored under a fixed id and announced with
                        // notifyFavoritesChanged instead of notifyCollectChanged.
                        OfflineStore.getInstance().addCollect(App.getInstance(), "0000000000000000", item);
                        PlaybackEventHub.getInstance().notifyFavoritesChanged();
                    }
                });
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }

        // Uses the same three-step suggestion shutdown as submit, but starts no search.
        @Override
        public void onSearchOpened() {
            // Opening the search abandons the queued lookup and any pending suggestion request,
            // and hides its list.
            handler.removeCallbacks(pendingSearch);
            HttpClient.getInstance().cancelByTag("search_link");
            if (searchPanel != null) {
                searchPanel.hideLinkList();
            }
        }

        // Cancels and hides suggestions and places the chosen text in the panel's keyword; this
        // method starts no search itself.
        @Override
        public void onSuggestionSelected(String suggestion) {
            HttpClient.getInstance().cancelByTag("search_link");
            if (searchPanel != null) {
                searchPanel.hideLinkList();
                searchPanel.setKeyword(suggestion);
            }
        }

    };

    /**
     * May be called off the UI thread, so the work is posted to the UI thread. A detached fragment
     * (null activity) raises a NullPointerException, which is caught and logged.
     */
    @Override
    public void onPlayStateChanged(final String event) {
        super.onPlayStateChanged(event);
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The buffering indicator shows only for the "_music_BUFF_" event outside
                    // an FM list; every other event hides it.
                    if (event.equals("_music_BUFF_") && !PlayerManager.getInstance().isFmList()) {
                        searchPanel.setBufferingVisible(true);
                    } else {
                        searchPanel.setBufferingVisible(false);
                    }

                    // The tag animation follows events only while the fragment is visible to the
                    // user; setUserVisibleHint resyncs it when visibility changes.
                    if (!getUserVisibleHint()) return;
                    if (searchPanel != null) {
                        // endsWith accepts "_music_playing_" and any event that ends with it.
                        searchPanel.setTagAnimating(event.endsWith("_music_playing_"));
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only inflates the layout; loadData binds views later and relies on rootView being set here.
     */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
    }

    /**
     * Reuses an existing panel but rebinds it to the current rootView on every call, because the
     * view may have been created again.
     */
    @Override
    public void loadData() {
        if ( searchPanel == null) {
            searchPanel = new SearchPanel();
            searchPanel.setCallback(listener);
        }
        searchPanel.bindViews(rootView, this);
        // launch a request to load tags
        loadHotLabels();
        if (searchPanel != null) {
            searchPanel.addSearchHistory(null);
        }
    }

    // 加载品牌广告
    public final void loadCrossPromo() {
        // Shows a promotion only when "cross" is 1; optInt gives 0 for a missing field, so nothing
        // is shown. Only the first crossData entry is used. If the array or its first object is
        // missing, the chained calls throw NullPointerException, which the outer catch logs.
        String url = "https://api.example/music/getSwitcs";
        HttpClient.getInstance().get(url, RequestParams.addCommonParams(null), "cross", new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    int inCross = result.optInt("cross");
                    if (inCross == 1) {
                        JSONObject crossData = result.optJSONArray("crossData").optJSONObject(0);
                        final Promotion promotion = new Promotion();
                        promotion.title = crossData.optString("title");
                        promotion.description = crossData.optString("description");
                        promotion.icon = crossData.optString("icon");
                        promotion.body = crossData.optString("body");
                        promotion.action = crossData.optString("action");
                        promotion.url = crossData.optString("url");
                        // The Promotion is built on the callback's thread and captured as final,
                        // so the UI-thread runnable reads the finished object.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (searchPanel != null) {
                                        searchPanel.showCross(promotion);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Registration here pairs with removal in onDestroyView, so play-state events reach this
     * fragment only while its view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PlayerEventHub.getInstance().addListener(this);

        // LOAD CROSS-DATA
        loadCrossPromo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playTag:
                openPlayer();
                break;
            // Both tags are cancelled so no suggestion request or result request is still
            // outstanding when the panel resets.
            case R.id.cancel:
                // Cancel all pending http requests
                HttpClient.getInstance().cancelByTag("search_link");
                HttpClient.getInstance().cancelByTag("search");
                if (searchPanel != null) {
                    searchPanel.reset();
                }
                break;
            case R.id.historyDelete:
                if (searchPanel != null) {
                    searchPanel.clearHistory();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The panel is released and the tagged requests are cancelled before super.onDestroyView
        // runs.
        if ( searchPanel != null) {
            searchPanel.release();
        }
        // Cancel all pending cancelByTag requests
        HttpClient.getInstance().cancelByTag("hot_label");
        HttpClient.getInstance().cancelByTag("search_link");
        HttpClient.getInstance().cancelByTag("search");
        super.onDestroyView();
        PlayerEventHub.getInstance().removeListener(this);
    }

    /**
     * When visible, the animation runs only if the current play state equals "_music_playing_"
     * exactly. When hidden, it is always stopped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (searchPanel != null) {
                searchPanel.setTagAnimating(PlayerManager.getInstance().getPlayState().equals("_music_playing_"));
            }
        } else {
            if (searchPanel != null) {
                searchPanel.setTagAnimating(false);
            }
        }
    }

    public final void loadHotLabels() {
        String url = "https://api.example/music/getHotLabel" ;
        // The try covers only posting to the UI thread, for example a null activity after detach.
        // Parsing happens later inside run, outside this catch.
        HttpClient.getInstance().get(url, RequestParams.addCommonParams(null), "hot_label", new HttpCallback() {
            @Override
            public void onSuccess(final String response) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (searchPanel != null) {
                                searchPanel.setHotTags(JsonParser.parseStringList(response));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Sends the keyword as the "search" parameter together with the common parameters. An earlier
     * suggestion request is cancelled first, so only the latest keyword's list is shown.
     */
    public final void loadSuggestions(String keyword) {
        String url = "https://api.example/music/associative_search" ;
        Map<String, String> params = new HashMap<>();
        params.put("search", keyword);
        HttpClient.getInstance().cancelByTag("search_link");
        HttpClient.getInstance().get(url, RequestParams.addCommonParams(params), "search_link", new HttpCallback() {
            @Override
            public void onSuccess(final String response) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (searchPanel != null) {
                                searchPanel.showLinkList(JsonParser.parseStringList(response));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Uses the decor view's window token; peekDecorView returns null when the window has no decor
     * yet, and then nothing happens. Any exception, such as a null activity, is logged.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getWindow().peekDecorView();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs an analytics event and cancels the previous result request before sending a new one.
     * The response body must be a top-level JSON array.
     */
    public final void searchSongs(String keyword) {
        AnalyticsEvents.sendEventWithAction(App.getInstance(), "搜索内容", keyword);

        Map<String, String> params = new HashMap<>();
        params.put("search", keyword);
        String url = "https://api.example/music/search" ;
        HttpClient.getInstance().cancelByTag("search");
        HttpClient.getInstance().get(url, RequestParams.addCommonParams(params), "search", new HttpCallback() {
            @Override
            public void onSuccess(final String response) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (searchPanel != null) {
                                    searchPanel.showResults(JsonParser.parseMusicArray(new JSONArray(response)));
                                }
                                if (searchPanel != null) {
                                    searchPanel.setLoadingVisible(false);
                                }
                            } catch (JSONException e) {
                                if (searchPanel != null) {
                                    searchPanel.setLoadingVisible(false);
                                }
                                Toast.makeText(getContext(), getString(R.string.net_error_tips), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network failure clears the loading indicator silently, with no toast.
            @Override
            public void onError() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (searchPanel != null) {
                                searchPanel.setLoadingVisible(false);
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
     * Reads query when it runs, so the last setQuery before the delay ends decides which keyword
     * is looked up.
     */
    public class PendingSearch implements Runnable {
        public String query;
        public void setQuery(String query) {
            this.query = query;
        }
        @Override
        public void run() {
            loadSuggestions(query);
        }
    }

}
