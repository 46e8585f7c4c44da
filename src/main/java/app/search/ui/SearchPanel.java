/*
 * Keeps the views of a search screen in step with typing, history, suggestions and results, and
 * reports user actions to a SearchListener. bindViews looks up every view, sends four clicks to
 * one shared listener, then calls setupListeners, which attaches the text watcher and the keyboard
 * action handler. Typed text becomes onQueryChanged, or onSearchOpened when the field is empty,
 * while keyboard submission and setKeyword become onSearchSubmitted. Hot tags, history, link
 * suggestions and results each get an adapter on their first call, which later calls reuse. Taps
 * on tags, history or links report onSuggestionSelected, and taps on results start playback.
 * release detaches listeners and adapters and empties the lists.
 */
package app.search.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.base.App;
import com.syrodor.mp3.player.musicfm.utils.MyLinearLayoutManager;
import com.syrodor.mp3.player.musicfm.view.flowLayout.FlowLayout;
import com.syrodor.mp3.player.musicfm.view.flowLayout.TagFlowLayout;

import app.adapter.BaseItemAdapter;
import app.adapter.DailyAdapter;
import app.adapter.HistoryItemListener;
import app.adapter.ItemClickListener;
import app.adapter.MusicItemListener;
import app.adapter.SearchHistoryAdapter;
import app.adapter.SearchLinkAdapter;
import app.image.ImageLoader;
import app.model.Promotion;
import app.player.PlayerManager;
import app.ui.flow.FlowTagAdapter;
import app.util.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchPanel {
    public TagFlowLayout hotTagLayout;
    public ImageView flowExpandView;
    public RecyclerView historyList;
    public RecyclerView resultList;
    public RecyclerView linkList;
    public EditText searchInput;
    public ImageView playTagView;
    public FrameLayout loadingLayout;
    public FrameLayout bufferingLayout;
    /**
     * Stays null until setCallback runs and becomes null again in release; every use checks for
     * null, so events raised without a listener are dropped.
     */
    public SearchListener callback = null;

    public BaseItemAdapter linkAdapter = null;
    public BaseItemAdapter resultAdapter = null;
    /**
     * Holds the current results; showResults refills this same list object, the result adapter is
     * created on it, and item clicks hand it to the player.
     */
    public ArrayList<Music> resultMusic = new ArrayList<>();
    public BaseItemAdapter historyAdapter = null;
    /**
     * setKeyword sets this false while it writes text into the field, so that write does not come
     * back as onQueryChanged; nothing else changes it.
     */
    public boolean textWatchEnabled = true;
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // While setKeyword is writing the field, the change is ignored entirely, and neither
            // callback fires.
            if (!textWatchEnabled) {
                return;
            }
            String text = editable.toString();
            if (text == null) {
                if (callback != null) {
                    callback.onSearchOpened();
                }
                return;
            }
            // Typing "ab" reports onQueryChanged("ab"); deleting back to "" falls through to
            // onSearchOpened below, so an emptied field reopens the default search view.
            if (text.length() > 0) {
                if (callback != null) {
                    callback.onQueryChanged(text);
                }
                return;
            }
            if (callback != null) {
                callback.onSearchOpened();
            }
        }
    };
    /**
     * Views of the promotion card, filled and shown by showCross.
     */
    public RelativeLayout crossLayout;
    public ImageView crossCoverView;
    public ImageView crossIconView;
    public TextView crossTitleView;
    public TextView crossSubtitleView;
    public TextView crossActionView;

    public void setCallback(SearchListener callback) {
        this.callback = callback;
    }

    /**
     * Must run before the other methods that touch views, because setupListeners dereferences
     * searchInput directly and fails if parent has no R.id.editText. Cancel, history delete, the
     * loading overlay and the play tag all share one listener, which has to tell them apart by
     * view.
     */
    public void bindViews(View parent, View.OnClickListener listener) {
        searchInput = (EditText) parent.findViewById(R.id.editText);
        playTagView = (ImageView) parent.findViewById(R.id.playTag);
        hotTagLayout = (TagFlowLayout) parent.findViewById(R.id.flowLayout);
        flowExpandView = (ImageView) parent.findViewById(R.id.flowExpand);
        historyList = (RecyclerView) parent.findViewById(R.id.historyRecyclerView);
        resultList = (RecyclerView) parent.findViewById(R.id.resultList);
        linkList = (RecyclerView) parent.findViewById(R.id.linkList);
        loadingLayout = (FrameLayout) parent.findViewById(R.id.layoutLoading);
        bufferingLayout = (FrameLayout) parent.findViewById(R.id.buffLoading);
        crossLayout = (RelativeLayout) parent.findViewById(R.id.crossLayout);
        crossCoverView = (ImageView) parent.findViewById(R.id.crossCover);
        crossIconView = (ImageView) parent.findViewById(R.id.crossIcon);
        crossTitleView = (TextView) parent.findViewById(R.id.crossTitle);
        crossSubtitleView = (TextView) parent.findViewById(R.id.crossSubtitle);
        crossActionView = (TextView) parent.findViewById(R.id.crossAction);
        parent.findViewById(R.id.cancel).setOnClickListener(listener);
        parent.findViewById(R.id.historyDelete).setOnClickListener(listener);
        loadingLayout.setOnClickListener(listener);
        playTagView.setOnClickListener(listener);
        setupListeners();
    }

    /**
     * Only the first call builds an adapter; it captures that call's tags for both rendering and
     * clicks. Later calls only notify a data change, so new contents appear only if the caller has
     * changed that same list object. A null list or an unbound layout does nothing.
     */
    public void setHotTags(final List<String> tags) {
        if (hotTagLayout != null && tags != null) {
            if (hotTagLayout.getAdapter() == null) {
                hotTagLayout.setAdapter(new FlowTagAdapter<String>(tags) {
                    @Override
                    public View getView(FlowLayout parent, int position, String item) {
                        TextView tagView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hot_label_item, parent, false);
                        tagView.setText(tags.get(position));
                        // The first two tags get the highlighted background; with tags [a, b, c],
                        // a and b are highlighted and c is not.
                        if (position < 2) {
                            tagView.setBackgroundResource(R.drawable.hot_label_selected);
                        } else {
                            tagView.setBackgroundResource(R.drawable.hot_label_unselected);
                        }
                        return tagView;
                    }
                });
                hotTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        if (callback != null) {
                            callback.onSuggestionSelected(tags.get(position));
                        }
                        return false;
                    }
                });
            } else {
                hotTagLayout.getAdapter().notifyDataChanged();
            }
        }
    }

    /**
     * Saves the key, then reads back the full stored history, so the list shown is whatever
     * storage returns after the add. The first call creates the adapter with its delete and click
     * handlers; later calls only replace its items. A NullPointerException, such as from an
     * unbound historyList, is printed and the history view stays as it was.
     */
    public void addSearchHistory(String key) {
        try {
            SearchHistory.addSearchHistory(App.getInstance(), key);
            final ArrayList<String> history = SearchHistory.getSearchHistory(App.getInstance());
            if (historyAdapter == null) {
                historyAdapter = new SearchHistoryAdapter(history, false);
                historyAdapter.setItemListener(new HistoryItemListener() {
                    @Override
                    public void onDeleteClick(int pos, String item) {
                        // Removes the entry from storage, then shows the stored history again
                        // (the adapter may hold a newer list than the one captured here).
                        SearchHistory.removeSearchHistory(App.getInstance(), item);
                        historyAdapter.setItems(SearchHistory.getSearchHistory(App.getInstance()));
                    }

                    @Override
                    public void onItemClick(int pos, String item) {
                        if (callback != null) {
                            callback.onSuggestionSelected(item);
                        }
                    }
                });
                MyLinearLayoutManager manager = new MyLinearLayoutManager(historyList.getContext());
                historyList.setLayoutManager(manager);
                historyList.setAdapter(historyAdapter);
            } else {
                historyAdapter.setItems(history);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same create-once, replace-items-later pattern as history, then makes the list
     * visible; taps report the chosen link text as a selected suggestion.
     */
    public void showLinkList(ArrayList<String> list) {
        try {
            if (linkAdapter == null) {
                linkAdapter = new SearchLinkAdapter(list, false);
                linkAdapter.setItemListener(new ItemClickListener<String>() {
                    @Override
                    public void onItemClick(int pos, String item) {
                        if (callback != null) {
                            callback.onSuggestionSelected(item);
                        }
                    }
                });
                MyLinearLayoutManager manager = new MyLinearLayoutManager(linkList.getContext());
                linkList.setLayoutManager(manager);
                linkList.setAdapter(linkAdapter);
            } else {
                linkAdapter.setItems(list);
            }
            // Only GONE is turned into VISIBLE; a list set to INVISIBLE by other code stays
            // hidden.
            if (linkList.getVisibility() == View.GONE) {
                linkList.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list returns at once, so the previous results stay on screen rather than
     * being cleared.
     */
    public void showResults(ArrayList<Music> list) {
        if (list == null) {
            return;
        }
        try {
            if (list.size() == 0) {
                return;
            }
            // The new items are copied into resultMusic before any adapter work. For example, a
            // first call with 3 songs creates the adapter on resultMusic; a second call with 5
            // songs puts those 5 into resultMusic and passes the caller's list to setItems. Both
            // then hold the same songs.
            if (resultMusic.size() > 0) {
                resultMusic.clear();
            }
            resultMusic.addAll(list);
            if (resultAdapter == null) {
                resultAdapter = new DailyAdapter(resultMusic, false);
                resultAdapter.setItemListener(new MusicItemListener() {
                    @Override
                    public void onMoreClick(int pos, Music item) {
                        if (callback != null) {
                            callback.onAddToPlaylist(item);
                        }
                    }

                    @Override
                    public void onItemClick(int pos, Music item) {
                        // The whole result list is queued first and the tapped position is chosen
                        // second, so pos indexes into resultMusic as it is now.
                        PlayerManager.getInstance().playList(resultMusic, false);
                        PlayerManager.getInstance().playIndex(pos);
                    }
                });
                MyLinearLayoutManager manager = new MyLinearLayoutManager(resultList.getContext());
                resultList.setLayoutManager(manager);
                resultList.setAdapter(resultAdapter);
            } else {
                resultAdapter.setItems(list);
            }
            if (resultList.getVisibility() == View.GONE) {
                resultList.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void hideResultList() {
        if (resultList != null) {
            resultList.setVisibility(View.GONE);
        }
    }

    public void hideLinkList() {
        if (linkList != null) {
            linkList.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the text goes through the watcher, which, with a listener set, reports
     * onSearchOpened as well as hiding both lists and the loading overlay.
     */
    public void reset() {
        hideLinkList();
        hideResultList();
        if (searchInput != null) {
            searchInput.setText("");
        }
        setLoadingVisible(false);
    }

    /**
     * Storage is wiped only if the history adapter exists, that is, after addSearchHistory has run
     * at least once; before that, this call leaves stored history untouched.
     */
    public void clearHistory() {
        try {
            if (historyAdapter != null) {
                SearchHistory.clearSearchHistory(App.getInstance());
                historyAdapter.setItems(null);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the tag animation first, then drops the callback so later view events report nothing,
     * then detaches the watcher, the keyboard handler and the adapters, and finally empties every
     * list. textWatcher is set to null here, so a later setupListeners would not reattach the
     * original watcher.
     */
    public void release() {
        try {
            if (playTagView.getAnimation() != null) {
                playTagView.getAnimation().cancel();
                playTagView.clearAnimation();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        callback = null;
        if (searchInput != null) {
            searchInput.clearFocus();
            searchInput.removeTextChangedListener(textWatcher);
            textWatcher = null;
            searchInput.setOnEditorActionListener(null);
        }
        if (historyList != null) {
            historyList.setAdapter(null);
        }
        if (resultList != null) {
            resultList.setAdapter(null);
        }
        if (linkList != null) {
            linkList.setAdapter(null);
        }
        if (hotTagLayout != null) {
            hotTagLayout.release();
        }
        if (resultMusic != null) {
            resultMusic.clear();
        }
        if (linkAdapter != null) {
            linkAdapter.clearItems();
        }
        if (resultAdapter != null) {
            resultAdapter.clearItems();
        }
        if (historyAdapter != null) {
            historyAdapter.clearItems();
        }
    }

    /**
     * The buffering overlay is never shown over a visible loading overlay; for example,
     * visible=true while loading is VISIBLE still leaves buffering GONE.
     */
    public void setBufferingVisible(boolean visible) {
        if (bufferingLayout != null) {
            if (!visible) {
                bufferingLayout.setVisibility(View.GONE);
            } else if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                bufferingLayout.setVisibility(View.GONE);
            } else {
                bufferingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * bindViews calls this once; calling it again adds a second watcher, and each edit would then
     * be reported twice.
     */
    public final void setupListeners() {
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView text, int action, KeyEvent key) {
                // Five keyboard actions all count as submit, and the field's current text is sent;
                // returning true consumes the action so the keyboard does not also act on it.
                if (action == EditorInfo.IME_ACTION_SEARCH ||
                        action == EditorInfo.IME_ACTION_DONE ||
                        action == EditorInfo.IME_ACTION_GO ||
                        action == EditorInfo.IME_ACTION_NEXT ||
                        action == EditorInfo.IME_ACTION_SEND) {
                    try {
                        if (callback != null) {
                            callback.onSearchSubmitted(searchInput.getText().toString());
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // 系统处理
                return false;
            }
        });
    }

    /**
     * The field is written only when a listener exists. In that case the keyword is submitted
     * first, and the watcher is silenced during setText, which notifies watchers synchronously, so
     * no onQueryChanged follows. The flag is turned back on whether or not a listener was set.
     */
    public void setKeyword(String key) {
        if (callback != null) {
            callback.onSearchSubmitted(key);
            if (searchInput != null) {
                textWatchEnabled = false;
                searchInput.setText(key);
            }
        }
        textWatchEnabled = true;
    }

    /**
     * Throws if promotion or any card view is null, and the caller must handle that. The card is
     * filled and made visible, then a tap opens promotion.url with ACTION_VIEW; a missing handler
     * for that URL is printed and ignored.
     */
    public void showCross(final Promotion promotion) throws Exception {
        // 封面
        ImageLoader.loadPlaceholder(App.getInstance(), promotion.body, crossCoverView);
        // Icon
        ImageLoader.loadPlaceholder(App.getInstance(), promotion.icon, crossIconView);
        // 标题、描述
        crossTitleView.setText(promotion.title);
        crossSubtitleView.setText(promotion.description);
        crossActionView.setText(promotion.action);
        if (crossLayout.getVisibility() == View.GONE) {
            crossLayout.setVisibility(View.VISIBLE);
        }

        crossLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(promotion.url));
                    crossLayout.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setLoadingVisible(boolean visible) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The selected state follows start. The rotation is loaded only when no animation is attached,
     * and otherwise the attached one is restarted. Stopping cancels it but leaves it attached, so
     * the next start reuses it. Stopping before any start meets a null animation, and the empty
     * catch swallows the exception, so nothing happens.
     */
    public void setTagAnimating(boolean start) {
        try {
            if (playTagView != null) {
                playTagView.setSelected(start);
                if (start) {
                    if (playTagView.getAnimation() == null) {
                        Animation animation = AnimationUtils.loadAnimation(playTagView.getContext(), R.anim.tag_rorate_anim);
                        // 要操作的动画
                        playTagView.startAnimation(animation);
                        playTagView.getAnimation().start();
                    } else {
                        playTagView.getAnimation().start();
                    }
                } else {
                    if (playTagView != null) {
                        playTagView.getAnimation().cancel();
                    }
                }
            }
        } catch (NullPointerException e) {

        }
    }
}
