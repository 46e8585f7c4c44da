/*
 * Bound service that owns one MediaPlayer and a playlist, and reports song changes, state strings
 * and progress to remote callbacks. Binder methods run on binder threads, so every call that
 * changes the list, the index or the player is posted to the main-looper handler, which serialises
 * them with the MediaPlayer listeners. start resets the player, broadcasts the song, sets the
 * buffering state and prepares asynchronously. onPrepared then starts playback and the
 * once-a-second progress loop. On completion the song is replayed or move picks the next index by
 * mode.
 */
package com.android.process.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The player of the ":play" process. Binder calls that touch the list or the MediaPlayer are posted
 * to the main looper, where the MediaPlayer and its listeners live; the getters answer from fields.
 */
public class PlayService extends Service {

    private static final String MODE_SINGLE = "_play_mode_single_";
    private static final String MODE_RANDOM = "_play_mode_random_";

    /**
     * State strings sent to callbacks through onMessage and returned by getPlayState.
     */
    private static final String STATE_PLAYING = "_music_playing_";
    private static final String STATE_PAUSED = "_music_paused_";
    private static final String STATE_STOPPED = "_music_stopped_";
    private static final String STATE_BUFF = "_music_BUFF_";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RemoteCallbackList<IPlayerStateCallback> callbacks = new RemoteCallbackList<>();
    private final Random random = new Random();

    private MediaPlayer mediaPlayer;
    // true from onPrepared until the player is reset
    private boolean prepared = false;
    private final List<Music> list = new ArrayList<>();
    /**
     * -1 means no song chosen yet; play from the stopped state passes it to start, which ignores
     * it.
     */
    private int index = -1;

    /**
     * Set by setSource; any value other than the single and random constants makes playback step
     * through the list in order.
     */
    private volatile String mode = "_play_mode_cycle_";
    /**
     * Written at once on the binder thread, while the list itself is replaced later on the
     * handler.
     */
    private volatile boolean fmList = false;
    /**
     * Read by getCurrentMusic from binder threads, hence volatile; written only in start and when
     * setPlaylist receives null.
     */
    private volatile Music current = null;
    private volatile String state = STATE_STOPPED;

