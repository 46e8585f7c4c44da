/*
 * Shows a player screen over the lock screen that mirrors the current track, progress and play
 * state, and lets the user skip tracks, toggle playback and seek. onStart first pulls a snapshot
 * from PlayerManager through syncPlaybackState and then registers with PlayerEventHub. The hub's
 * callbacks post their view updates with runOnUiThread, and onStop unregisters. The window is
 * shown over the keyguard and kept on. A rightward drag on the decor view slides and fades the
 * content and closes the screen once the drag passes half the screen width. The buttons and the
 * seek bar send their commands back to PlayerManager.
 */
package com.syrodor.mp3.player.musicfm;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.process.player.Music;

import app.player.PlayerManager;
import app.util.DisplayUtil;
import app.util.ShareUtil;
import app.events.PlayerEventHub;
import app.image.ImageLoader;

/**
 * 锁屏播放页面
 */

public class LockActivity extends AppCompatActivity implements View.OnClickListener, PlayerEventHub.PlayerListener, View.OnTouchListener {
    public TextView titleView, subtitleView;
    public ImageView coverView;
    public SeekBar progressBar;
    public TextView currentProgressView, totalLengthView;
    public ImageView playStateView;

    public Music music = null;
    /**
     * Replaced on every start by syncPlaybackState and by each onPlayStateChanged callback, so the
     * initial stopped value matters only before the first sync.
     */
    public String playState = "_music_stopped_";

    // Slide properties
    public float touchDownX = 0f;
    /**
     * Read once in onCreate; half of it, by integer division, is the drag distance that closes the
     * screen, e.g. 1080 gives 540 pixels.
     */
    public int screenWidth = 0;
    /**
     * Set once a drag crosses the threshold so that ACTION_UP or ACTION_CANCEL does not snap the
     * view back while the activity is closing.
     */
    public boolean dismissing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The comparison is strict, so API 26 itself takes the flag path; setShowWhenLocked and
        // setTurnScreenOn exist from API 27. The older path adds no turn-screen-on flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_lock);
        bindViews();
        screenWidth = DisplayUtil.getScreenWidth(this);
        // Listening on the decor view lets the drag move and fade the whole window content rather
        // than a single child.
        getWindow().getDecorView().setOnTouchListener(this);
    }

    @Override
    public void onDestroy() {
        if (progressBar != null) progressBar.setOnSeekBarChangeListener(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The snapshot is taken before registering so the screen is filled in before any callback
        // arrives; pairing addListener here with removeListener in onStop limits callbacks to the
        // time the screen is visible.
        syncPlaybackState();
        PlayerEventHub.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PlayerEventHub.getInstance().removeListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Only rightward movement is handled. Example: down at x=100, move to x=700 gives
                // offset 600 and alpha 1-600/1000 = 0.4, and on a 1080-wide screen 600 > 540
                // closes the screen.
                if (x > touchDownX) {
                    float offset = x - touchDownX;
                    v.setTranslationX(offset);
                    v.setAlpha(1 - offset / 1000);
                    if (offset > screenWidth / 2) {
                        dismissing = true;
                        onBackPressed();
                        // Applied right after onBackPressed so the closing screen slides out to
                        // the right, the same way it was dragged.
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        dismissing = false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!dismissing) {
                    v.setAlpha(1);
                    v.setTranslationX(0);
                }
                break;
        }
        // Returning false leaves every event unconsumed.
        return false;
    }

    @Override
    public void onMusicChanged(final Music music) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LockActivity.this.music = music;
                updateTrackInfo();
            }
        });
    }

    @Override
    public void onProgress(final int duration, final int currentPosition) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Duration and position go to the seek bar unchanged, so its progress is in
                    // the same units that onStopTrackingTouch passes to seek.
                    progressBar.setMax(duration);
                    progressBar.setProgress(currentPosition);
                    totalLengthView.setText(ShareUtil.formatDuration(duration));
                    currentProgressView.setText(ShareUtil.formatDuration(currentPosition));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPlayStateChanged(final String state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reported state replaces playState. A state other than the three handled
                // here (e.g. "_music_BUFF_") leaves the button's look unchanged, and taps on it do
                // nothing until another state arrives or syncPlaybackState runs.
                playState = state;
                updatePlayButton();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previous:
                PlayerManager.getInstance().previous();
                break;
            case R.id.playState:
                // Paused and stopped both resume with play; any other state string makes the tap
                // do nothing.
                if (playState.equals("_music_playing_")) {
                    PlayerManager.getInstance().pause();
                } else if (playState.equals("_music_paused_")) {
                    PlayerManager.getInstance().play();
                } else if (playState.equals("_music_stopped_")) {
                    PlayerManager.getInstance().play();
                }
                break;
            case R.id.next:
                PlayerManager.getInstance().next();
                break;
        }
    }

    public final void updateTrackInfo() {
        try {
            // With no current track the previous title, artist and cover stay on screen.
            if (music == null) return;
            titleView.setText(music.title);
            subtitleView.setText(music.artist);
            ImageLoader.load(this, music.cover, coverView);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void syncPlaybackState() {
        music = PlayerManager.getInstance().getCurrentMusic();
        playState = PlayerManager.getInstance().getPlayState();
        updateTrackInfo();
        updatePlayButton();
    }

    public final void updatePlayButton() {
        try {
            // Selected marks playing and unselected marks paused or stopped; other states keep the
            // last look.
            if (playState.equals("_music_playing_")) {
                playStateView.setSelected(true);
            } else if (playState.equals("_music_paused_") ||
                    playState.equals("_music_stopped_")) {
                playStateView.setSelected(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        coverView = (ImageView) findViewById(R.id.cover);
        progressBar = (SeekBar) findViewById(R.id.seekBar);
        currentProgressView = (TextView) findViewById(R.id.currentProgress);
        totalLengthView = (TextView) findViewById(R.id.totalLength);
        playStateView = (ImageView) findViewById(R.id.playState);

        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        playStateView.setOnClickListener(this);

        // Only onStopTrackingTouch acts, so a seek is sent once when the finger lifts, not on
        // every step of the drag.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    PlayerManager.getInstance().seek(seekBar.getProgress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
