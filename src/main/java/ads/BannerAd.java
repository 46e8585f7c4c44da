/*
 * Keeps one shared banner ad view in static fields, gated by a stored preference. loadBanner
 * builds the view lazily, attaches a listener once and requests an ad unless one is loading;
 * destroyBanner and resetBanner detach, destroy and drop it so the next load builds a fresh one.
 */
package ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import app.util.DisplayUtil;
import app.util.LogUtil;
import app.util.MainHandler;
import app.util.PrefsUtil;

/**
 * Holds a single banner in static fields. loadBanner creates it on first use and reuses it on
 * later calls, until destroyBanner drops it.
 */
public final class BannerAd {


    public static PublisherAdView bannerView;

    public static abstract class BannerRunnable implements Runnable {}
    public static BannerRunnable retryTask;

    public static void destroyBanner() {
        if (bannerView != null) {
            // Detaching is done by clearing every child of the parent, not just the banner.
            if (bannerView.getParent() != null) {
                ((ViewGroup)bannerView.getParent()).removeAllViews();
            }
            bannerView.destroy();
            // Nulling the field makes the next loadBanner create a new view instead of reusing a
            // destroyed one.
            bannerView = null;
        }
    }

    public static void resetBanner() {
        destroyBanner();

        // Removes any posted retry from the main handler before forgetting it, so it cannot run
        // after the reset.
        if (retryTask != null) {
            MainHandler.getInstance().removeCallbacks(retryTask);
        }

        retryTask = null;
    }

    public static PublisherAdView getBannerView() {
        return bannerView;
    }

    public static void loadBanner(final Context context) {
        // When the stored flag is false or absent (default false), nothing is created or
        // requested.
        if (!PrefsUtil.getBoolean2(context, "_key_advert_",false)) {
            LogUtil.logError("load AD Close");
            return;
        }

        if (bannerView == null) {
            bannerView = new PublisherAdView(context);
            // banner spans the full screen width, in dp
            int w = (int)DisplayUtil.pxToDp(context, DisplayUtil.getScreenWidth(context));
            bannerView.setAdSizes(new AdSize(w, 50));
            bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        }


        if (bannerView.getAdListener() == null) {
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    LogUtil.logError("load banner failed i=" + errorCode);
                    resolveState(false);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    LogUtil.logError("load banner succeed");
                    resolveState(true);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // A click starts another load on the same view, passing again through the
                    // preference check and the in-progress guard.
                    loadBanner(context);
                }
            });
        }

        // Skips a second request while one is pending; the listener resolves the earlier one.
        if (bannerView.isLoading())
            return;

        bannerView.loadAd(new PublisherAdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
    }


    public static boolean resolveState(boolean succeed) {
        return succeed;
    }

    public static void pauseBanner() {
        if (bannerView != null)
            bannerView.pause();
    }

    public static void resumeBanner() {
        if (bannerView != null)
            bannerView.resume();
    }
}
