/*
 * Drives MainActivity's Discovery page and the screens its sections open, under Robolectric and
 * against the HTTP server AppTestBase provides. It checks what each list shows, what a tap plays
 * through PlayerManager, and what the song sheet does. The helpers chain together. openDiscovery
 * builds the main screen and waits for its sections. opened turns the last started intent into the
 * next activity. songScreen checks a song list screen and ends in songSheet, which uses sheet to
 * tap one row of the "more" dialog. The main field is set by openDiscovery and read afterwards, so
 * each test that uses it calls openDiscovery first.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.syrodor.mp3.player.musicfm.ArtistContentsActivity;
import com.syrodor.mp3.player.musicfm.ArtistItemActivity;
import com.syrodor.mp3.player.musicfm.DailyMusicActivity;
import com.syrodor.mp3.player.musicfm.MainActivity;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.RankContentsActivity;
import com.syrodor.mp3.player.musicfm.RankItemActivity;
import com.syrodor.mp3.player.musicfm.RecommendActivity;
import com.syrodor.mp3.player.musicfm.SongsetContentsActivity;
import com.syrodor.mp3.player.musicfm.SongsetItemActivity;
import com.syrodor.mp3.player.musicfm.fragment.discovery.item.DiscoveryItemArtist;
import com.syrodor.mp3.player.musicfm.fragment.discovery.item.DiscoveryItemDaily;
import com.syrodor.mp3.player.musicfm.fragment.discovery.item.DiscoveryItemRanking;
import com.syrodor.mp3.player.musicfm.fragment.discovery.item.DiscoveryItemSongList;

import app.cache.OfflineStore;
import app.dialog.NoNetworkDialog;
import app.net.http.HttpClient;
import app.player.PlayerManager;
import app.util.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import support.AppTestBase;

/** The Discovery page (page 1 of the main screen) and the screens it opens, as a user runs them. */
public class DiscoveryTest extends AppTestBase {

    /**
     * Set by openDiscovery. It stays null in a test that never calls that method.
     */
    private MainActivity main;

