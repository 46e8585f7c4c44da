/*
 * Exercises song downloads under Robolectric. It covers the sheet's download row, the daily quota
 * that leads to RewardActivity, the Downloading and Downloaded tabs of DownloadActivity, pausing
 * and resuming, and deleting from a sheet or from DownloadManagerActivity. Each test starts with
 * openApp, which sets main and creates BindService; the @After hook destroys that service. Songs
 * come from the Discovery page's daily section through sheet and download. A finished download is
 * detected by polling done(), and its file is checked under musicBox/ in external storage.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.CollectItemActivity;
import com.syrodor.mp3.player.musicfm.DownloadActivity;
import com.syrodor.mp3.player.musicfm.DownloadManagerActivity;
import com.syrodor.mp3.player.musicfm.MainActivity;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.RewardActivity;
import com.syrodor.mp3.player.musicfm.fragment.discovery.item.DiscoveryItemDaily;
import com.syrodor.mp3.player.musicfm.player.BindService;

import app.adapter.BaseItemAdapter;
import app.cache.OfflineStore;
import app.model.Album;
import app.player.PlayerManager;
import app.util.AppState;
import app.util.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;

import support.AppTestBase;

public class DownloadsTest extends AppTestBase {

    /** Size of the stand-in server's audio file: a 44-byte header and 5 s of 8 kHz 8-bit samples. */
    private static final long AUDIO_BYTES = 44 + 8000 * 5;

    private MainActivity main;
    private ServiceController<BindService> bindService;

    /** Opens the app on the Discovery page with BindService running, downloads switched on or off. */
    private void openApp(boolean downloads) throws Exception {
        AppState.getInstance().setDownloadEnabled(downloads);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only create runs on BindService; the test neither starts nor binds it.
        bindService = Robolectric.buildService(BindService.class).create();
        idle();
    }

    @After
    public void stopBindService() {
        // bindService is null when a test failed before openApp ran.
        if (bindService != null) bindService.destroy();
    }

    /** Opens the song sheet ("more") of a daily song on the Discovery page. */
    private Music sheet(int position) throws Exception {
        DiscoveryItemDaily daily = find(main.viewPager, DiscoveryItemDaily.class);
        RecyclerView list = daily.recyclerView;
        // Waits for more items than position, so that row(list, position) exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        row(list, position).findViewById(R.id.overFlow).performClick();
        idle();
        // Returns the adapter's item, so callers know the song's id, title and url without reading
        // the row's views.
        return (Music) ((BaseItemAdapter) list.getAdapter()).getItems().get(position);
    }

    /** Taps the download row of a daily song's sheet. */
    private Music download(int position) throws Exception {
        Music song = sheet(position);
        tap(latestDialog(), R.id.layoutDownload);
        return song;
    }

    /** Library page, then its download entry. */
    private DownloadActivity openDownloads() {
        main.bottomMenu.getChildAt(2).performClick();
        // Lets the page switch happen before that page's layoutDownload entry is looked up.
        idle();
        main.findViewById(R.id.layoutDownload).performClick();
        return next(DownloadActivity.class);
    }

    private static File file(Music song) {
        // The path that a finished download's url and the played song's url are compared against.
        return new File(Environment.getExternalStorageDirectory(), "musicBox/" + song.id + ".wav");
    }

    private static ArrayList<Music> done() {
        // Only downloads in state "1" are returned. In these tests that is the finished ones, so
        // unfinished downloads do not count.
        return OfflineStore.getInstance().getDownloadsByState(RuntimeEnvironment.getApplication(), "1");
    }

    /** J28, J30: a sheet's download fetches the song into musicBox/, then it sits in the Downloaded tab and plays. */
    @Test
    public void downloadedSongLandsInTheFolderAndInTheDownloadedTab() throws Exception {
        openApp(true);
        Music song = download(0);
        assertEquals("Added to downloads", ShadowToast.getTextOfLatestToast());
        // The counter rises once per started download. Downloading the same song again below
        // leaves it at 1.
        assertEquals(1, PrefsUtil.getInt2(app, "_key_download_", 0));
        waitFor(() -> done().size() == 1);
        // The stored url of a finished download is the local file path, not the server address.
        assertEquals(file(song).getAbsolutePath(), done().get(0).url);
        assertEquals(AUDIO_BYTES, file(song).length());
        download(0);
        assertEquals(1, PrefsUtil.getInt2(app, "_key_download_", 0));

        DownloadActivity downloads = openDownloads();
        // A tab switch and a return to the screen attach the Downloaded tab's adapter again.
        downloads.titleDownloading.performClick();
        downloads.titleDownloaded.performClick();
        getInstrumentation().callActivityOnStop(downloads);
        getInstrumentation().callActivityOnStart(downloads);
        View row = row(downloads.recyclerView, 0);
        assertEquals(song.title, text(row, R.id.title));
        row.findViewById(R.id.rootView).performClick();
        waitFor(() -> PlayerManager.getInstance().getCurrentMusic() != null);
        // The downloaded song plays from the local file.
        assertEquals(file(song).getAbsolutePath(), PlayerManager.getInstance().getCurrentMusic().url);
    }

    /** J28 guards: no download row while downloads are off; a song that is no web address is not fetched. */
    @Test
    public void noDownloadWhileSwitchedOffOrForALocalSong() throws Exception {
        openApp(false);
        sheet(0);
        assertEquals(View.GONE, latestDialog().findViewById(R.id.layoutDownload).getVisibility());

        AppState.getInstance().setDownloadEnabled(true);
        Music local = new Music();
        local.id = "7";
        local.title = "Local";
        // A file path, not a web address, so the download must be refused.
        local.url = "/sdcard/Music/local.mp3";
        OfflineStore.getInstance().addCollect(app, "0000000000000000", local);
        Album favourites = new Album();
        favourites.id = "0000000000000000";
        // Set before the collection screen is built, so that screen opens on this collection.
        AppState.getInstance().setItem(favourites);
        CollectItemActivity collection = Robolectric.buildActivity(CollectItemActivity.class).setup().get();
        row(collection.recyclerView, 0).findViewById(R.id.overFlow).performClick();
        tap(latestDialog(), R.id.layoutDownload);
        // No toast at all means the download row did nothing for this song.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(OfflineStore.getInstance().isDownloaded(app, "7"));
    }

    /** J31: the Downloading tab's button pauses a download and resumes it into the same file; another that finishes meanwhile leaves the tab. */
    @Test
    public void downloadPausedAndResumedInTheDownloadingTabFinishesTheSameFile() throws Exception {
        openApp(true);
        Music song;
        DownloadActivity downloads;
        View button;
        // While the test holds the downloader's lock its workers cannot begin the transfers, as on a
        // slow network: the downloads stay in the Downloading tab long enough to be paused.
        synchronized (FileDownloader.class) {
            song = download(0);
            // The second download is not kept. It gives a second row that finishes while the first
            // one is paused.
            download(1);
            downloads = openDownloads();
            downloads.titleDownloading.performClick();
            // Leaving the app and coming back keeps the Downloading tab's list.
            getInstrumentation().callActivityOnStop(downloads);
            getInstrumentation().callActivityOnStart(downloads);
            button = row(downloads.recyclerView, 0).findViewById(R.id.downloadState);
            // A selected button means the download is running. Tapping it pauses the download and
            // clears the selection.
            assertTrue(button.isSelected());
            button.performClick();
            assertFalse(button.isSelected());
        }
        // After the lock is released, only the second download finishes. The paused one stays as
        // the tab's single row, and its file does not exist yet.
        waitFor(() -> done().size() == 1);
        assertEquals(1, downloads.recyclerView.getAdapter().getItemCount());
        assertFalse(file(song).exists());

        // Tapping again resumes the download. Both then finish, the tab empties, and the first
        // song's file reaches its full length.
        button.performClick();
        assertTrue(button.isSelected());
        waitFor(() -> done().size() == 2);
        assertEquals(0, downloads.recyclerView.getAdapter().getItemCount());
        assertEquals(AUDIO_BYTES, file(song).length());
        downloads.titleDownloaded.performClick();
        assertEquals(song.title, text(row(downloads.recyclerView, 0), R.id.title));
    }

    /** J31: a Downloading row rebound to a song the downloader has no record of keeps no other song's button. */
    @Test
    public void aDownloadingRowReboundToASongWithNoRecordKeepsNoOldButton() throws Exception {
        openApp(true);
        synchronized (FileDownloader.class) {
            download(0);
            DownloadActivity downloads = openDownloads();
            downloads.titleDownloading.performClick();
            assertTrue(row(downloads.recyclerView, 0).findViewById(R.id.downloadState).isSelected());
            // The adapter is given a song with id "m99", which the downloader has no record of.
            // Rebinding row 0 to it must clear the earlier song's selected state and click
            // listener.
            downloads.downloadingAdapter.setItems(serverSongs("m99"));
            View button = row(downloads.recyclerView, 0).findViewById(R.id.downloadState);
            assertFalse(button.isSelected());
            assertFalse(button.hasOnClickListeners());
        }
    }

    /** J31: a download deleted from its sheet or on the manager screen loses its row and its file. */
    @Test
    public void deletedDownloadsLoseTheirRowAndTheirFile() throws Exception {
        openApp(true);
        Music first = download(0);
        Music second = download(1);
        waitFor(() -> done().size() == 2);
        DownloadActivity downloads = openDownloads();
        RecyclerView list = downloads.recyclerView;
        assertEquals(first.title, text(row(list, 0), R.id.title));
        row(list, 0).findViewById(R.id.overFlow).performClick();
        tap(latestDialog(), R.id.layoutDelete);
        // Delete opens a confirmation, and the positive button carries out the delete.
        tap(latestDialog(), R.id.positive);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(file(first).exists());
        assertFalse(OfflineStore.getInstance().isDownloaded(app, first.id));

        downloads.findViewById(R.id.edit).performClick();
        DownloadManagerActivity manager = next(DownloadManagerActivity.class);
        View delete = withText(manager, "Delete");
        delete.performClick();
        // With no row selected, Delete opens no new dialog. The latest dialog is still the earlier
        // confirmation, which is closed.
        assertFalse(latestDialog().isShowing());
        // Tapping a row selects it, so the next Delete asks for confirmation.
        row(manager.recyclerView, 0).findViewById(R.id.rootView).performClick();
        delete.performClick();
        tap(latestDialog(), R.id.positive);
        assertEquals(0, manager.recyclerView.getAdapter().getItemCount());
        assertFalse(file(second).exists());
        assertTrue(done().isEmpty());
    }

    /** J29: the download after the day's quota opens the reward page; no ad loads there, so the quota stays. */
    @Test
    public void downloadAfterTheQuotaOpensTheRewardPage() throws Exception {
        openApp(true);
        // The counter starts at 19, so the next download brings it to 20 and is still allowed.
        PrefsUtil.putValue(app, "_key_download_", 19);
        download(0);
        assertEquals(20, PrefsUtil.getInt2(app, "_key_download_", 0));
        Music song = download(1);
        // The 21st download is not recorded, and RewardActivity is started instead.
        assertFalse(OfflineStore.getInstance().isDownloaded(app, song.id));
        RewardActivity reward = next(RewardActivity.class);
        reward.findViewById(R.id.loadAd).performClick();
        idle();
        assertEquals(View.VISIBLE, reward.errorLayout.getVisibility());
        assertEquals(View.GONE, reward.loadingView.getVisibility());
        assertEquals(20, PrefsUtil.getInt2(app, "_key_downloaded_", 20));
        reward.findViewById(R.id.cancelError).performClick();
        // The cancel button on the error layout finishes the reward page.
        assertTrue(reward.isFinishing());
    }

    /** The screen the last tap asked for, opened as Android would. */
    private static <T extends Activity> T next(Class<T> type) {
        // Reads the application's queue of started activities, so it finds a start made from any
        // activity or from the application context.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Lets the handlers behind the click run before the caller inspects their result.
        idle();
    }

    private static View withText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches.
        return views.get(0);
    }

}
