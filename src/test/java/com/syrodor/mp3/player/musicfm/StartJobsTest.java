/*
 * Checks start-up from SplashActivity to MainActivity against the in-process API server. It covers
 * when the splash hands over, and how the splash copes with a slow or stopped server, denied
 * storage permission and a forced update. It then covers the main screen's service starts,
 * bottom-menu paging, the rating dialog's single showing and the ad slots. The tests watch the app
 * only from outside: the shadow application's queues of started activities and services,
 * ShadowDialog, shared preferences and the ad classes' static fields. slowNetwork lets a test hold
 * every HTTP answer behind a monitor. dropAds clears the ad statics that AppTestBase leaves set.
 */
package com.syrodor.mp3.player.musicfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrodor.mp3.player.musicfm.player.BindService;
import com.syrodor.mp3.player.musicfm.player.TrackService;

import ads.BannerAd;
import ads.InterstitialAd;
import apiserver.ApiServer;
import app.dialog.ForceUpdateDialog;
import app.dialog.RatingDialog;
import app.discovery.DiscoveryFragment;
import app.net.http.HttpClient;
import app.fm.view.FmFragment;
import app.library.ui.LibraryFragment;
import app.search.ui.SearchFragment;
import app.settings.self.MeFragment;
import app.util.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import support.AppTestBase;

/** Start-up and the main shell: splash (J1, J2), the five pages (J3), rating (J4), ad slots (J13). */
public class StartJobsTest extends AppTestBase {

    @After
    public void dropAds() {
        // These statics outlive a test in the same JVM, and the base class's teardown does not
        // reset them.
        BannerAd.bannerView = null;
        InterstitialAd.interstitialAd = null;
    }

