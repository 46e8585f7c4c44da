// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK: no ad is ever served here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Entry point of the ads stand-in. Initializing does nothing, since no ad is ever served.
 */
public class MobileAds {

    public static void initialize(Context context) {
    }

    /**
     * Returns a new rewarded-video ad for the context. Its loads always fail.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new object on every call; the SDK returns one shared instance.
        return new RewardedVideoAd(context);
    }
}
