/*
 * Exercises PlayerManager once BindService has been created, checking the current song, the play
 * state and what PlayerEventHub reports. bindPlayer registers a listener that records every
 * changed song id and every state in order, so a test reads the last entry to see the latest
 * event. play() loads the three served songs a, b and c and starts one by index, and runFor
 * advances time so that songs end and the next one starts.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.LockActivity;
import com.syrodor.mp3.player.musicfm.player.BindService;

import app.events.PlayerEventHub;
import app.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import support.AppTestBase;

public class PlayerTest extends AppTestBase {

    private final List<String> changed = new ArrayList<>();
    private final List<String> states = new ArrayList<>();

    @Before
    public void bindPlayer() {
        // The service is only created, not bound; idling lets its setup finish before the listener
        // is added.
        Robolectric.buildService(BindService.class).create();
        idle();
        PlayerEventHub.getInstance().addListener(new PlayerEventHub.PlayerListener() {
            @Override
            public void onMusicChanged(Music music) {
                changed.add(music.id);
            }

            @Override
            public void onProgress(int duration, int position) {
            }

            @Override
            public void onPlayStateChanged(String state) {
                states.add(state);
            }
        });
    }

    private void play(int index) {
        // Songs a, b and c come from the test server; 100 ms of running after playIndex lets the
        // chosen song begin.
        PlayerManager.getInstance().playList(serverSongs("a", "b", "c"), false);
        PlayerManager.getInstance().playIndex(index);
        runFor(100);
    }

    private static String current() {
        return PlayerManager.getInstance().getCurrentMusic().id;
    }

    @Test
    public void playingFromAnIndexPlaysThatSongAndTellsTheListeners() {
        play(1);
        assertEquals("b", current());
        assertEquals("b", changed.get(changed.size() - 1));
        assertEquals("_music_playing_", PlayerManager.getInstance().getPlayState());
        assertEquals("_music_playing_", states.get(states.size() - 1));
    }

    @Test
    public void nextAndPreviousMoveOneSongAndWrapInCycleMode() {
        play(0);
        PlayerManager.getInstance().next();
        idle();
        assertEquals("b", current());
        // From b, the first previous reaches a and the second wraps round to the last song, c.
        PlayerManager.getInstance().previous();
        PlayerManager.getInstance().previous();
        idle();
        assertEquals("c", current());
        // 6000 ms is long enough for a served song to end; from c the cycle wraps to a.
        runFor(6000);
        assertEquals("a", current());

        // An empty list handed over while a song plays: at the song's end the player stops.
        PlayerManager.getInstance().playList(new ArrayList<>(), false);
        // The same 6000 ms span lets the song still playing reach its end.
        runFor(6000);
        assertEquals("_music_stopped_", PlayerManager.getInstance().getPlayState());
    }

    @Test
    public void singleModeRepeatsTheSongAtItsEnd() {
        // setSource takes the play mode here; in single mode the end of b restarts b instead of
        // moving on.
        PlayerManager.getInstance().setSource("_play_mode_single_");
        play(1);
        runFor(6000);
        assertEquals("b", current());
        assertEquals("_music_playing_", PlayerManager.getInstance().getPlayState());
    }

    @Test
    public void pauseAndPlaySwitchTheState() {
        play(0);
        PlayerManager.getInstance().pause();
        idle();
        assertEquals("_music_paused_", PlayerManager.getInstance().getPlayState());
        PlayerManager.getInstance().play();
        idle();
        assertEquals("_music_playing_", PlayerManager.getInstance().getPlayState());
    }

    @Test
    public void notificationNextButtonSkips() {
        play(0);
        // The broadcast carries the action the notification's next button sends.
        app.sendBroadcast(new Intent("com.android.musicfm.process.player.next"));
        idle();
        assertEquals("b", current());
    }

    @Test
    public void lockScreenOpensOnScreenOffOnlyWhileASongPlaysAndTheSwitchIsOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // getNextStartedActivity consumes each recorded start, so every assertNull checks only the
        // starts made since the previous check.
        assertNull(shadowOf(app).getNextStartedActivity());

        play(0);
        // With a song playing and the switch not yet turned off, screen-off opens LockActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(LockActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Song a is still playing, so only the switch keeps the lock screen closed from here on.
        PrefsUtil.putValue(app, "key_lock_screen", false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
