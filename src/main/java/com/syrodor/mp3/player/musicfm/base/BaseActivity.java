/*
 * Gives screens that extend it shared lifecycle handling for ads and analytics, plus small player
 * helpers. onStart and onStop report to Google Analytics, and onStart also decides on an
 * interstitial. onResume and onPause resume or pause the shared banner and notify Umeng; the
 * banner calls catch IllegalArgumentException and the Umeng calls catch any Exception. Subclasses
 * set contentLayout before calling attachBanner, and override the empty player-listener methods to
 * react to track, state and progress events.
 */
package com.syrodor.mp3.player.musicfm.base;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdTimer;
import ads.BannerAd;
import ads.InterstitialAd;
import app.player.PlayerManager;
import app.events.PlayerEventHub;

import com.android.process.player.Music;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.syrodor.mp3.player.musicfm.PlayerActivity;
import com.syrodor.mp3.player.musicfm.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements PlayerEventHub.PlayerListener {

    /**
     * Container for the shared banner; it stays null unless a subclass assigns it, and while it is
     * null attachBanner does nothing once a banner exists.
     */
    public LinearLayout contentLayout = null;
    public void onButtonBack(View view){
        finish();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();

        try{
            BannerAd.pauseBanner();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            MobclickAgent.onPause(this);
        } catch (Exception e) {
        }
    }
    /**
     * Opens the player screen only when PlayerManager has a current track; otherwise the tap does
     * nothing.
     */
    public void onPlayTag(View view) {
        if (PlayerManager.getInstance().getCurrentMusic() == null)
            return;

        Intent intent = new Intent(this, PlayerActivity.class);
        startActivity(intent);
    }
    @Override
    public void onResume() {
        super.onResume();

        try{
            BannerAd.resumeBanner();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // A ready ad is shown only when AdTimer reports it due, and a ready ad that is not due
        // leads to no action here. An ad that is not ready is loaded with the application
        // instance.
        if (InterstitialAd.isInterstitialReady()) {
            if (AdTimer.isDue()) {
                InterstitialAd.showInterstitial();
            }
        } else {
            InterstitialAd.loadInterstitial(App.getInstance());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * The first call only starts loading the banner, so it appears on a later call, once
     * getBannerView returns a view.
     */
    public void attachBanner() {
        if (BannerAd.getBannerView() == null) {
            BannerAd.loadBanner(App.getInstance());
        } else {
            View view = BannerAd.getBannerView();
            if (contentLayout != null && view != null) {
                // An Android view can have only one parent, so the shared banner leaves its
                // previous container first; removeAllViews clears every child of that container,
                // not only the banner.
                if (view.getParent() != null) {
                    ((ViewGroup)view.getParent()).removeAllViews();
                }

                contentLayout.removeAllViews();
                contentLayout.addView(BannerAd.getBannerView());
            }
        }
    }

    /**
     * Mirrors playing into the selected state and reuses any attached rotation animation. Stopping
     * a view that has no animation makes getAnimation() return null, and the resulting
     * NullPointerException is absorbed, so nothing happens.
     */
    public void setTagRotating(ImageView view, boolean playing) {
        try {
            if (view == null) {
                return;
            }
            view.setSelected(playing);
            if (playing) {
                if (view.getAnimation() == null) {
                    Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.tag_rorate_anim);
                    view.startAnimation(animation);
                    view.getAnimation().start();
                } else {
                    view.getAnimation().start();
                }
            } else {
                view.getAnimation().cancel();
            }
        } catch (NullPointerException exception) {

        }
    }

    public void showToast(int strId){
        Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onPlayStateChanged(String state) {

    }

    @Override
    public void onProgress(int duration, int position) {

    }
}
