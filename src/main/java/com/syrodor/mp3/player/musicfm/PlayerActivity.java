/*
 * Drives the full-screen player: it shows the current track's title, artist, round cover, progress
 * and lyrics, and turns taps into calls on the shared PlayerManager and OfflineStore. onStart
 * first pulls a snapshot of the current track and play state through loadPlayerState, then
 * subscribes to TrackChangeHub and PlayerEventHub; onStop unsubscribes and stops the cover spin.
 * The hub callbacks for track, progress and state changes post their work with runOnUiThread. The
 * fields music and playStateValue hold the shared state that most view updates read instead of
 * asking the player again. Lyrics come from a local cache file when one exists; otherwise a
 * download is queued and its result arrives through onLrcReady.
 */
package com.syrodor.mp3.player.musicfm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.base.App;
import com.syrodor.mp3.player.musicfm.base.BaseActivity;
import com.syrodor.mp3.player.musicfm.view.lrc.LrcView;

import app.cache.OfflineStore;
import app.dialog.CollectSelectDialog;
import app.dialog.CreateCollectDialog;
import app.dialog.OverflowDialog;
import app.download.lyric.LrcDownloader;
import app.download.lyric.LrcTask;
import app.model.Album;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.DownloadHelper;
import app.util.PrefsUtil;
import app.util.ShareUtil;
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;
import app.events.TrackChangeHub;
import app.image.ImageLoader;

import java.io.File;
import java.util.Random;

/**
 * Implements the click listener and both hub listener interfaces, so one instance handles its own
 * taps as well as the player's and the track hub's callbacks.
 */