    private String nextScreen() {
        // getNextStartedActivity removes the intent from the shadow queue, so each call consumes
        // one start and a second call sees the next one or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A lock that holds every answer back, as a slow network would, while a test holds it. */
    private static Object slowNetwork() {
        Object lock = new Object();
        // HttpClient's client is replaced by a copy, made with newBuilder so it keeps its
        // settings, with an interceptor that must take the lock before proceeding. While the test
        // thread holds the monitor, every call's thread blocks there. Answers flow again once the
        // test lets go.
        HttpClient.getInstance().okHttpClient = HttpClient.getInstance().getClient().newBuilder()
                .addInterceptor(chain -> {
                    synchronized (lock) {
                        return chain.proceed(chain.request());
                    }
                }).build();
        return lock;
    }

    @Test
    public void splashOpensTheMainScreenThreeSecondsAfterTheServerAnswers() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The advert key appearing in share_file is taken as the moment the splash has stored the
        // server's answer. The 3 s count is measured from there.
        waitFor(() -> app.getSharedPreferences("share_file", 0).contains("_key_advert_"));
        runFor(2900);
        assertNull(nextScreen());
        // 2900 ms gives nothing and 3100 ms gives MainActivity, which puts the hand-over between
        // 2.9 s and 3.1 s after the answer.
        runFor(200);
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertTrue(splash.isFinishing());
        // With the unchanged data file no banner view is created.
        assertNull(BannerAd.getBannerView());

        // An answer held back past the first 3 s, as on a slow network, still opens the main screen.
        app.getSharedPreferences("share_file", 0).edit().clear().commit();
        Object slowNetwork = slowNetwork();
        synchronized (slowNetwork) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // With answers held for 3.5 s, no hand-over may happen, because the count has not
            // started yet.
            runFor(3500);
        }
        waitFor(() -> app.getSharedPreferences("share_file", 0).contains("_key_advert_"));
        assertNull(nextScreen());
        runFor(3100);
        // After the lock is released, the hand-over still waits a full 3 s from the late answer.
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void splashProceedsWithTheServerDown() throws Exception {
        server.stop();
        // stop() cleared the property because it named this server. Setting it again points the
        // app at the now-closed port, so requests fail instead of going elsewhere.
        System.setProperty(ApiServer.SERVER_PROPERTY, server.getBaseUrl());
        Robolectric.buildActivity(SplashActivity.class).setup();
        String next = null;
        // Failing connections happen on background threads, so each round sleeps 20 ms of real
        // time and then moves the simulated clock 100 ms, for up to 50 rounds.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(20);
            runFor(100);
            next = nextScreen();
        }
        assertEquals(MainActivity.class.getName(), next);
    }

    @Test
    public void splashAsksForStoragePermissionAndProceedsWhateverTheAnswer() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With both permissions denied the splash requests them, which Robolectric records as a
        // started activity with the request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        runFor(3100);
        // Until the permission answer arrives, the splash does not hand over even after 3.1 s.
        assertNull(nextScreen());
        splash.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        // Once both denials are delivered, the splash still hands over within 3.1 s.
        runFor(3100);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void forcedUpdateBlocksOnItsDialogWhoseButtonOpensTheStore() throws Exception {
        // serveData rewrites the server's data so that the forced-update flag is on and carries a
        // message.
        serveData("\"forced_up\": 0, \"forced_desc\": \"\"",
                "\"forced_up\": 1, \"forced_desc\": \"Please update\"");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please update", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        runFor(4000);
        // Four seconds later there is still no hand-over, and the dialog stays up.
        assertNull(nextScreen());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.positive).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.syrodor.mp3.player.musicfm"));
        // The store link opens, but the splash is not finished, so the app stays blocked on the
        // dialog.
        assertFalse(splash.isFinishing());

        // A splash the user left before the answer came shows no dialog.
        ShadowDialog.reset();
        Object slowNetwork = slowNetwork();
        synchronized (slowNetwork) {
            ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
            left.get().finish();
            // The splash is finished and destroyed while its request is still held, so the answer
            // can only arrive afterwards.
            left.pause().stop().destroy();
        }
        // This waits until the held call has completed once the lock is released. The 100 ms after
        // it lets any work posted to the main looper run.
        waitFor(() -> HttpClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        runFor(100);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainScreenStartsItsServicesOnDiscoveryAndTheMenuSwitchesThePages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Started services pop in the order they were started: BindService first, then
        // TrackService.
        assertEquals(BindService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(TrackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Page 1, Discovery in the pages array below, is shown first.
        assertEquals(1, main.viewPager.getCurrentItem());
        Class<?>[] pages = {FmFragment.class, DiscoveryFragment.class, LibraryFragment.class,
                SearchFragment.class, MeFragment.class};
        // Walking from the last page down to the first makes every click change the page, starting
        // from page 1.
        for (int i = pages.length - 1; i >= 0; i--) {
            main.bottomMenu.getChildAt(i).performClick();
            idle();
            assertEquals(i, main.viewPager.getCurrentItem());
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
            // tag finds the fragment created for page i.
            assertTrue(pages[i].isInstance(main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i)));
            assertTrue(((ViewGroup) main.bottomMenu.getChildAt(i)).getChildAt(1).isSelected());
            // The second child of each menu item carries the selected state. (i + 1) % 5 picks a
            // neighbour, wrapping 4 to 0, that must be unselected.
            assertFalse(((ViewGroup) main.bottomMenu.getChildAt((i + 1) % 5)).getChildAt(1).isSelected());
        }
    }

    @Test
    public void ratingDialogShowsOnTheSecondStartOnlyAndFiveStarsOpenTheStore() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // On the first start no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog && rating.isShowing());
        rating.findViewById(R.id.star_5).performClick();
        // Choosing five stars dismisses the dialog and then opens the store page.
        assertFalse(rating.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.syrodor.mp3.player.musicfm"));
        second.pause().stop().destroy();

        Robolectric.buildActivity(MainActivity.class).setup();
        // A third start adds no dialog, so the one shown during this test remains the only one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adSlotsShowNothingAndBreakNothing() throws Exception {
        // The ad switch in the served data is turned on.
        serveData("\"ad\": 0", "\"ad\": 1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> PrefsUtil.getBoolean2(app, "_key_advert_", false));
        runFor(3000);
        // The main screen is built from the intent the splash started, so whatever the splash
        // passed along reaches it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idle();
        assertNotNull(BannerAd.getBannerView());
        // A banner view is created, but no interstitial is ready.
        assertFalse(InterstitialAd.isInterstitialReady());
        controller.stop().start();
        idle();
        MainActivity main = controller.get();
        // After a stop and start, the content layout still holds one child.
        assertEquals(1, main.contentLayout.getChildCount());
        // On a 480x800 screen the banner slot leaves the pages and the bottom menu on screen.
        View content = main.findViewById(android.R.id.content);
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        assertTrue(main.viewPager.getHeight() > 0);
        assertTrue(main.bottomMenu.getBottom() <= 800);
        // No other activity has been started by the ad slots.
        assertNull(nextScreen());
        ViewGroup sections = main.findViewById(R.id.disContainer);
        // The discovery container still fills its four sections with ads on.
        waitFor(() -> sections.getChildCount() == 4);

        // The next main screen loads a new banner, not the one the last one destroyed.
        View destroyed = BannerAd.getBannerView();
        controller.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNotNull(BannerAd.getBannerView());
        // Each main screen must create its own banner view rather than reuse the one the destroyed
        // screen held.
        assertNotSame(destroyed, BannerAd.getBannerView());
    }
}
