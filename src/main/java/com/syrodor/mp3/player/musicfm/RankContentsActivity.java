/*
 * Lists the rankings held in AppState's shared list and opens RankItemActivity for the tapped one
 * after storing it with AppState.setItem. The screen is registered with PlayerEventHub from
 * onCreate until onDestroy, so the play tag spins while music plays, and onStop stops the spin.
 * AppState's list has to be filled before this screen starts, and it is cleared only when the
 * screen finishes for good.
 */
package com.syrodor.mp3.player.musicfm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodor.mp3.player.musicfm.base.BaseActivity;
import com.syrodor.mp3.player.musicfm.utils.MyLinearLayoutManager;

import app.adapter.BaseItemAdapter;
import app.adapter.ItemClickListener;
import app.adapter.SongSetContentAdapter;
import app.model.Ranking;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.DisplayUtil;
import app.util.SpacingDecoration;
import app.events.PlayerEventHub;

import java.util.Random;

public class RankContentsActivity extends BaseActivity {

  public ImageView playTagView;
  public RecyclerView recyclerView;
  public BaseItemAdapter<Ranking> rankAdapter = null;

  @Override
  public void onPlayStateChanged(final String state) {
    super.onPlayStateChanged(state);
    this.runOnUiThread(new Runnable() {
      public void run() {
        setTagRotating(
            playTagView,
            state.equals("_music_playing_"));
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_contents);
    initViews();
    PlayerEventHub.getInstance().register(this);
    initRecyclerView();
  }

  @Override
  public void onDestroy() {
    try {
      // The adapter is detached and its listener cleared before super.onDestroy runs.
      if (recyclerView != null) {
        recyclerView.setAdapter(null);
      }
      if (rankAdapter != null) {
        rankAdapter.clearListener();
        rankAdapter = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
    PlayerEventHub.getInstance().unregister(this);
    // The shared list is cleared last, after the adapter that was built from it has been detached.
    // A configuration change keeps it for the recreated screen.
    if (!isChangingConfigurations()) AppState.getInstance().clearList();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Pushing the current state through the same handler restarts the tag rotation right away
    // after onStop has stopped it, without waiting for the next state change.
    this.onPlayStateChanged(PlayerManager.getInstance().getPlayState());
    attachBanner();
  }

  @Override
  public void onStop() {
    super.onStop();
    setTagRotating(playTagView, false);
  }

  public final void initViews() {
    playTagView = (ImageView) findViewById(R.id.playTag);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    // Pick one of the two banner slots at random
    if (new Random().nextInt(2) == 0) {
      contentLayout =
          (LinearLayout) findViewById(R.id.bannerContainer);
    } else {
      contentLayout =
          (LinearLayout) findViewById(R.id.bannerContainer1);
    }
    TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
    pageTitle.setText(R.string.discovery_rank);
  }

  public final void initRecyclerView() {
    try {
      rankAdapter = new SongSetContentAdapter(
          AppState.getInstance().getList(), false);
      rankAdapter.setItemListener(new ItemClickListener<Ranking>() {
        @Override
        public void onItemClick(int position, Ranking ranking) {
          // The chosen ranking is passed through AppState rather than intent extras, so
          // RankItemActivity has to read it from there.
          AppState.getInstance().setItem(ranking);
          startActivity(new Intent(RankContentsActivity.this, RankItemActivity.class));
        }
      });
      MyLinearLayoutManager manager = new MyLinearLayoutManager(this);
      recyclerView.setLayoutManager(manager);
      // 16 dp is converted to pixels (32 at a density of 2.0) and passed as the first, third and
      // fourth spacing arguments, with 0 as the second.
      int space = (int) DisplayUtil.dpToPx(this, 16);
      recyclerView.addItemDecoration(
          new SpacingDecoration(space, 0, space, space));
      recyclerView.setAdapter(rankAdapter);
    } catch (Exception ignored) {
    }
  }
}
