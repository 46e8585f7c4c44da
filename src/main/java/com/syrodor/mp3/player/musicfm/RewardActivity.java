/*
 * Runs a rewarded video ad on request and, once the reward is earned, adds five to a stored
 * download count. The screen has three panels. loadAd and tryAgain both show the loading panel,
 * hide the others and call loadRewardAdInternal, which creates a new RewardedAdHelper and shows
 * the ad as soon as it loads. A failed load swaps the loading panel for the error panel, and
 * closing the ad or earning the reward finishes the activity. The lifecycle methods forward pause,
 * resume and destroy to the helper once one exists.
 */
package com.syrodor.mp3.player.musicfm;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.syrodor.mp3.player.musicfm.base.BaseActivity;

import ads.RewardedAdHelper;
import app.util.PrefsUtil;

public class RewardActivity extends BaseActivity {

    public LinearLayout loadingView,errorLayout,preLayout;
    /**
     * Null until the first load button press, so the lifecycle methods skip it before then. Each
     * press replaces it with a new helper.
     */
    public RewardedAdHelper rewardAd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        loadingView = findViewById(R.id.loading);
        errorLayout = findViewById(R.id.layoutError);
       preLayout = findViewById(R.id.layoutPre);
        // Both cancel buttons simply close the screen.
        findViewById(R.id.cancelError).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.cancelPre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Does the same as the loadAd button below: turns the loading panel on and the other
        // panels off, then starts a fresh load.
        findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                preLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadRewardAdInternal();
            }
        });

        findViewById(R.id.loadAd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                preLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadRewardAdInternal();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (this.rewardAd != null) {
            this.rewardAd.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.rewardAd != null) {
            this.rewardAd.pause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.rewardAd != null) {
            this.rewardAd.resume(this);
        }
    }

    public final void loadRewardAdInternal() {
        this.rewardAd = new RewardedAdHelper();
        this.rewardAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Shows the ad as soon as it loads, with no extra tap.
                rewardAd.show();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // Null checks guard the panels before switching to the error panel, from which
                // tryAgain can start another load.
                if(loadingView!=null) {
                    loadingView.setVisibility(View.GONE);
                }
                if(errorLayout!=null) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing the ad ends the screen whether or not a reward was granted.
                finish();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                try {
                    // grant five more downloads on top of the stored count (default 20)
                    int value = PrefsUtil.getInt2(RewardActivity.this,
                            "_key_downloaded_",20) + 5;
                    PrefsUtil.putValue(RewardActivity.this,"_key_downloaded_",value);
                    showToast(R.string.rewardSuccess);
                } catch (Exception e) {}
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
    }
}
