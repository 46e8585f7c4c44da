// Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK.
package com.google.android.gms.ads;

/**
 * Callbacks of a banner or interstitial ad. Every method does nothing unless overridden. With
 * this stand-in only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
