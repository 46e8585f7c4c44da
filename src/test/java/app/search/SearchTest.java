/*
 * Drives the Search panel inside SearchFragment: typing, keyboard submit, hot tags, suggestions,
 * results, history and the promotion card. openSearchPage keeps the fragment's SearchPanel so
 * tests reach its views directly, and search() types a query, submits it and waits until the
 * loading view hides. rows() lays a list out at a fixed size so its row views exist before their
 * texts are read. Several checks wait until the HTTP client has no running calls and then idle the
 * main looper, so late responses have landed before asserting that something stayed hidden.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrodor.mp3.player.musicfm.MainActivity;
import com.syrodor.mp3.player.musicfm.R;

import app.cache.OfflineStore;
import app.net.http.HttpClient;
import app.player.PlayerManager;
import app.search.ui.SearchFragment;
import app.search.ui.SearchPanel;
import app.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.AppTestBase;

/** The Search page (page 3) as a user runs it, against the stand-in server's data. */
public class SearchTest extends AppTestBase {

    private MainActivity activity;
    private SearchPanel panel;

    /** Opens the app and taps the Search item of the bottom menu. */
    private void openSearchPage() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        startRequestedServices();
        // Child 3 of the bottom menu is the Search item.
        activity.bottomMenu.getChildAt(3).performClick();
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // If no SearchFragment is attached, panel stays null and its first use fails.
            if (f instanceof SearchFragment) panel = ((SearchFragment) f).searchPanel;
        }
    }

    /** Types the text and presses the keyboard's search key, then waits for the answer. */
    private void search(String text) throws Exception {
        panel.searchInput.setText(text);
        // onEditorAction with IME_ACTION_SEARCH runs the same handler as the keyboard's search
        // key.
        panel.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> panel.loadingLayout.getVisibility() == View.GONE);
    }

    /** Lays the list out as the screen would and returns the text of each row's view of that id. */
    private static List<String> rows(RecyclerView list, int textId) {
        // An exact 1080 by 4000 pixel layout binds the rows, so only rows that fit within 4000 px
        // are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // is only called after the list has had a layout.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void tappingAHotKeywordSearchesIt() throws Exception {
        openSearchPage();
        // Eight hot tags arrive from the server, and child 1 is "Rain".
        waitFor(() -> panel.hotTagLayout.getChildCount() == 8);
        assertEquals("Rain", ((TextView) panel.hotTagLayout.getChildAt(1)).getText().toString());
        panel.hotTagLayout.getChildAt(1).performClick();
        waitFor(() -> panel.resultList.getVisibility() == View.VISIBLE);
        assertEquals("Rain", panel.searchInput.getText().toString());
        assertEquals(Arrays.asList("Summer Rain", "Night Train", "Rainy Window", "Winter Rain"),
                rows(panel.resultList, R.id.title));
    }

    @Test
    public void typingShowsSuggestionsAfterAPauseAndClearingHidesThem() throws Exception {
        openSearchPage();
        panel.searchInput.setText("nig");
        // Suggestions are looked up only after a 300 ms pause in typing, so the main looper is
        // moved on that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> panel.linkList.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Midnight Drive", "Night Train", "Quiet Night"), rows(panel.linkList, R.id.item));
        panel.searchInput.setText("");
        // Clearing the text hides the suggestions at once, without any wait.
        assertEquals(View.GONE, panel.linkList.getVisibility());

        // Cleared within 300 ms of the last key: the queued lookup never shows its list.
        panel.searchInput.setText("am");
        panel.searchInput.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Waiting for no running HTTP calls and then idling lets any lookup that did start finish
        // before checking that the list stayed hidden.
        waitFor(() -> HttpClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        idle();
        assertEquals(View.GONE, panel.linkList.getVisibility());

        panel.searchInput.setText("nig");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> panel.linkList.getVisibility() == View.VISIBLE);
        // Row 1 of the suggestions for "nig" is "Night Train"; tapping it searches exactly that
        // title and hides the suggestions.
        row(panel.linkList, 1, R.id.item).performClick();
        waitFor(() -> panel.resultList.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, panel.linkList.getVisibility());
        assertEquals(Arrays.asList("Night Train"), rows(panel.resultList, R.id.title));

        // Submitted from the keyboard while suggestions show and within 300 ms of the last key:
        // the results show, with no suggestion list over them.
        panel.searchInput.setText("nig");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> panel.linkList.getVisibility() == View.VISIBLE);
        search("night");
        // A further 300 ms and a drained client give any pending lookup its chance to reopen the
        // suggestions before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> HttpClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        idle();
        assertEquals(View.VISIBLE, panel.resultList.getVisibility());
        assertEquals(View.GONE, panel.linkList.getVisibility());
    }

    @Test
    public void aSearchListsOnlyTheSongsHoldingTheKeywordAndPlaysFromTheTappedRow() throws Exception {
        openSearchPage();
        search("love");
        // Results keep the server's order, and searching "paper" replaces the earlier list rather
        // than adding to it.
        assertEquals(Arrays.asList("Love in Blue", "Love Letters", "First Love"), rows(panel.resultList, R.id.title));
        search("paper");
        assertEquals(Arrays.asList("Paper Hearts", "Love Letters", "Slow Dance", "Lost and Found", "Paper Planes",
                "Last Summer"), rows(panel.resultList, R.id.title));

        // Row 1 of the "paper" results is m07, and next then plays m14.
        row(panel.resultList, 1, R.id.rootView).performClick();
        waitFor(() -> PlayerManager.getInstance().getCurrentMusic() != null);
        assertEquals("m07", PlayerManager.getInstance().getCurrentMusic().id);
        PlayerManager.getInstance().next();
        waitFor(() -> "m14".equals(PlayerManager.getInstance().getCurrentMusic().id));

        row(panel.resultList, 0, R.id.overFlow).performClick();
        idle();
        // One tap on the sheet for row 0 adds m04 to favourites.
        ShadowDialog.getLatestDialog().findViewById(R.id.loveCollect).performClick();
        assertEquals("m04", OfflineStore.getInstance().getCollectMusics(app, "0000000000000000").get(0).id);
    }

    @Test
    public void anEmptyQueryIsIgnoredAndTheTestKeywordsSwitchDownloads() throws Exception {
        openSearchPage();
        // Submitting an empty input starts no search, so the loading view never shows.
        panel.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, panel.loadingLayout.getVisibility());

        search("_download_test_open_");
        // The open keyword switches the test download flag on; the close keyword clears it and
        // also the download_state preference set by hand just before.
        assertTrue(PrefsUtil.getBoolean2(app, "_download_test_", false));
        PrefsUtil.putValue(app, "download_state", Boolean.TRUE);
        search("_download_test_close_");
        assertFalse(PrefsUtil.getBoolean2(app, "_download_test_", true));
        assertFalse(PrefsUtil.getBoolean2(app, "download_state", true));
        // The test keywords still enter the history, newest first.
        assertEquals(Arrays.asList("_download_test_close_", "_download_test_open_"),
                rows(panel.historyList, R.id.history));
    }

    @Test
    public void historyKeepsTheNineNewestOnceEachAndDeletesOneOrAll() throws Exception {
        openSearchPage();
        // Ten searches push "one" out and keep nine; searching "six" again moves it to the front
        // instead of adding a second entry.
        for (String word : "one two three four five six seven eight nine ten".split(" ")) search(word);
        search("six");
        assertEquals(Arrays.asList("six", "ten", "nine", "eight", "seven", "five", "four", "three", "two"),
                rows(panel.historyList, R.id.history));

        // Deleting row 1 removes "ten" both from the list and from the stored history string.
        row(panel.historyList, 1, R.id.delete).performClick();
        assertEquals(Arrays.asList("six", "nine", "eight", "seven", "five", "four", "three", "two"),
                rows(panel.historyList, R.id.history));
        assertFalse(PrefsUtil.getString2(app, "_search_history_", "").contains("ten"));

        // Row 3 is "seven"; tapping it fills the input, searches, and moves it to the front.
        row(panel.historyList, 3, R.id.history).performClick();
        waitFor(() -> panel.loadingLayout.getVisibility() == View.GONE);
        assertEquals("seven", panel.searchInput.getText().toString());
        assertEquals("seven", rows(panel.historyList, R.id.history).get(0));

        activity.findViewById(R.id.historyDelete).performClick();
        assertEquals(0, rows(panel.historyList, R.id.history).size());
        // Clearing all removes the stored preference entirely, so the null default comes back.
        assertEquals(null, PrefsUtil.getString2(app, "_search_history_", null));
    }

    @Test
    public void thePromotionCardShowsWhenTheServerSwitchIsOn() throws Exception {
        openSearchPage();
        waitFor(() -> panel.crossLayout.getVisibility() == View.VISIBLE);
        // The card's title and link come from the server's data; tapping it opens the server's
        // root URL with ACTION_VIEW.
        assertEquals("Stand-in server", panel.crossTitleView.getText().toString());
        panel.crossLayout.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.getBaseUrl() + "/", intent.getDataString());
    }

    @Test
    public void thePromotionCardStaysHiddenWhenTheSwitchIsOff() throws Exception {
        // serveData swaps the switch in the served data from 1 to 0 before the app loads it.
        serveData("\"cross\": 1", "\"cross\": 0");
        openSearchPage();
        waitFor(() -> panel.hotTagLayout.getChildCount() == 8);
        // Waiting for the hot tags and then for no running calls makes sure the data has been
        // loaded, so the hidden card is not just one still waiting for its answer.
        waitFor(() -> HttpClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        idle();
        assertEquals(View.GONE, panel.crossLayout.getVisibility());
    }
}