    /** Opens the main screen and waits until the Discovery page shows its sections. */
    private LinearLayout openDiscovery(int sections) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        startRequestedServices();
        LinearLayout container = main.findViewById(R.id.disContainer);
        // Waits for an exact count of sections. With 0 the condition can already hold before any
        // answer has arrived.
        waitFor(() -> container.getChildCount() == sections);
        return container;
    }

    /** Lays the list out and returns the row at the position. */
    private static RecyclerView list(View section) {
        return section.findViewById(R.id.recyclerView);
    }

    /** Builds the screen the last tap started, as Android would. */
    private <T extends Activity> T opened(Activity from, Class<T> type) {
        // The class name is asserted before building, so a tap that starts the wrong screen fails
        // here rather than later.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String playing() throws Exception {
        // Polls until some song is current, then reads its title.
        waitFor(() -> PlayerManager.getInstance().getCurrentMusic() != null);
        return PlayerManager.getInstance().getCurrentMusic().title;
    }

    /** Taps the row's "more" and then the sheet's row with the id; returns the dialog shown last. */
    private static Dialog sheet(RecyclerView list, int position, int rowId) {
        // The first tap shows the sheet dialog and the second taps a row inside it. The dialog
        // returned is whichever showed last, which can be a follow-up dialog opened by that row.
        row(list, position).findViewById(R.id.overFlow).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(rowId).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The row's song sheet: add to favourites, share the app, download (a row only while enabled). */
    private void songSheet(RecyclerView list, int position, String id) {
        // Downloads are switched off first so the sheet can be checked to hide its download row.
        // They are switched back on before the download row is tapped.
        AppState.getInstance().setDownloadEnabled(false);
        row(list, position).findViewById(R.id.overFlow).performClick();
        idle();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.layoutDownload).getVisibility());
        // The add-to-collection row opens a further dialog, and its loveCollect entry is tapped to
        // store the song.
        sheet(list, position, R.id.layoutAddCollect).findViewById(R.id.loveCollect).performClick();
        assertTrue(OfflineStore.getInstance().isCollected(app, "0000000000000000", id));
        sheet(list, position, R.id.layoutShare);
        // The share intent is read from the application's queue of started activities, not from
        // the screen's.
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        AppState.getInstance().setDownloadEnabled(true);
        sheet(list, position, R.id.layoutDownload);
        // A tap on the download row must both record the download in the store and show the
        // add_download toast.
        assertTrue(OfflineStore.getInstance().isDownloaded(app, id));
        assertEquals(app.getString(R.string.add_download), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A song list screen: its title and the server's first page; a tapped row plays the list from
     * it, "play all" from the first; the song sheet. songs: the first two titles, then the first id.
     */
    private void songScreen(Activity screen, String title, String... songs) throws Exception {
        assertEquals(title, ((TextView) screen.findViewById(R.id.title)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list fills only after the server's answer, so the test waits for an adapter that has
        // items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(songs[0], text(row(list, 0), R.id.title));
        row(list, 1).performClick();
        // A tapped row plays from that row, so tapping row 1 must make songs[1] current.
        assertEquals(songs[1], playing());
        ArrayList<View> playAll = new ArrayList<>();
        // The "Play all" control is found by its visible text, and the first match is used.
        screen.getWindow().getDecorView().findViewsWithText(playAll, "Play all", View.FIND_VIEWS_WITH_TEXT);
        playAll.get(0).performClick();
        // The test waits on the title rather than calling playing(). A song is already current
        // from the row tap, and playing() only waits for a current song to exist.
        waitFor(() -> songs[0].equals(PlayerManager.getInstance().getCurrentMusic().title));
        // songs[2] is the id of the song in row 0.
        songSheet(list, 0, songs[2]);
    }

    @Test
    public void discoveryShowsTheServersSectionsInOrder() throws Exception {
        LinearLayout container = openDiscovery(4);
        assertTrue(container.getChildAt(0) instanceof DiscoveryItemDaily);
        assertTrue(container.getChildAt(1) instanceof DiscoveryItemRanking);
        assertTrue(container.getChildAt(2) instanceof DiscoveryItemArtist);
        assertTrue(container.getChildAt(3) instanceof DiscoveryItemSongList);
        // The expected item counts for the daily, ranking, artist and song-list sections, in that
        // order.
        int[] rows = {4, 6, 4, 6};
        String[] first = {"Golden Hour", "Top 25", "Nova Lane", "Chill"};
        for (int i = 0; i < 4; i++) {
            RecyclerView list = list(container.getChildAt(i));
            assertEquals(rows[i], list.getAdapter().getItemCount());
            assertEquals(first[i], text(row(list, 0), R.id.title));
        }
        assertEquals("Mira Sol", text(row(list(container.getChildAt(0)), 0), R.id.subtitle));
    }

    @Test
    public void aGarbledBodyShowsTheNoNetworkDialog() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbled.createContext("/", exchange -> {
            // Every path is answered with 404 and no body, since -1 means no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        garbled.start();
        // The musicfm.server property is pointed at this server for the duration of the test. The
        // finally block resets it to the base server's URL so later tests reach that server again.
        System.setProperty("musicfm.server", "http://127.0.0.1:" + garbled.getAddress().getPort());
        try {
            // Zero sections are expected, so openDiscovery can return without waiting for an
            // answer.
            openDiscovery(0);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoNetworkDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The positive button must close the dialog, and the page must still have added no
            // sections.
            ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, ((ViewGroup) main.findViewById(R.id.disContainer)).getChildCount());
        } finally {
            garbled.stop(0);
            System.setProperty("musicfm.server", server.getBaseUrl());
        }
    }

    @Test
    public void anAnswerLandingAfterTheScreenClosesIsDropped() throws Exception {
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        LinearLayout container = screen.get().findViewById(R.id.disContainer);
        waitFor(() -> container.getChildCount() == 4);
        // The page asks again, and its answer lands while the screen closes.
        ((DiscoveryFragment) screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof DiscoveryFragment).findFirst().get()).loadData2();
        // Spins until the OkHttp dispatcher reports no running calls, meaning the second answer
        // has come back. Only then is the screen closed, so the answer arrives before the close
        // rather than after the check.
        while (HttpClient.getInstance().getClient().dispatcher().runningCallsCount() > 0) {
            Thread.sleep(20);
        }
        screen.pause().stop().destroy();
        // Runs whatever the answer posted to the main thread, now that the screen is destroyed.
        idle();
        // The four sections are gone, and the late answer added none back.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void hotAndLatestListsPageOnScrollPlayAndOfferTheSongSheet() throws Exception {
        openDiscovery(4);
        main.findViewById(R.id.hotCover).performClick();
        RecommendActivity hot = opened(main, RecommendActivity.class);
        RecyclerView list = hot.findViewById(R.id.recyclerView);
        // The first page holds 20 rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        for (int i = 0; i < 2; i++) {
            // row is called for its effect on the list before the scroll; its return value is
            // unused.
            row(list, 0);
            // A scroll far past the end reaches the bottom of the list, which asks for the next
            // page.
            list.scrollBy(0, 100000);
            waitFor(() -> hot.loadProgressBar.getVisibility() == View.GONE);
            // The first pass goes from 20 to 20 + 7 = 27 rows. The second pass asks again but the
            // count stays 27, while currentPage ends at 3 after the two requests.
            assertEquals(27, list.getAdapter().getItemCount());
        }
        assertEquals(3, hot.currentPage);
        assertEquals("Echo Harbor", text(row(list, 0), R.id.subtitle));
        songScreen(hot, app.getString(R.string.hot), "Harbor Lights", "Summer Rain", "m05");
        // The latest list is opened from the same main screen, which is still alive.
        main.findViewById(R.id.latestCover).performClick();
        RecommendActivity latest = opened(main, RecommendActivity.class);
        assertEquals(app.getString(R.string.latest), ((TextView) latest.findViewById(R.id.title)).getText().toString());
        RecyclerView latestList = latest.findViewById(R.id.recyclerView);
        // Only the adapter's existence is awaited before row 0 is read.
        waitFor(() -> latestList.getAdapter() != null);
        assertEquals("Interlude", text(row(latestList, 0), R.id.title));
    }

    @Test
    public void dailySongsPlayAndFindMoreListsThemAll() throws Exception {
        View daily = openDiscovery(4).getChildAt(0);
        RecyclerView list = list(daily);
        row(list, 2).performClick();
        assertEquals("Lune d'été", playing());
        songSheet(list, 1, "m11");
        daily.findViewById(R.id.findMore).performClick();
        DailyMusicActivity more = opened(main, DailyMusicActivity.class);
        RecyclerView all = more.findViewById(R.id.recyclerView);
        // Read without waiting, so the list must already be filled when setup returns.
        assertEquals(6, all.getAdapter().getItemCount());
        row(all, 5).performClick();
        // Waits on the title because a song is already current from the earlier tap, so playing()
        // would return too early.
        waitFor(() -> "Sunflower Fields".equals(PlayerManager.getInstance().getCurrentMusic().title));
        songSheet(all, 4, "m02");
    }

    @Test
    public void aRankingOpensItsSongsAndFindMoreListsEveryRanking() throws Exception {
        View rankings = openDiscovery(4).getChildAt(1);
        row(list(rankings), 1).performClick();
        songScreen(opened(main, RankItemActivity.class), "Rising", "Firefly", "Last Summer", "m24");
        rankings.findViewById(R.id.findMore).performClick();
        // A rotation recreates the screen, which still lists every ranking.
        RankContentsActivity all = Robolectric.buildActivity(RankContentsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        RecyclerView list = all.findViewById(R.id.recyclerView);
        assertEquals(7, list.getAdapter().getItemCount());
        // Row 6 is the last of the 7 rankings.
        row(list, 6).performClick();
        songScreen(opened(all, RankItemActivity.class), "Evergreen", "Harbor Lights", "Sunflower Fields", "m05");
    }

    @Test
    public void anArtistOpensTheirSongsAndFindMoreListsEveryArtist() throws Exception {
        View artists = openDiscovery(4).getChildAt(2);
        row(list(artists), 1).performClick();
        songScreen(opened(main, ArtistItemActivity.class), "The Paper Boats", "Paper Hearts", "Love Letters", "m04");
        artists.findViewById(R.id.findMore).performClick();
        ArtistContentsActivity all = opened(main, ArtistContentsActivity.class);
        RecyclerView list = all.findViewById(R.id.recyclerView);
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 4 is the last of the 5 artists.
        row(list, 4).performClick();
        songScreen(opened(all, ArtistItemActivity.class), "Élodie Marchand", "Café du Matin", "Lune d'été", "m10");
    }

    @Test
    public void aSongSetOpensItsSongsAndFindMoreListsEverySet() throws Exception {
        View sets = openDiscovery(4).getChildAt(3);
        row(list(sets), 2).performClick();
        songScreen(opened(main, SongsetItemActivity.class), "Focus", "Blue Horizon", "Northern Stars", "m11");
        sets.findViewById(R.id.findMore).performClick();
        SongsetContentsActivity all = opened(main, SongsetContentsActivity.class);
        RecyclerView list = all.findViewById(R.id.recyclerView);
        assertEquals(7, list.getAdapter().getItemCount());
        // Row 6 is the last of the 7 song sets.
        row(list, 6).performClick();
        songScreen(opened(all, SongsetItemActivity.class), "All Songs", "Summer Rain", "Midnight Drive", "m01");
    }
}
