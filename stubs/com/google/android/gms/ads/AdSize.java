// Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK.
package com.google.android.gms.ads;

/**
 * Size of a banner in dp.
 */
public final class AdSize {

    /**
     * No getWidth or getHeight here, unlike the SDK class.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
