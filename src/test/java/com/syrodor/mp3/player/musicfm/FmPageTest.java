/*
 * Exercises the FM tab of MainActivity: loading the channel list, the song shown for a channel,
 * the play, next, heart and overflow controls, sharing, the play tag, and the failure paths with
 * the server down or an empty channel list. Frames are paused before each test, so the clock only
 * moves through runFor, and await alternates small clock steps with short real sleeps until a
 * condition holds, because server answers arrive on network threads. Results are read from the
 * shared PlayerManager, OfflineStore and AppState singletons and from the fragment's own views.
 */
package com.syrodor.mp3.player.musicfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.OfflineStore;
import app.fm.view.FmFragment;
import app.net.http.HttpClient;
import app.events.PlayerEventHub;
import app.player.PlayerManager;
import app.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import support.AppTestBase;

/** The FM page (J14-J17), its play tag (J5) and its share row (J12), from the main screen's FM tab. */
public class FmPageTest extends AppTestBase {

    /**
     * Taken from main.fmFragment after the tab click; its rootView receives taps and its fmView
     * holds the views the checks read.
     */
    private FmFragment fm;
    private ActivityController<MainActivity> controller;

    /**
     * The cover and tag rotate forever; a paused Choreographer keeps their frames from moving the
     * clock, so the clock is moved on by hand (runFor) for each frame the page needs.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Opens the main screen, lets it start its services, and taps the FM tab. */
    private void openFm(boolean loaded) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        startRequestedServices();
        main.bottomMenu.getChildAt(0).performClick();
        // With frames paused, the tab switch and the fragment's first frames only happen once the
        // clock is moved on.
        runFor(100);
        fm = (FmFragment) main.fmFragment;
        // A non-null trackList marks that channels have loaded; the failure tests pass false and
        // wait on the HTTP dispatcher instead.
        if (loaded) await(() -> fm.trackList != null);
    }

    /** Like waitFor, but moves the clock on in frame-sized steps (the page's frames need it). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms clock and 20 ms real sleep, about 10 s of real time, then one
        // last check so a timeout fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            runFor(10);
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private void tap(int id) {
        fm.rootView.findViewById(id).performClick();
        runFor(20);
    }

    private void tapRow(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        runFor(20);
    }

    private String title() {
        return fm.fmView.titleText.getText().toString();
    }

    private static View channel(RecyclerView list, int position) {
        // RecyclerView makes view holders only during layout, so the list is measured 1080 wide
        // and up to 1920 tall and laid out before the holder is fetched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.catalogItem);
    }

    private static String currentId() {
        return PlayerManager.getInstance().getCurrentMusic().id;
    }

    @Test
    public void channelsAreListedAndTheFirstChannelsFirstSongShows() throws Exception {
        openFm(true);
        RecyclerView channels = fm.fmView.catalogList;
        assertEquals(3, channels.getAdapter().getItemCount());
        assertEquals("Chill FM", ((TextView) channel(channels, 0)).getText().toString());
        assertEquals("Night FM", ((TextView) channel(channels, 1)).getText().toString());
        assertEquals("Summer Rain", title());
        assertEquals(View.GONE, fm.fmView.loadingLayout.getVisibility());
    }

    @Test
    public void withTheServerDownNoChannelsShowAndLoadingEnds() throws Exception {
        server.stop();
        // Points the musicfm.server property at the stopped server's URL, so every request of the
        // page fails.
        System.setProperty("musicfm.server", server.getBaseUrl());
        openFm(false);
        await(() -> HttpClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        runFor(20);
        // A null catalogAdapter shows the list was never filled; the loading layout must still end
        // up hidden.
        assertNull(fm.fmView.catalogAdapter);
        assertEquals("", title());
        assertEquals(View.GONE, fm.fmView.loadingLayout.getVisibility());
    }

    @Test
    public void withAnEmptyChannelListLoadingEnds() throws Exception {
        // Rewrites the served data so the fm array is empty and its old entries sit under another
        // key.
        serveData("\"fm\": [", "\"fm\": [], \"unused\": [");
        openFm(false);
        await(() -> HttpClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        runFor(20);
        assertNull(fm.fmView.catalogAdapter);
        assertEquals(View.GONE, fm.fmView.loadingLayout.getVisibility());
    }

    @Test
    public void aPlayerStatePostedAsThePageIsTornDownIsDropped() throws Exception {
        openFm(true);
        // The state change is sent from a separate thread that finishes before teardown, so
        // whatever it posts runs only after destroy, when fmView must already be null.
        Thread binder = new Thread(() -> PlayerEventHub.getInstance().notifyPlayStateChanged("_music_playing_"));
        binder.start();
        binder.join();
        controller.pause().stop().destroy();
        runFor(20);
        assertNull(fm.fmView);
    }

    @Test
    public void aTappedChannelsSongsPlayAndItsButtonsActOnlyThen() throws Exception {
        openFm(true);
        // Before any channel is tapped, next leaves PlayerManager with no current song.
        tap(R.id.fmNext);
        assertNull(PlayerManager.getInstance().getCurrentMusic());

        channel(fm.fmView.catalogList, 1).performClick();
        await(() -> title().equals("Midnight Drive"));
        // Tapping a channel only shows its first song; playback starts with the play-state button,
        // giving m02 for channel 1.
        tap(R.id.fmPlayState);
        runFor(100);
        assertEquals("m02", currentId());
        assertTrue(fm.fmView.playStateIcon.isSelected());

        // Next stays inside the tapped channel: after m02 comes m08, and the title follows.
        tap(R.id.fmNext);
        assertEquals("m08", currentId());
        assertEquals("Night Train", title());

        channel(fm.fmView.catalogList, 2).performClick();
        // Tapping channel 2 while playing switches the current song to m10 without another play
        // tap; the play-state button then pauses.
        await(() -> "m10".equals(currentId()));
        runFor(100);
        tap(R.id.fmPlayState);
        assertEquals("_music_paused_", PlayerManager.getInstance().getPlayState());
    }

    @Test
    public void heartAddsTheShownSongToFavouritesAndRemovesIt() throws Exception {
        openFm(true);
        // The heart acts on the shown song m01; a second tap removes it from the same collection.
        tap(R.id.fmHeart);
        assertTrue(OfflineStore.getInstance().isCollected(app, "0000000000000000", "m01"));
        assertTrue(fm.fmView.heartIcon.isSelected());
        tap(R.id.fmHeart);
        assertFalse(OfflineStore.getInstance().isCollected(app, "0000000000000000", "m01"));
    }

    @Test
    public void menuRefreshesAddsToCollectionAndDownloadsOnlyWhenEnabled() throws Exception {
        openFm(true);
        tap(R.id.fmOverFlow);
        // The download row is hidden while AppState has downloads disabled.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.layoutDownload).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        channel(fm.fmView.catalogList, 1).performClick();
        await(() -> title().equals("Midnight Drive"));
        tap(R.id.fmOverFlow);
        // Refresh brings the page back from Midnight Drive to Summer Rain.
        tapRow(R.id.layoutRefresh);
        await(() -> title().equals("Summer Rain"));

        tap(R.id.fmOverFlow);
        // Add-to-collection opens another dialog, whose loveCollect row stores the shown song.
        tapRow(R.id.layoutAddCollect);
        tapRow(R.id.loveCollect);
        assertTrue(OfflineStore.getInstance().isCollected(app, "0000000000000000", "m01"));

        // Enabling downloads only now makes the download row appear; its tap stores m01 and shows
        // the add_download toast.
        AppState.getInstance().setDownloadEnabled(true);
        tap(R.id.fmOverFlow);
        tapRow(R.id.layoutDownload);
        assertEquals(app.getString(R.string.add_download), ShadowToast.getTextOfLatestToast());
        assertTrue(OfflineStore.getInstance().isDownloaded(app, "m01"));
    }

    @Test
    public void shareSendsTheAppLink() throws Exception {
        openFm(true);
        tap(R.id.fmOverFlow);
        tapRow(R.id.layoutShare);
        // The share intent is started through the application context, so it is read from the
        // app's shadow rather than the activity's.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.syrodor.mp3.player.musicfm"));
    }

    @Test
    public void playTagOpensThePlayerOnlyWhileASongIsCurrent() throws Exception {
        openFm(true);
        // With no current song the tag starts nothing; once play-state has started a song it opens
        // PlayerActivity.
        tap(R.id.playTag);
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(R.id.fmPlayState);
        tap(R.id.playTag);
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
