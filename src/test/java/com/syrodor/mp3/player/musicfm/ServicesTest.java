/*
 * Drives the main screen's notification, its headset media-button receiver and the date-change
 * reset while the player is already playing three songs served by the in-process API server. The
 * setup only creates MainActivity so that it queues its service starts, builds those services by
 * hand and starts the list from its first song. Each test then acts the way Android would, through
 * notification views, MEDIA_BUTTON broadcasts or DATE_CHANGED. It reads the outcome back from
 * PlayerManager's singleton or the preferences. Every wait moves Robolectric's simulated
 * main-looper clock, so the checks do not depend on wall time.
 */
package com.syrodor.mp3.player.musicfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.utils.headset.HeadSet;

import app.player.PlayerManager;
import app.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import support.AppTestBase;

/**
 * What the main screen's services do while songs play: the notification (J8), headset buttons
 * (J9) and the daily reset of the counters (J11).
 */
public class ServicesTest extends AppTestBase {

    /** The main screen is created (it asks for its services), then songs play. */
    @Before
    public void openMainAndPlay() throws Exception {
        // Only onCreate runs here; the service starts it asks for stay queued on the shadow
        // application until startRequestedServices builds them.
        Robolectric.buildActivity(MainActivity.class).create();
        startRequestedServices();
        ArrayList<Music> list = serverSongs("m01", "m02", "m03");
        PlayerManager.getInstance().playList(list, false);
        // Index 0 is m01, which the notification test expects to see as the first title.
        PlayerManager.getInstance().playIndex(0);
        await("_music_playing_");
    }

    /** Moves the clock on in small steps until the player reaches the state (2 s at most). */
    private static void await(String state) {
        // The loop stops as soon as the state matches. After 100 rounds without a match, the
        // assertion below fails and reports the state actually reached.
        for (int i = 0; i < 100 && !state.equals(state()); i++) {
            runFor(20);
        }
        assertEquals(state, state());
    }

    private static String current() {
        return PlayerManager.getInstance().getCurrentMusic().id;
    }

    private static String state() {
        return PlayerManager.getInstance().getPlayState();
    }

    private View notificationView() {
        // Notification id 1 is looked up in the shadow NotificationManager. Null means nothing is
        // posted under that id, which the cancel check relies on.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The RemoteViews are inflated into a throwaway FrameLayout so their buttons can be
        // clicked as real views. Each call inflates afresh, so a view taken before an update still
        // shows the old text.
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    private void tapNotification(int id) {
        // Re-inflating first makes the click land on the current notification's button. The 20 ms
        // afterwards lets the resulting work run on the looper.
        notificationView().findViewById(id).performClick();
        runFor(20);
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsAct() {
        View shown = notificationView();
        assertEquals("Title m01", text(shown, R.id.title));
        assertEquals("Artist m01", text(shown, R.id.singer));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The notification's content intent must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // This click goes through the view inflated at the start of the test; the later taps each
        // use a freshly inflated one.
        shown.findViewById(R.id.playStatus).performClick();
        await("_music_paused_");
        tapNotification(R.id.playStatus);
        await("_music_playing_");
        tapNotification(R.id.playNext);
        await("_music_playing_");
        // After the next button the notification has to be reposted with the second song's title.
        assertEquals("Title m02", text(notificationView(), R.id.title));
        tapNotification(R.id.cancel);
        await("_music_stopped_");
        // Cancel both stops playback and removes notification 1, so the lookup gives null.
        assertNull(notificationView());
    }

    /** Each press as Android sends it: one broadcast for the key-down, one for the key-up. */
    private void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // setClass makes the broadcast explicit, so it reaches the HeadSet receiver
                // directly rather than depending on a manifest filter.
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, HeadSet.class)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
            }
            // The 100 ms gap keeps the presses of one call close together. The 1000 ms after the
            // loop lets the receiver act on the whole group before the caller checks. The test
            // below relies on one, two and three presses meaning different commands.
            runFor(100);
        }
        runFor(1000);
    }

    @Test
    public void headsetButtonsActOnlyWhenTheirSwitchIsOn() {
        // The headset switch is off by default, so a press leaves the song playing.
        press(KeyEvent.KEYCODE_HEADSETHOOK, 1);
        assertEquals("_music_playing_", state());

        PrefsUtil.putValue(app, "key_head_set", true);
        press(KeyEvent.KEYCODE_HEADSETHOOK, 1);
        await("_music_paused_");
        // Two presses move from m01 to m02.
        press(KeyEvent.KEYCODE_HEADSETHOOK, 2);
        assertEquals("m02", current());
        await("_music_playing_");
        // Three presses move from m02 back to m01.
        press(KeyEvent.KEYCODE_HEADSETHOOK, 3);
        assertEquals("m01", current());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 1);
        // Previous from the first song wraps to the last, m03. Next from m03 wraps to m01.
        assertEquals("m03", current());
        press(KeyEvent.KEYCODE_MEDIA_NEXT, 1);
        assertEquals("m01", current());
    }

    @Test
    public void aDateChangeResetsTheDailyCounters() {
        PrefsUtil.putValue(app, "_key_download_", 5);
        PrefsUtil.putValue(app, "_key_playlist_", 3);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        runFor(20);
        // The -1 default tells a counter reset to 0 apart from a key that was removed.
        assertEquals(0, PrefsUtil.getInt2(app, "_key_download_", -1));
        assertEquals(0, PrefsUtil.getInt2(app, "_key_playlist_", -1));
    }
}
