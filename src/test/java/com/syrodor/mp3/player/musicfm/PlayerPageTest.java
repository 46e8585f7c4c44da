/*
 * Runs PlayerActivity, PrivacyActivity and LockActivity while a three-song list from the server is
 * playing. Setup pauses frames, creates BindService, hands m01 to m03 to PlayerManager with the
 * third song's lyrics URL cleared, and starts index 0; from then on only runFor moves the clock.
 * open builds an activity and stores it as screen, which tap, text and player all read, so any
 * reopen must go through it. Checks read PlayerManager, OfflineStore, PrefsUtil and
 * TrackChangeHub, whose state lasts across activity restarts within a test.
 */
package com.syrodor.mp3.player.musicfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.player.BindService;

import app.cache.OfflineStore;
import app.dialog.CollectSelectDialog;
import app.events.TrackChangeHub;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import support.AppTestBase;

/** The player page (J6, J6b), its privacy page (J7) and the lock-screen player (J10), with songs playing. */
public class PlayerPageTest extends AppTestBase {

    /**
     * The activity last built by open; every helper reads from it.
     */
    private Activity screen;

    /**
     * The cover rotates forever; a paused Choreographer keeps its frames from moving the clock, so
     * the clock is moved on by hand (runFor) for each frame the page needs.
     */
    @Before
    public void playSongs() {
        ShadowChoreographer.setPaused(true);
        Robolectric.buildService(BindService.class).create();
        idle();
        ArrayList<Music> list = serverSongs("m01", "m02", "m03");
        // An empty lyrics URL on m03 is what the end of the lyrics test uses to reach the
        // no-lyrics case.
        list.get(2).lrcUrl = "";
        PlayerManager.getInstance().playList(list, false);
        PlayerManager.getInstance().playIndex(0);
        runFor(100);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        screen = controller.get();
        runFor(20);
        return controller;
    }

