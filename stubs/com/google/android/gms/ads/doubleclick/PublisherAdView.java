// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdView of the Google Mobile Ads SDK:
// a banner view that never shows an ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * An empty banner view. Every load fails: onAdFailedToLoad reaches the listener later on the
 * main thread, so the view is never loading and never shows anything.
 */
public class PublisherAdView extends View {

    /**
     * Error code passed to onAdFailedToLoad: no ad to show.
     */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    /** No ad ever shows, so the banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * The sizes are dropped; the SDK view keeps them and sizes the banner from them.
     */
    public void setAdSizes(AdSize... adSizes) {
    }

    /**
     * The id is ignored; the SDK view stores it and loads ads for it.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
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

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
