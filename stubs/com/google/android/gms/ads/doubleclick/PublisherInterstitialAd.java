// Stand-in for com.google.android.gms.ads.doubleclick.PublisherInterstitialAd of the Google Mobile
// Ads SDK: an interstitial that never loads.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/**
 * A full-screen ad that never loads: onAdFailedToLoad reaches the listener later on the main
 * thread, isLoaded stays false and show does nothing.
 */
public class PublisherInterstitialAd {

    /**
     * Error code passed to onAdFailedToLoad: no ad to show.
     */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
    }

    /**
     * The id is ignored; the SDK keeps it and loads ads for it.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * null removes the listener, and a failure still pending then reaches nobody.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Posts the failure to the main thread; the listener set at that moment, if any, gets it.
     */
    public void loadAd(PublisherAdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
    }
}
