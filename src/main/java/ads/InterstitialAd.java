/*
 * Loads and shows a single interstitial ad through static fields, so every caller shares the same
 * ad. loadInterstitial builds a fresh PublisherInterstitialAd only when a stored preference allows
 * it and the held ad is neither loading nor loaded. isInterstitialReady and showInterstitial both
 * read that one field. destroyInterstitial drops the ad together with any retry task still queued
 * on MainHandler.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import app.util.LogUtil;
import app.util.MainHandler;
import app.util.PrefsUtil;

/**
 * Holds one interstitial in a static field. A new instance is created for each load once the
 * previous one is neither loading nor loaded.
 */
public final class InterstitialAd {

    /**
     * The only ad these methods act on; null before the first permitted load and after
     * destroyInterstitial.
     */
    public static PublisherInterstitialAd interstitialAd;

    public static void destroyInterstitial() {
        if (interstitialAd != null) {
            // The listener is cleared before the reference is dropped, so later callbacks from the
            // old ad reach nothing.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }

        // Removes a retry still queued on the shared main handler, so it does not run after the ad
        // has been dropped.
        if (retryTask != null) {
            MainHandler.getInstance().removeCallbacks(retryTask);
        }

        retryTask = null;
    }

    public static abstract class RetryTask implements Runnable {
    }
    /**
     * Runnable that may sit queued on MainHandler; destroyInterstitial cancels it and then clears
     * this field.
     */
    public static RetryTask retryTask;

    public static boolean isInterstitialReady() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public static void loadInterstitial(Context context) {
        // Loading depends on a stored preference; with the key absent the default false applies
        // and no ad is requested.
        if (!PrefsUtil.getBoolean2(context, "_key_advert_",false)) {
            return;
        }

        // Keeps an ad that is still loading or already ready to show, rather than replacing it.
        if (interstitialAd != null && (interstitialAd.isLoading() || interstitialAd.isLoaded())) {
            return;
        }

        interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        if (interstitialAd.getAdListener() == null) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    LogUtil.logError("inter load failed i=" + errorCode);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    LogUtil.logError("inter load succeed");
                }
            });
        }

        // The request runs asynchronously; isLoading stays true until it ends, which is what stops
        // a second call from replacing this instance.
        interstitialAd.loadAd(new PublisherAdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
    }

    public static void showInterstitial() {
        // Does nothing unless an ad has finished loading, and the caller gets no result either
        // way.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}
