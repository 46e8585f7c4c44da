// Stand-in for com.google.android.gms.ads.reward.RewardItem of the Google Mobile Ads SDK.
package com.google.android.gms.ads.reward;

/**
 * The reward a finished video grants. No video ever plays here, so none is ever handed out.
 */
public interface RewardItem {
}