    /**
     * Reschedules itself every 1000 ms while the player is prepared and playing. Once either is
     * false it stops, and it must be posted again, as onPrepared, play and the single-mode
     * completion do.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer.isPlaying()) {
                int duration = mediaPlayer.getDuration();
                int position = mediaPlayer.getCurrentPosition();
                // beginBroadcast and finishBroadcast must be paired and cannot nest; every
                // broadcast here runs on the main looper, one after another.
                int n = callbacks.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        // A RemoteException means that callback's process is gone; the remaining
                        // callbacks still get the update.
                        callbacks.getBroadcastItem(i).onProgressChanged(duration, position);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                callbacks.finishBroadcast();
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final IPlayer.Stub binder = new IPlayer.Stub() {

        @Override
        public void setSource(String mode) {
            // Stored at once without posting; the new mode takes effect at the next move or
            // completion.
            PlayService.this.mode = mode;
        }

        @Override
        public void setPlaylist(final List<Music> list, boolean fmList) {
            PlayService.this.fmList = fmList;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PlayService.this.list.clear();
                    if (list == null) {
                        index = -1;
                        current = null;
                        stopPlayback();
                    } else {
                        PlayService.this.list.addAll(list);
                    }
                }
            });
        }

        @Override
        public void playIndex(final int index) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // start ignores an index outside the list, so an out-of-range request changes
                    // nothing.
                    start(index);
                }
            });
        }

        @Override
        public void seekTo(final int position) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A seek that arrives before onPrepared is dropped, not queued.
                    if (prepared) {
                        mediaPlayer.seekTo(position);
                    }
                }
            });
        }

        @Override
        public void next() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    move(1);
                }
            });
        }

        @Override
        public void previous() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    move(-1);
                }
            });
        }

        @Override
        public void play() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Resumes only a paused, prepared player; from the stopped state it restarts
                    // the song at index, and while buffering or playing the call does nothing.
                    if (prepared && STATE_PAUSED.equals(state)) {
                        mediaPlayer.start();
                        setState(STATE_PLAYING);
                        // Restarts the progress loop that pause removed.
                        handler.post(progress);
                    } else if (STATE_STOPPED.equals(state)) {
                        start(index);
                    }
                }
            });
        }

        @Override
        public void pause() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a prepared player that is playing is paused, so a pause sent while
                    // buffering leaves preparation running, and playback still starts when it
                    // completes.
                    if (prepared && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        handler.removeCallbacks(progress);
                        setState(STATE_PAUSED);
                    }
                }
            });
        }

        @Override
        public void stop() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopPlayback();
                }
            });
        }

        // The getters answer directly on the binder thread from volatile fields, without waiting
        // for posted work, so a value may lag behind a call that was just posted.
        @Override
        public boolean isFmList() {
            return fmList;
        }

        @Override
        public Music getCurrentMusic() {
            return current;
        }

        @Override
        public String getPlayState() {
            return state;
        }

        @Override
        public void registerCallback(IPlayerStateCallback callback) {
            // Null callbacks are ignored; RemoteCallbackList also drops a callback by itself when
            // its process dies.
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(IPlayerStateCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        // The player was created on the main thread, so these listeners run on the main looper
        // alongside the posted binder work.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepared becomes true only here, so seek, pause and resume are ignored until
                // this runs.
                prepared = true;
                mp.start();
                setState(STATE_PLAYING);
                handler.post(progress);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progress);
                // Single mode loops the song; any other mode advances through move, where random
                // mode picks any index and the rest take the next one, wrapping at the end.
                if (MODE_SINGLE.equals(mode)) {
                    // start() from the completed state plays the song again from its beginning
                    mp.start();
                    handler.post(progress);
                } else {
                    move(1);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The player stays in its error state with prepared false until the next start or
                // stopPlayback resets it.
                prepared = false;
                handler.removeCallbacks(progress);
                setState(STATE_STOPPED);
                // handled: no onCompletion follows
                return true;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Clears queued binder work and the progress loop first, so none of it runs after the
        // player is released and set to null.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
        // kill unregisters every callback, so no later broadcast reaches them.
        callbacks.kill();
        super.onDestroy();
    }

    /**
     * Moves by step (1 or -1) through the list, wrapping around; random mode picks any index.
     * An empty list stops playback.
     */
    private void move(int step) {
        int size = list.size();
        if (size == 0) {
            stopPlayback();
            return;
        }
        if (MODE_RANDOM.equals(mode)) {
            // Random mode may pick the current song again.
            start(random.nextInt(size));
        } else {
            // Adding size before the second modulo keeps the result non-negative: with size 5,
            // index 0 and step -1 give ((-1 % 5) + 5) % 5 = 4, index 4 with step 1 gives 0, and
            // index -1 with step 1 gives 0, the first song.
            start(((index + step) % size + size) % size);
        }
    }

    /**
     * Starts song i of the list: tells the callbacks, then prepares it asynchronously; onPrepared
     * starts playback. An index outside the list does nothing.
     */
    private void start(int i) {
        if (i < 0 || i >= list.size()) {
            return;
        }
        // index and current change before preparation, so getCurrentMusic already reports the new
        // song while it buffers.
        index = i;
        current = list.get(i);
        // onPrepared posts a new progress tick, so the queued one must be removed here; otherwise
        // two loops would run and callbacks would get progress twice a second.
        handler.removeCallbacks(progress);
        prepared = false;
        mediaPlayer.reset();

        // Callbacks learn of the new song before its state changes to buffering.
        int n = callbacks.beginBroadcast();
        for (int k = 0; k < n; k++) {
            try {
                callbacks.getBroadcastItem(k).onMusicChanged(current);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();

        setState(STATE_BUFF);
        try {
            // If setDataSource cannot use the url, the catch below leaves the player reset and
            // stopped, with index and current still on this song.
            mediaPlayer.setDataSource(current.url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // a missing or unreadable url: nothing to play
            e.printStackTrace();
            mediaPlayer.reset();
            setState(STATE_STOPPED);
        }
    }

    /**
     * Resets rather than stops the MediaPlayer, so the next start must set a fresh data source.
     * index and current are kept, which lets play restart the same song.
     */
    private void stopPlayback() {
        handler.removeCallbacks(progress);
        prepared = false;
        mediaPlayer.reset();
        setState(STATE_STOPPED);
    }

    /**
     * Stores the state and tells every callback through onMessage.
     */
    private void setState(String state) {
        // Written before the broadcast, so a callback that calls getPlayState sees the new value.
        this.state = state;
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).onMessage(state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }
}
