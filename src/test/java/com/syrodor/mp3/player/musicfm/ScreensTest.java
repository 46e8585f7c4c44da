/*
 * Opens every activity the manifest declares and shows every dialog class, checking only that a
 * layout was set or the dialog is showing, and also checks LrcView line timing directly. prepare
 * fills AppState.item and AppState.list from the activity's simple class name and gives
 * RecommendActivity its title, cover and baseUrl extras, so each screen gets the values its caller
 * would supply. AppState.instance is dropped after each activity, before prepare fills it again
 * for the next.
 */
package com.syrodor.mp3.player.musicfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.view.lrc.LrcView;

import app.dialog.CollectOperationDialog;
import app.dialog.CollectSelectDialog;
import app.dialog.ConfirmDialog;
import app.dialog.CreateCollectDialog;
import app.dialog.DownloadItemDialog;
import app.dialog.FmOperationDialog;
import app.dialog.ForceUpdateDialog;
import app.dialog.NoNetworkDialog;
import app.dialog.OperationDialog;
import app.dialog.OverflowDialog;
import app.dialog.RatingDialog;
import app.model.Album;
import app.model.Artist;
import app.model.Ranking;
import app.model.SongList;
import app.util.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import support.AppTestBase;

/** Every activity the manifest declares opens with its layout, and every dialog shows. */
public class ScreensTest extends AppTestBase {

    /**
     * The single song given to the daily, download and local music lists.
     */
    private static Music song() {
        Music music = new Music();
        music.id = "m01";
        music.title = "Song";
        music.artist = "Artist";
        music.url = "http://127.0.0.1/a.wav";
        return music;
    }

    /** What each screen's caller puts in AppState or the intent before opening it. */
    @SuppressWarnings("unchecked")
    private Intent prepare(String name) {
        AppState state = AppState.getInstance();
        Intent intent = new Intent().setClassName(app, name);
        Map<String, Object> items = new HashMap<>();
        Ranking ranking = new Ranking();
        ranking.id = "r1";
        ranking.name = "Chart";
        items.put("RankItemActivity", ranking);
        SongList set = new SongList();
        set.id = "s1";
        set.name = "Set";
        items.put("SongsetItemActivity", set);
        Artist artist = new Artist();
        artist.name = "Ana";
        items.put("ArtistItemActivity", artist);
        Album album = new Album();
        album.id = "0000000000000000";
        album.name = "Favourites";
        items.put("CollectItemActivity", album);
        Map<String, ArrayList<?>> lists = new HashMap<>();
        ArrayList<Ranking> rankings = new ArrayList<>();
        rankings.add(ranking);
        lists.put("RankContentsActivity", rankings);
        ArrayList<SongList> sets = new ArrayList<>();
        sets.add(set);
        lists.put("SongsetContentsActivity", sets);
        ArrayList<Artist> artists = new ArrayList<>();
        artists.add(artist);
        lists.put("ArtistContentsActivity", artists);
        ArrayList<Music> songs = new ArrayList<>();
        songs.add(song());
        lists.put("DailyMusicActivity", songs);
        lists.put("DownloadManagerActivity", songs);
        lists.put("LocalMusicActivity", songs);
        // Keys are simple names: for a.b.RankItemActivity the text after the last dot is
        // RankItemActivity; a name in neither map leaves item and list null.
        String simple = name.substring(name.lastIndexOf('.') + 1);
        state.item = items.get(simple);
        state.list = lists.get(simple);
        if (simple.equals("RecommendActivity")) {
            intent.putExtra("title", "Hot").putExtra("cover", "").putExtra("baseUrl", "http://api.example/app/getHotmusData");
        }
        return intent;
    }

    @Test
    public void everyDeclaredActivityOpensWithItsLayout() throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The exact count of 19 fails the test when an activity is added to or removed from the
        // manifest.
        assertEquals(19, activities.length);
        for (ActivityInfo info : activities) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(info.name).asSubclass(Activity.class), prepare(info.name));
            Activity activity = controller.setup().get();
            View content = activity.findViewById(android.R.id.content);
            // At least one child under the content frame shows a layout was set; the activity name
            // is the failure message.
            assertTrue(info.name, ((android.view.ViewGroup) content).getChildCount() > 0);
            controller.pause().stop().destroy();
            // Drops the singleton after each screen so nothing the last screen set is left for the
            // next.
            AppState.instance = null;
        }
    }

    @Test
    public void everyDialogShows() {
        // PrivacyActivity only hosts the dialogs; OverflowDialog gets null as its second argument.
        Activity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Dialog[] dialogs = {new CollectOperationDialog(activity), new CollectSelectDialog(activity),
                new ConfirmDialog(activity), new CreateCollectDialog(activity), new DownloadItemDialog(activity),
                new FmOperationDialog(activity), new ForceUpdateDialog(activity), new NoNetworkDialog(activity),
                new OperationDialog(activity), new RatingDialog(activity), new OverflowDialog(activity, null)};
        for (Dialog dialog : dialogs) {
            dialog.show();
            idle();
            assertTrue(dialog.getClass().getSimpleName(), dialog.isShowing());
            dialog.dismiss();
        }
    }

    @Test
    public void loadedLyricsHighlightTheLineAtTheGivenTime() throws Exception {
        File file = new File(app.getCacheDir(), "song.lrc");
        try (FileWriter writer = new FileWriter(file)) {
            // Lines start at 1.00 s, 3.50 s and 62.00 s: at 500 ms none has started (-1), at 3600
            // ms index 1 is current, and at 70000 ms the last line, index 2.
            writer.write("[00:01.00]one\n[00:03.50]two\n[01:02.00]three\n");
        }
        LrcView view = new LrcView(app, null);
        view.loadLrc(file);
        view.updateTime(500);
        assertEquals(-1, view.getCurrentLine());
        view.updateTime(3600);
        assertEquals(1, view.getCurrentLine());
        view.updateTime(70000);
        assertEquals(2, view.getCurrentLine());
        assertNotNull(view);
        assertFalse(view.lines.isEmpty());
    }
}