    private PlayerActivity player() {
        return (PlayerActivity) screen;
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        runFor(20);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String state() {
        return PlayerManager.getInstance().getPlayState();
    }

    private static int iconRes(View view) {
        // Compares the resource the drawable was made from, since the mode button changes only its
        // image.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void controlsPlayPauseSkipAndSeekTheShownSong() {
        open(PlayerActivity.class);
        assertEquals("Title m01", text(R.id.title));
        assertEquals("Artist m01", text(R.id.subtitle));
        assertTrue(player().playStateButton.isSelected());
        // Downloads are not enabled in this test, so the download button is gone; the heart test
        // enables them first.
        assertEquals(View.GONE, player().downloadButton.getVisibility());

        tap(R.id.playState);
        assertEquals("_music_paused_", state());
        assertFalse(player().playStateButton.isSelected());
        tap(R.id.playState);
        assertEquals("_music_playing_", state());

        tap(R.id.next);
        assertEquals("Title m02", text(R.id.title));
        // The buffering layout shows right after the skip and is gone once 100 ms of clock has
        // passed.
        assertEquals(View.VISIBLE, player().buffLoadingLayout.getVisibility());
        runFor(100);
        assertEquals(View.GONE, player().buffLoadingLayout.getVisibility());
        tap(R.id.previous);
        // The title is checked only after 1100 ms of clock, much longer than the skip to m02
        // needed.
        runFor(1100);
        assertEquals("Title m01", text(R.id.title));

        SeekBar bar = player().progressSeekBar;
        bar.setProgress(3000);
        // Setting progress alone does not seek; the listener's stop-tracking call does, at 3000
        // ms.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Fixed-width mm:ss text sorts like time, so up to 15 steps of 100 ms run until it reads
        // 00:03 or later.
        for (int i = 0; i < 15 && text(R.id.currentProgress).compareTo("00:03") < 0; i++) {
            runFor(100);
        }
        assertTrue(text(R.id.currentProgress).compareTo("00:03") >= 0);
        assertEquals("00:05", text(R.id.totalLength));
    }

    @Test
    public void heartAddToCollectionAndDownloadStoreTheSong() {
        OfflineStore.getInstance().createCollectMenu(app, "Road");
        // The only menu created, so index 0 is Road.
        String road = OfflineStore.getInstance().getCollectMenus(app).get(0).id;
        AppState.getInstance().setDownloadEnabled(true);
        open(PlayerActivity.class);
        tap(R.id.heart);
        assertTrue(OfflineStore.getInstance().isCollected(app, "0000000000000000", "m01"));
        assertTrue(player().favoriteButton.isSelected());
        tap(R.id.heart);
        assertFalse(OfflineStore.getInstance().isCollected(app, "0000000000000000", "m01"));

        tap(R.id.addCollect);
        RecyclerView rows = ((CollectSelectDialog) ShadowDialog.getLatestDialog()).recyclerView;
        // The dialog's list makes row holders only on layout, so it is measured and laid out
        // before row 0 is fetched.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        // Row 0 is Road; clicking it adds the current song m01 to that menu.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        assertEquals("m01", OfflineStore.getInstance().getCollectMusics(app, road).get(0).id);

        tap(R.id.download);
        assertEquals(app.getString(R.string.add_download), ShadowToast.getTextOfLatestToast());
        assertTrue(OfflineStore.getInstance().isDownloaded(app, "m01"));
    }

    @Test
    public void playModeCyclesReachesThePlayerAndIsKeptForTheNextStart() {
        ActivityController<PlayerActivity> first = open(PlayerActivity.class);
        assertEquals(R.mipmap.ic_cycle, iconRes(player().playModeButton));
        tap(R.id.playMode);
        // Modes go cycle, single, random and back to cycle, and each tap writes the new mode under
        // _key_play_mode_ at once.
        assertEquals("_play_mode_single_", PrefsUtil.getString2(app, "_key_play_mode_", ""));
        assertEquals(R.mipmap.ic_single, iconRes(player().playModeButton));
        // In single mode 5200 ms runs past the 00:05 length, and the current song must still be
        // m01 instead of moving on.
        runFor(5200);
        assertEquals("m01", PlayerManager.getInstance().getCurrentMusic().id);
        tap(R.id.playMode);
        assertEquals("_play_mode_random_", PrefsUtil.getString2(app, "_key_play_mode_", ""));
        // Teardown and reopen show the random icon comes from the saved mode.
        first.pause().stop().destroy();

        open(PlayerActivity.class);
        assertEquals(R.mipmap.ic_random, iconRes(player().playModeButton));
        tap(R.id.playMode);
        assertEquals("_play_mode_cycle_", PrefsUtil.getString2(app, "_key_play_mode_", ""));
    }

    @Test
    public void thePlayingSongsLyricsAreFetchedOnceStoredAndShown() throws Exception {
        // A one-slot array lets the lambda count TrackChangeHub notifications, each taken as one
        // lyrics fetch.
        int[] downloads = {0};
        TrackChangeHub.getInstance().addListener((path, id) -> downloads[0]++);
        File file = new File(Environment.getExternalStorageDirectory(), "offline/lrc/m01.lrc");
        ActivityController<PlayerActivity> first = open(PlayerActivity.class);
        // Up to 500 rounds of 10 ms clock and 10 ms real sleep waiting for the first notification.
        for (int i = 0; i < 500 && downloads[0] == 0; i++) {
            runFor(10);
            Thread.sleep(10);
        }
        assertTrue(file.exists());
        assertFalse(player().lrcView.lines.isEmpty());
        // Tapping the container toggles between the lyrics view and the play view.
        tap(R.id.playerContainer);
        assertEquals(View.VISIBLE, player().lrcView.getVisibility());
        assertEquals(View.GONE, player().playView.getVisibility());
        tap(R.id.playerContainer);
        assertEquals(View.GONE, player().lrcView.getVisibility());
        first.pause().stop().destroy();

        open(PlayerActivity.class);
        runFor(500);
        // Still one notification after the reopen: the stored file is read instead of fetching
        // again, and its first line is Summer Rain.
        assertEquals(1, downloads[0]);
        assertEquals("Summer Rain", player().lrcView.lines.get(0));

        // m03 has no lyrics URL, so the view ends with no lines and shows the lrc_label text.
        PlayerManager.getInstance().playIndex(2);
        runFor(100);
        assertTrue(player().lrcView.lines.isEmpty());
        assertEquals(app.getString(R.string.lrc_label), player().lrcView.label);
    }

    @Test
    public void theMenusPrivacyRowOpensThePrivacyPage() {
        open(PlayerActivity.class);
        tap(R.id.overFlow);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutPrivacy).performClick();
        // The privacy row only starts the activity; it is opened separately to check its text.
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        open(PrivacyActivity.class);
        assertTrue(text(R.id.privacy).contains("Privacy Policy"));
    }

    @Test
    public void lockScreenShowsTheSongItsButtonsActAndAWideSwipeCloses() {
        open(LockActivity.class);
        assertEquals("Title m01", text(R.id.title));
        assertEquals("Artist m01", text(R.id.subtitle));
        tap(R.id.playState);
        assertEquals("_music_paused_", state());
        tap(R.id.next);
        assertEquals("Title m02", text(R.id.title));

        View window = screen.getWindow().getDecorView();
        // The close threshold is half the screen width: 10 px short and lifted, the window snaps
        // back to 0; 10 px past, it finishes during the move.
        int half = ((LockActivity) screen).screenWidth / 2;
        swipe(window, half - 10, MotionEvent.ACTION_UP);
        assertEquals(0f, window.getTranslationX(), 0f);
        assertFalse(screen.isFinishing());
        swipe(window, half + 10, MotionEvent.ACTION_MOVE);
        assertTrue(screen.isFinishing());
    }

    /**
     * All events share one time and y = 100; ACTION_UP is sent only when asked, so a swipe can end
     * without a lift.
     */
    private static void swipe(View view, float x, int lastAction) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 100, 0));
        if (lastAction == MotionEvent.ACTION_UP) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
        }
    }
}
