/*
 * Starts the app's third-party services from the Application: initAll runs analytics, then ads,
 * then Umeng, each in its own try block so one failure does not stop the next. The tracker is
 * built once by the synchronized getTracker and kept in a field, which initAnalytics then
 * configures.
 */
package analytics;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public final class AnalyticsSetup {
    public Tracker tracker = null;

    public void initAll(Application application) {
        initAnalytics(application);
        initAds(application);
        initUmeng(application);
    }

    /**
     * 广告初始化
     * @param application 应用上下文
     */
    public final void initAds(Application application) {
        try {
            MobileAds.initialize(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据统计初始化
     * @param application 应用上下文
     */
    public final void initAnalytics(Application application) {
        try {

            // The first getTracker call creates and caches the tracker; the second returns the
            // same object.
            getTracker(application).enableAutoActivityTracking(true);
            getTracker(application).enableExceptionReporting(true);
            GoogleAnalytics.getInstance(application).enableAutoActivityReports(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第三方统计数据
     * @param application 应用上下文
     */
    public final void initUmeng(Application application) {
        try {
            UMConfigure.init(application, "YOUR_UMENG_APP_KEY", "Music_BOX", UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized Tracker getTracker(Application application) {
        try {
            // Only the first call builds the tracker; a NullPointerException during setup is
            // printed and the field is returned as it stands, which may be null, so callers such
            // as initAnalytics depend on their own catch.
            if (tracker == null) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
                analytics.enableAutoActivityReports(application);
                tracker = analytics.newTracker("YOUR_GA_TRACKING_ID");//from google analytics
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);
                tracker.enableExceptionReporting(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return tracker;
    }

}
