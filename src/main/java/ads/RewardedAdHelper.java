/*
 * Wraps the SDK's shared rewarded video ad: load fetches the instance, attaches an optional
 * listener and requests an ad; show plays it only once loaded, and the lifecycle methods forward
 * to it, doing nothing before the first load.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdHelper {

    public RewardedVideoAd rewardedAd = null;

    public void load(Context context, String unitId, RewardedVideoAdListener listener) {
        // A null or empty unit id returns before touching the field, so an earlier ad stays in
        // place.
        if (unitId == null)
            return;
        if (unitId.equals(""))
            return;

        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        if (listener != null) {
            rewardedAd.setRewardedVideoAdListener(listener);
        }

        rewardedAd.loadAd(unitId, new PublisherAdRequest.Builder().build());
    }

    public void show() {
        if (rewardedAd != null && rewardedAd.isLoaded())
            rewardedAd.show();
    }

    public void pause(Context context) {
        if (rewardedAd != null)
            rewardedAd.pause(context);
    }

    public void resume(Context context) {
        if (rewardedAd != null)
            rewardedAd.resume(context);
    }

    public void destroy(Context context) {
        if (rewardedAd != null)
            rewardedAd.destroy(context);
    }
}
