/*
 * Drives the Me page of MainActivity through Robolectric: each test opens the activity, starts the
 * services it asks for and clicks the fifth bottom-menu item, then keeps the fragment's root view
 * in page. Taps go through tap, which clicks a view on that page and idles the main looper so
 * posted work has run before any assertion. settle also waits for the shared HttpClient dispatcher
 * to have no running calls before idling. Results are checked where the page writes them:
 * preferences, the external cache folder, toasts, dialogs and started intents. The server address
 * is switched between requests through a system property.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrodor.mp3.player.musicfm.FeedBackActivity;
import com.syrodor.mp3.player.musicfm.MainActivity;
import com.syrodor.mp3.player.musicfm.R;

import apiserver.ApiServer;
import app.dialog.ConfirmDialog;
import app.net.http.HttpClient;
import app.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import support.AppTestBase;

/** The Me page (page 4) as a user runs it, against the stand-in server and sign-in stand-ins. */
public class MeTest extends AppTestBase {

    /**
     * Kept so a test can pause, stop and destroy the activity and then open a fresh one, as the
     * switch test does.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Replaced on every openMePage; tap looks ids up here, so it must be re-read after the
     * activity is rebuilt.
     */
    private View page;

    /** Opens the app and taps the Me item of the bottom menu. */
    private void openMePage() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        startRequestedServices();
        // Child index 4 is the fifth menu item; idle runs the click's posted work before the
        // fragment's view is read.
        controller.get().bottomMenu.getChildAt(4).performClick();
        idle();
        page = controller.get().meFragment.getView();
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /** Waits until no request of the app is running, then runs what their answers posted. */
    private static void settle() throws Exception {
        // Answers come back on the HTTP client's threads and post to the main looper, so a zero
        // count is followed by idle to run those posts.
        waitFor(() -> HttpClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        idle();
    }

    private String text(int resId) {
        return app.getString(resId);
    }

    @Test
    public void signInButtonsLeaveThePageSignedOut() throws Exception {
        openMePage();
        tap(R.id.facebookLogin);
        tap(R.id.twitterLogin);
        tap(R.id.googleLogin);
        // Delivers a result with request code 1001 and no data straight to the activity; the page
        // must stay in its signed-out layout afterwards.
        controller.get().onActivityResult(1001, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutPreLogin).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layoutLogged).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.exitLogin).getVisibility());
    }

    @Test
    public void headsetAndLockScreenSwitchesAreKeptAcrossStarts() throws Exception {
        openMePage();
        // Starting state matches the fallbacks passed to getBoolean2 below: headset off, lock
        // screen on.
        assertFalse(page.findViewById(R.id.headSet).isSelected());
        assertTrue(page.findViewById(R.id.lockScreen).isSelected());
        tap(R.id.headSet);
        tap(R.id.lockScreen);
        // Each tap flips its switch and has already written its preference by the time the looper
        // is idle.
        assertTrue(PrefsUtil.getBoolean2(app, "key_head_set", false));
        assertFalse(PrefsUtil.getBoolean2(app, "key_lock_screen", true));

        // Full teardown and a new activity show that the selected states come from the saved
        // preferences, not from the old views.
        controller.pause().stop().destroy();
        openMePage();
        assertTrue(page.findViewById(R.id.headSet).isSelected());
        assertFalse(page.findViewById(R.id.lockScreen).isSelected());
    }

    @Test
    public void clearingTheCacheAsksFirstThenEmptiesTheCacheFolder() throws Exception {
        // Two entries, a subfolder and a file, so a cancelled dialog leaves a count of 2 and a
        // confirmed one must remove the folder as well as the file.
        File cache = new File(Environment.getExternalStorageDirectory(), "offline/cache_dir");
        new File(cache, "part").mkdirs();
        assertTrue(new File(cache, "song.tmp").createNewFile());
        openMePage();
        tap(R.id.cacheClear);
        // Cancel goes through the negative button and must leave both entries in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertEquals(2, cache.list().length);

        tap(R.id.cacheClear);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.cache_clear), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        // The cache folder itself remains (list is not null) but both entries are gone.
        assertEquals(0, cache.list().length);
        assertEquals(text(R.string.cache_clear_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsSongAndSingerAndReachesTheServer() throws Exception {
        openMePage();
        tap(R.id.feedback);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        // The send control is the fourth child of the singer input's parent, so this depends on
        // the layout's child order.
        View send = ((ViewGroup) feedback.singerNameInput.getParent()).getChildAt(3);
        // Empty song name is checked first, then empty singer; the toast text shows which check
        // stopped the send.
        send.performClick();
        assertEquals(text(R.string.song_not_null), ShadowToast.getTextOfLatestToast());
        feedback.songNameInput.setText("Summer Rain");
        send.performClick();
        assertEquals(text(R.string.singer_not_null), ShadowToast.getTextOfLatestToast());
        feedback.singerNameInput.setText("Nova Lane");

        // Sends to an address where the request fails; the page must hide its loading layout and
        // stay open.
        System.setProperty(ApiServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        send.performClick();
        waitFor(() -> text(R.string.send_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, feedback.loadingLayout.getVisibility());
        assertFalse(feedback.isFinishing());

        // With the working server address the activity finishes after sending, and the server
        // records the fields as title and artist.
        System.setProperty(ApiServer.SERVER_PROPERTY, server.getBaseUrl());
        send.performClick();
        waitFor(feedback::isFinishing);
        assertEquals(text(R.string.send_success), ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.getFeedback().get(0);
        assertEquals("Summer Rain", sent.get("title"));
        assertEquals("Nova Lane", sent.get("artist"));
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersion() throws Exception {
        openMePage();
        // Settles first so any request started when the page opened has finished; with version 8
        // served the update tap shows no dialog at all.
        settle();
        tap(R.id.update);
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        // A newer version: the stand-in server restarted on a copy of its data file that says 9.
        serveData("\"version\": 8", "\"version\": 9");

        // The check runs over the network, so the test waits until a ConfirmDialog has become the
        // latest dialog.
        tap(R.id.update);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.version_check), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        // Confirming starts an ACTION_VIEW intent whose data ends with the app's package id.
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
    }
}
