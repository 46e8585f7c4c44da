// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener of the Google Mobile Ads SDK.
package com.google.android.gms.ads.reward;

/**
 * Callbacks of a rewarded video. With this stand-in only onRewardedVideoAdFailedToLoad is ever
 * called.
 */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoCompleted();
}