public class PlayerActivity extends BaseActivity
        implements View.OnClickListener,
        PlayerEventHub.PlayerListener,
        TrackChangeHub.TrackListener {

  public TextView titleView;
  public TextView subtitleView;
  public ImageView coverView;
  public ImageView playStateButton;
  public TextView currentProgressView;
  public TextView totalLengthView;
  public SeekBar progressSeekBar;
  public ImageView favoriteButton;
  public ImageView playModeButton;
  public ImageView downloadButton;
  public FrameLayout coverAnimationLayout;
  public LrcView lrcView;
  public LinearLayout playView;
  public FrameLayout playerContainer;
  public FrameLayout buffLoadingLayout;

  /**
   * Stays null until loadPlayerState or onMusicChanged sets it; the methods that read it either
   * check for null or catch the NullPointerException.
   */
  public Music music = null;
  /**
   * Holds one of the "_music_..._" state strings, compared with equals; starting at the stopped
   * value means a tap on the play button before any state arrives calls play.
   */
  public String playStateValue = "_music_stopped_";

  /**
   * Offers three choices: create a new named collection, add the current track to an existing
   * album, or add it to the fixed collection id that the heart button also uses. Each store change
   * is followed by a notification on PlaybackEventHub.
   */
  public final void showAddCollectDialog() {
    CollectSelectDialog dialog = new CollectSelectDialog(this);
    dialog.setListener(new CollectSelectDialog.CollectSelectListener() {
      @Override
      public void onCreateCollect() {
        CreateCollectDialog subDialog =
            new CreateCollectDialog(PlayerActivity.this);
        subDialog.setListener(new CreateCollectDialog.CollectNameListener() {
          @Override
          public void onConfirm(String name) {
            // An empty name only shows a toast and stores nothing; creating a collection here does
            // not add the current track to it.
            if (ShareUtil.isEmpty(name)) {
              showToast(R.string.no_empty);
              return;
            }
            OfflineStore.getInstance().createCollectMenu(
                App.getInstance(), name);
            PlaybackEventHub.getInstance().notifyCollectCreated();
          }
        });
        subDialog.show();
      }

      @Override
      public void onSelectCollect(Album album) {
        OfflineStore.getInstance().addCollect(
            App.getInstance(),
            album.id, music);
        PlaybackEventHub.getInstance().notifyCollectChanged(album.id);
      }

      @Override
      public void onLoveCollect() {
        OfflineStore.getInstance().addCollect(
            App.getInstance(), "0000000000000000", music);
        PlaybackEventHub.getInstance().notifyFavoritesChanged();
      }
    });
    dialog.show();
  }

  /**
   * Starts or cancels the rotation animation of the cover layout.
   *
   * @param  isMusicPlaying Music is playing
   * @throws NullPointerException Null pointer exception
   */
  public final void setCoverRotation(boolean isMusicPlaying)
      throws NullPointerException {
    // An animation already attached to the layout is restarted rather than reloaded. When not
    // playing, an animation must already be attached; otherwise the declared NullPointerException
    // is thrown, which updatePlayStateIcon catches.
    if (isMusicPlaying) {
      if (coverAnimationLayout.getAnimation() == null) {
        Animation rotating = AnimationUtils.loadAnimation(this,
            R.anim.tag_rotate_ani_long);
        coverAnimationLayout.setAnimation(rotating);
        coverAnimationLayout.getAnimation().start();
      } else {
        coverAnimationLayout.getAnimation().start();
      }
    } else {
      coverAnimationLayout.getAnimation().cancel();
    }
  }

  /**
   * With no track, the views keep whatever they showed before. A NullPointerException from an
   * unfound view is caught and skips the remaining steps.
   */
  public final void bindMusicInfo() {
    try {
      if (music == null) return;
      titleView.setText(music.title);
      subtitleView.setText(music.artist);
      ImageLoader.loadCircle(this, music.cover, coverView);
      updateFavoriteState();
      loadLyrics();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * A null music makes the lookup throw inside the try, so the heart is shown unselected rather
   * than failing.
   */
  public final void updateFavoriteState() {
    boolean favorited;
    try {
      favorited = OfflineStore
          .getInstance().isCollected(
              App.getInstance(), "0000000000000000", music.id);
    } catch (Exception e) {
      e.printStackTrace();
      favorited = false;
    }
    if (favoriteButton != null) {
      favoriteButton.setSelected(favorited);
    }
  }

  /**
   * Returns the path of an already downloaded lyric file for the given URL, or null.
   */
  public final String findLocalLrcFile(String lrcUrl) {
    try {
      File dir =
          new File(Environment.getExternalStorageDirectory(), "offline/lrc/");
      if (!dir.exists()) dir.mkdirs();
      String fileName = lrcUrl.substring(lrcUrl.lastIndexOf("/") + 1);
      String filePath = dir.getAbsolutePath() + File.separator + fileName;
      if (new File(filePath).exists()) {
        return filePath;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Writes into the views, so it must run after initViews; onStart calls it before registering for
   * live events so the screen is filled even if no event arrives.
   */
  public final void loadPlayerState() {
    music = PlayerManager.getInstance().getCurrentMusic();
    playStateValue = PlayerManager.getInstance().getPlayState();
    bindMusicInfo();
    updatePlayStateIcon();
  }

  /**
   * A stored value other than the three known modes leaves the icon as the layout set it.
   */
  public final void initPlayModeIcon() {
    String playMode = PrefsUtil.getString2(
        this,
        "_key_play_mode_",
        "_play_mode_cycle_");
    if (playMode.equals("_play_mode_cycle_")) {
      playModeButton.setImageResource(R.mipmap.ic_cycle);
    } else if (playMode.equals("_play_mode_single_")) {
      playModeButton.setImageResource(R.mipmap.ic_single);
    } else if (playMode.equals("_play_mode_random_")) {
      playModeButton.setImageResource(R.mipmap.ic_random);
    }
  }

  /**
   * Must run after setContentView, since every lookup searches the inflated layout.
   */
  public final void initViews() {
    titleView = (TextView) findViewById(R.id.title);
    subtitleView = (TextView) findViewById(R.id.subtitle);
    coverView = (ImageView) findViewById(R.id.cover);
    playStateButton = (ImageView) findViewById(R.id.playState);
    currentProgressView = (TextView) findViewById(R.id.currentProgress);
    totalLengthView = (TextView) findViewById(R.id.totalLength);
    progressSeekBar = (SeekBar) findViewById(R.id.seekBar);
    favoriteButton = (ImageView) findViewById(R.id.heart);
    playModeButton = (ImageView) findViewById(R.id.playMode);
    coverAnimationLayout = (FrameLayout) findViewById(R.id.layoutAni);
    // Pick one of the two banner slots at random
    if (new Random().nextInt(2) == 0) {
      contentLayout =
          (LinearLayout) findViewById(R.id.bannerContainer);
    } else {
      contentLayout =
          (LinearLayout) findViewById(R.id.bannerContainer1);
    }
    downloadButton = (ImageView) findViewById(R.id.download);
    lrcView = (LrcView) findViewById(R.id.lrcView);
    playView = (LinearLayout) findViewById(R.id.playView);
    playerContainer = (FrameLayout) findViewById(R.id.playerContainer);
    buffLoadingLayout = (FrameLayout) findViewById(R.id.buffLoading);

    this.findViewById(R.id.previous).setOnClickListener(this);
    this.findViewById(R.id.next).setOnClickListener(this);
    this.findViewById(R.id.addCollect).setOnClickListener(this);
    this.findViewById(R.id.overFlow).setOnClickListener(this);
    playStateButton.setOnClickListener(this);
    favoriteButton.setOnClickListener(this);
    playModeButton.setOnClickListener(this);
    downloadButton.setOnClickListener(this);
    playerContainer.setOnClickListener(this);

    // Progress changes come both from user drags and from onProgress calling setProgress, so
    // visible lyrics follow normal playback as well as dragging.
    progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
          if (lrcView != null && lrcView.getVisibility() == View.VISIBLE) {
            lrcView.updateTime(seekBar.getProgress());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        try {
          // The player seeks only when the drag ends, not at each step. The value is in the same
          // units as the duration passed to setMax in onProgress.
          PlayerManager.getInstance().seek(seekBar.getProgress());
          try {
            if (lrcView != null && lrcView.getVisibility() == View.VISIBLE) {
              lrcView.updateTime(seekBar.getProgress());
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * The loading label is shown first and replaced with the plain label when there is no track or
   * no lyric URL; after a queued download it stays until onLrcReady loads the file.
   */
  public final void loadLyrics() {
    try {
      lrcView.setLabel(getString(R.string.lrc_label_loading));
      if (music == null) {
        lrcView.setLabel(getString(R.string.lrc_label));
        return;
      }
      if (ShareUtil.isEmpty(music.lrcUrl)) {
        lrcView.setLabel(getString(R.string.lrc_label));
      } else {
        String localPath = findLocalLrcFile(music.lrcUrl);
        if (ShareUtil.isEmpty(localPath)) {
          // Not cached yet: download it, the result arrives in onLrcReady
          LrcDownloader.getInstance().enqueue(
              new LrcTask(music.id, music.lrcUrl));
        } else {
          lrcView.loadLrc(new File(localPath));
          // Syncing to the bar's position makes freshly loaded lyrics jump to the current line
          // instead of the first.
          lrcView.updateTime(progressSeekBar.getProgress());
        }
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * Steps cycle, then single, then random, then back to cycle; each step updates the icon, saves
   * the new mode in preferences and passes it to PlayerManager.setSource. An unknown stored value
   * changes nothing.
   */
  public final void switchPlayMode() {
    String current = PrefsUtil.getString2(
        this,
        "_key_play_mode_",
        "_play_mode_cycle_");
    if (current.equals("_play_mode_cycle_")) {
      playModeButton.setImageResource(R.mipmap.ic_single);
      PrefsUtil.putValue(
          this,
          "_key_play_mode_",
          "_play_mode_single_");
      PlayerManager.getInstance().setSource("_play_mode_single_");
    } else if (current.equals("_play_mode_single_")) {
      playModeButton.setImageResource(R.mipmap.ic_random);
      PrefsUtil.putValue(
          this,
          "_key_play_mode_",
          "_play_mode_random_");
      PlayerManager.getInstance().setSource("_play_mode_random_");
    } else if (current.equals("_play_mode_random_")) {
      playModeButton.setImageResource(R.mipmap.ic_cycle);
      PrefsUtil.putValue(
          this,
          "_key_play_mode_",
          "_play_mode_cycle_");
      PlayerManager.getInstance().setSource("_play_mode_cycle_");
    }
  }

  /**
   * Buffering and any other state leave the button and the cover rotation as they were.
   */
  public final void updatePlayStateIcon() {
    try {
      if (playStateValue.equals("_music_playing_")) {
        playStateButton.setSelected(true);
        setCoverRotation(true);
      } else if (playStateValue.equals("_music_paused_")
          || playStateValue.equals("_music_stopped_")) {
        playStateButton.setSelected(false);
        setCoverRotation(false);
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onMusicChanged(Music music) {
    this.runOnUiThread(new Runnable() {
      public void run() {
        PlayerActivity.this.music = music;
        bindMusicInfo();
      }
    });
  }

  @Override
  public void onProgress(int duration, int progress) {
    // The bar's maximum follows the duration, so the thumb sits at progress divided by duration: a
    // duration of 200000 with progress 50000 puts it a quarter of the way along.
    try {
      this.runOnUiThread(new Runnable() {
        public void run() {
          progressSeekBar.setMax(duration);
          progressSeekBar.setProgress(progress);
          totalLengthView.setText(ShareUtil.formatDuration(duration));
          currentProgressView.setText(ShareUtil.formatDuration(progress));
        }
      });
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPlayStateChanged(String state) {
    this.runOnUiThread(new Runnable() {
      public void run() {
        // The field is set before updatePlayStateIcon because that method reads it. The buffering
        // state shows the overlay; every other state hides it.
        PlayerActivity.this.playStateValue = state;
        updatePlayStateIcon();
        if (buffLoadingLayout == null) return;
        if (state.equals("_music_BUFF_")) {
          buffLoadingLayout.setVisibility(View.VISIBLE);
        } else {
          buffLoadingLayout.setVisibility(View.GONE);
        }
      }
    });
  }

  @Override
  public void onLrcReady(String lrcFilePath, String musicId) {
    // A null music throws inside the try, so the result is dropped.
    try {
      // Results for any track but the current one are ignored. Hidden lyrics are loaded too, so
      // they show when the cover is tapped.
      if (music.id.equals(musicId)) {
        lrcView.loadLrc(new File(lrcFilePath));
        lrcView.updateTime(progressSeekBar.getProgress());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onButtonBack(View view) {
    finish();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.previous:
        PlayerManager.getInstance().previous();
        break;
      case R.id.next:
        PlayerManager.getInstance().next();
        break;
      case R.id.playState:
        // Taps during buffering or in any unknown state are ignored.
        if (playStateValue.equals("_music_playing_")) {
          PlayerManager.getInstance().pause();
        } else if (playStateValue.equals("_music_paused_")) {
          PlayerManager.getInstance().play();
        } else if (playStateValue.equals("_music_stopped_")) {
          PlayerManager.getInstance().play();
        }
        break;
      case R.id.overFlow:
        new OverflowDialog(this, new OverflowDialog.OverflowListener() {
          @Override
          public void onPrivacyClick() {
            startActivity(new Intent(PlayerActivity.this, PrivacyActivity.class));
          }
        }).show();
        break;
      case R.id.heart:
        try {
          // The heart's selected state, set by updateFavoriteState, decides whether this tap
          // removes the track or adds it.
          if (favoriteButton.isSelected()) {
            OfflineStore.getInstance().deleteCollect(
                App.getInstance(), "0000000000000000", music.id);
            favoriteButton.setSelected(false);
          } else {
            OfflineStore.getInstance().addCollect(
                App.getInstance(), "0000000000000000", music);
            favoriteButton.setSelected(true);
          }
          PlaybackEventHub.getInstance().notifyFavoritesChanged();
        } catch (NullPointerException e) {
          e.printStackTrace();
        }
        break;
      case R.id.download:
        try {
          // This return leaves onClick entirely. Only URLs with a case-insensitive "http" prefix,
          // which also matches "https", start a download; a null music or URL is caught.
          if (!music.url.toLowerCase().startsWith("http")) return;
          DownloadHelper.startDownload(this, music);
          showToast(R.string.add_download);
        } catch (NullPointerException e) {
          e.printStackTrace();
        }
        break;
      case R.id.addCollect:
        showAddCollectDialog();
        break;
      case R.id.playMode:
        switchPlayMode();
        break;
      case R.id.playerContainer:
        // Tapping the container swaps the controls view and the lyrics view, so exactly one of
        // them is visible after each tap.
        if (playView.getVisibility() == View.VISIBLE) {
          playView.setVisibility(View.GONE);
          lrcView.setVisibility(View.VISIBLE);
        } else {
          playView.setVisibility(View.VISIBLE);
          lrcView.setVisibility(View.GONE);
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is set before initViews runs its lookups, and the play-mode icon is set after the
    // views exist.
    this.setContentView(R.layout.activity_player);
    initViews();
    initPlayModeIcon();
  }

  @Override
  public void onDestroy() {
    // Detaching the listener keeps late seek bar callbacks from reaching the player and lyrics
    // view during teardown.
    if (progressSeekBar != null) {
      progressSeekBar.setOnSeekBarChangeListener(null);
    }
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    TrackChangeHub.getInstance().addListener(this);
    loadPlayerState();
    PlayerEventHub.getInstance().register(this);
    attachBanner();
    // The download button is shown only when AppState enables downloads, and this is checked again
    // on each start.
    if (AppState.getInstance().isDownloadEnabled()) {
      if (downloadButton != null) {
        downloadButton.setVisibility(View.VISIBLE);
      }
    } else {
      if (downloadButton != null) {
        downloadButton.setVisibility(View.GONE);
      }
    }
    if (PlayerManager.getInstance().getPlayState().equals("_music_BUFF_")
        && buffLoadingLayout != null) {
      buffLoadingLayout.setVisibility(View.VISIBLE);
    } else {
      buffLoadingLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    try {
      // clearAnimation removes the animation, so the next setCoverRotation(true) loads a fresh one
      // instead of restarting a cancelled one.
      if (coverAnimationLayout.getAnimation() != null) {
        coverAnimationLayout.getAnimation().cancel();
        coverAnimationLayout.clearAnimation();
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    // Unsubscribing here mirrors the subscriptions made in onStart, so no callbacks arrive while
    // the screen is stopped.
    PlayerEventHub.getInstance().unregister(this);
    TrackChangeHub.getInstance().removeListener(this);
  }
}
