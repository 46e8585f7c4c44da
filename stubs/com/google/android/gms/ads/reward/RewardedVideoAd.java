// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd of the Google Mobile Ads SDK:
// a rewarded video that never loads.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * A rewarded video that never loads: onRewardedVideoAdFailedToLoad reaches the listener later on
 * the main thread, isLoaded stays false and show does nothing. Obtained from
 * MobileAds.getRewardedVideoAdInstance.
 */
public class RewardedVideoAd {

    /**
     * Error code passed to onRewardedVideoAdFailedToLoad: no ad to show.
     */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Posts the failure to the main thread; the listener set at that moment, if any, gets it.
     */
    public void loadAd(String adUnitId, PublisherAdRequest request) {
        // The ad unit id is ignored; the SDK loads the video for that unit.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
