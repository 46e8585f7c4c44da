/*
 * Drives the Library page of MainActivity through Robolectric, after seeding songs, collections
 * and the download switch into OfflineStore, AppState and a fake MediaStore. Each test opens the
 * app with openLibrary, which also keeps the LibraryFragment so drag can reach its touch callback.
 * Taps on rows and sheet dialogs start activities that next() picks up and builds with the intent
 * the tap recorded. The Library page stays alive while those screens are used, so later waits on
 * its counts show that changes made elsewhere flow back to it. Assertions also read OfflineStore
 * directly, to check what was stored and not only what is shown.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.CollectItemActivity;
import com.syrodor.mp3.player.musicfm.DownloadActivity;
import com.syrodor.mp3.player.musicfm.LocalMusicActivity;
import com.syrodor.mp3.player.musicfm.MainActivity;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.fragment.discovery.item.DiscoveryItemDaily;

import app.cache.OfflineStore;
import app.library.ui.LibraryFragment;
import app.model.Album;
import app.player.PlayerManager;
import app.util.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import support.AppTestBase;

public class LibraryTest extends AppTestBase {

    /**
     * Set by openLibrary; the last test reaches the daily list inside its view pager through it.
     */
    private MainActivity main;
    /**
     * Set by the last openLibrary; drag reaches the page's touch callback through it.
     */
    private LibraryFragment library;

    /** MediaStore as MediaLoader reads it: audio rows (id, title, artist, album, file, duration). */
    private void mediaStore(Object[]... rows) {
        // Registers a provider under the "media" authority in Robolectric's resolver, so
        // MediaStore queries from the app reach these rows instead of a device database.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                // Any URI outside the audio table, such as an album-art lookup, gets an empty
                // cursor with only the ALBUM_ART column, so no art is ever found.
                if (!uri.getPath().startsWith("/external/audio/media")) {
                    return new MatrixCursor(new String[]{MediaStore.Audio.Albums.ALBUM_ART});
                }
                // Selection, arguments and sort order are ignored and every query returns all
                // rows, so any filtering the tests observe, such as the 30-second song left out of
                // the count, happens in the app after reading.
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID});
                for (Object[] row : rows) {
                    // Each row is id, title, artist, album, file path and duration in
                    // milliseconds; ALBUM_ID is always 1, so every song shares one album id.
                    cursor.addRow(new Object[]{row[0], row[1], row[2], row[3], row[4], row[5], 1});
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                // Only query matters here; type, insert, delete and update answer nothing and
                // change no rows.
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    private Music song(String id) {
        // Both URLs point at the test server, so playing the song and loading its cover go over
        // HTTP; the title "Song <id>" is what the delete prompt quotes, as in "Song m01".
        Music music = new Music();
        music.id = id;
        music.title = "Song " + id;
        music.artist = "Artist";
        music.url = server.getBaseUrl() + "/media/audio/" + id + ".wav";
        music.cover = server.getBaseUrl() + "/media/img/" + id + ".png";
        return music;
    }

    /** Opens the app and taps the Library item of the bottom menu; answers the Library page. */
    private View openLibrary() throws Exception {
        // setup() takes the activity through create, start and resume, so the bottom menu exists
        // before the tap.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        startRequestedServices();
        // Child 2 of the bottom menu is the Library item.
        main.bottomMenu.getChildAt(2).performClick();
        idle();
        // The fragment is found by type among those the manager holds; if none is there the call
        // fails with AssertionError rather than returning null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LibraryFragment) {
                library = (LibraryFragment) f;
                return f.getView();
            }
        }
        throw new AssertionError("no library page");
    }

    /** The screen the last tap asked for, opened as Android would. */
    private static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity takes the intent off the recorded queue, so each call consumes
        // one start and a second call sees the following one or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent hands the screen the same extras the tap put there,
        // which is why favourites and Road open with different titles.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling after the click lets work posted by the dialog run before the next dialog is
        // looked up or an assertion reads state.
        idle();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The resource the row's cover was made from: -1 for a loaded image, 0 for none. */
    private static int cover(View row) {
        Drawable drawable = ((ImageView) row.findViewById(R.id.cover)).getDrawable();
        // The tests compare this with R.mipmap.ic_place to tell the placeholder from a cover
        // loaded from a URL.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static String playing() {
        Music music = PlayerManager.getInstance().getCurrentMusic();
        // Null while nothing is queued, so the waits below write "7".equals(playing()) to avoid a
        // null dereference.
        return music == null ? null : music.id;
    }

    private ArrayList<String> menuNames() {
        ArrayList<String> names = new ArrayList<>();
        // Names come back in the store's order, which is how the drag test checks that the new
        // order was saved and not only shown.
        for (Album album : OfflineStore.getInstance().getCollectMenus(app)) names.add(album.name);
        return names;
    }

    private File localFile() throws Exception {
        // createNewFile leaves an existing file as it is, so the path always exists on disk for
        // the MediaStore rows; the file itself is empty.
        File file = new File(app.getFilesDir(), "long.mp3");
        file.createNewFile();
        return file;
    }

    /**
     * J24: local songs over a minute, favourites (opened from their row), each collection's count and
     * cover; the download entry once downloads are on, and after that for good.
     */
    @Test
    public void overviewCountsSongsAndShowsTheDownloadEntryOnceDownloadsAreOn() throws Exception {
        View page = openLibrary();
        // Before any seeding the page must show zero local and zero favourite songs and keep the
        // download entry hidden.
        waitFor(() -> text(page, R.id.numLocalMusic).equals("0 songs"));
        assertEquals("0 songs", text(page, R.id.numCollectMusic));
        assertEquals(View.GONE, page.findViewById(R.id.layoutDownload).getVisibility());

        File file = localFile();
        // Both rows point at the same existing file, so only the duration tells them apart: 90000
        // ms is kept and 30000 ms dropped, which gives "1 songs" below.
        mediaStore(new Object[]{1, "Long", "<unknown>", "A", file.getPath(), 90000},
                new Object[]{2, "Short", "B", "A", file.getPath(), 30000});
        OfflineStore store = OfflineStore.getInstance();
        store.addCollect(app, "0000000000000000", song("m01"));
        store.addCollect(app, "0000000000000000", song("m02"));
        store.createCollectMenu(app, "Road");
        store.createCollectMenu(app, "Empty");
        // Road was created first, so get(0) is Road and m03 lands in it rather than in favourites.
        store.addCollect(app, store.getCollectMenus(app).get(0).id, song("m03"));
        // The flag is set before the second openLibrary, so the new page reads it when it is
        // built.
        AppState.getInstance().setDownloadEnabled(true);

        // A fresh page is opened because the first one was built before any of this data existed.
        View page2 = openLibrary();
        waitFor(() -> text(page2, R.id.numLocalMusic).equals("1 songs"));
        // m01 and m02 count as favourites; m03 is counted only on Road's row.
        assertEquals("2 songs", text(page2, R.id.numCollectMusic));
        RecyclerView list = page2.findViewById(R.id.recyclerView);
        // Collections are listed in creation order: Road, with one song, at row 0 and Empty at row
        // 1.
        waitFor(() -> text(row(list, 0), R.id.subtitle).equals("1 songs"));
        assertEquals("Road", text(row(list, 0), R.id.title));
        assertEquals("0 songs", text(row(list, 1), R.id.subtitle));
        // Road's cover is loaded from m03's cover URL, while Empty, which has no song, keeps the
        // placeholder resource.
        waitFor(() -> cover(row(list, 0)) == -1);
        assertEquals(R.mipmap.ic_place, cover(row(list, 1)));
        page2.findViewById(R.id.layoutCollectMusic).performClick();
        // next() confirms the tap started CollectItemActivity and builds it with that intent.
        CollectItemActivity favourites = next(CollectItemActivity.class);
        assertEquals("My favorites", favourites.titleView.getText().toString());
        assertEquals(2, favourites.recyclerView.getAdapter().getItemCount());
        View download = page2.findViewById(R.id.layoutDownload);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        next(DownloadActivity.class);

        // With the held AppState instance dropped, the third page cannot read the flag from the
        // object set above, so a visible entry shows that the switch outlasts it.
        AppState.instance = null;
        View page3 = openLibrary();
        assertEquals(View.VISIBLE, page3.findViewById(R.id.layoutDownload).getVisibility());
    }

    /** J25: the local list from MediaStore; a tapped row plays, "more" adds it to a collection. */
    @Test
    public void localSongPlaysWhenTappedAndGoesIntoACollection() throws Exception {
        // One song of 90 seconds whose artist is "<unknown>", which the list shows as "Unknown".
        mediaStore(new Object[]{7, "Long", "<unknown>", "A", localFile().getPath(), 90000});
        // Road is created before the page opens, so it is the only row in the collection picker.
        OfflineStore.getInstance().createCollectMenu(app, "Road");
        View page = openLibrary();
        waitFor(() -> text(page, R.id.numLocalMusic).equals("1 songs"));
        page.findViewById(R.id.layoutLocalMusic).performClick();
        LocalMusicActivity local = next(LocalMusicActivity.class);

        View first = row(local.recyclerView, 0);
        assertEquals("Unknown", text(first, R.id.subtitle));
        first.findViewById(R.id.rootView).performClick();
        // The MediaStore id 7 comes back as the string "7" on the playing Music.
        waitFor(() -> "7".equals(playing()));

        first.findViewById(R.id.overFlow).performClick();
        Dialog select = latestDialog();
        // Row 0 of the picker is Road, the only collection there is.
        row((RecyclerView) select.findViewById(R.id.recyclerView), 0).findViewById(R.id.item).performClick();
        String road = OfflineStore.getInstance().getCollectMenus(app).get(0).id;
        assertEquals("Long", OfflineStore.getInstance().getCollectMusics(app, road).get(0).title);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The Library page opened earlier updates its Road row without being reopened.
        waitFor(() -> text(row(list, 0), R.id.subtitle).equals("1 songs"));
    }

    /** J26: create (an empty name refused), open, play, and the collection's song sheet. */
    @Test
    public void collectionIsCreatedOpenedPlayedAndItsSongsHandled() throws Exception {
        // Downloads are switched on first, so the song sheet offers the download action used
        // below.
        AppState.getInstance().setDownloadEnabled(true);
        OfflineStore store = OfflineStore.getInstance();
        View page = openLibrary();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        page.findViewById(R.id.editSongList).performClick();
        page.findViewById(R.id.createSongList).performClick();
        // Confirming with the name left blank must show the toast and create nothing.
        tap(latestDialog(), R.id.positive);
        assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(menuNames().isEmpty());
        page.findViewById(R.id.createSongList).performClick();
        ((EditText) latestDialog().findViewById(R.id.editText)).setText("Road");
        tap(latestDialog(), R.id.positive);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Road", text(row(list, 0), R.id.title));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.deleteButton).getVisibility());
        // The songs are written straight to the store after the row exists; the collection screen
        // opened next reads them from there.
        String road = store.getCollectMenus(app).get(0).id;
        store.addCollect(app, road, song("m01"));
        store.addCollect(app, road, song("m02"));

        row(list, 0).findViewById(R.id.rootView).performClick();
        CollectItemActivity collection = next(CollectItemActivity.class);
        assertEquals("Road", collection.titleView.getText().toString());
        ArrayList<View> playAll = new ArrayList<>();
        collection.getWindow().getDecorView().findViewsWithText(playAll, "Play all", View.FIND_VIEWS_WITH_TEXT);
        // "Play all" is found by its text because the test holds no field for it; it starts with
        // the first song, m01.
        playAll.get(0).performClick();
        waitFor(() -> "m01".equals(playing()));
        // The first row is kept before the second row is tapped, so every sheet action below
        // targets m01 while m02 plays.
        View first = row(collection.recyclerView, 0);
        row(collection.recyclerView, 1).findViewById(R.id.rootView).performClick();
        waitFor(() -> "m02".equals(playing()));

        first.findViewById(R.id.overFlow).performClick();
        tap(latestDialog(), R.id.layoutAddCollect);
        // m01 goes into favourites, which were empty, so the Library page's count becomes 1.
        tap(latestDialog(), R.id.loveCollect);
        waitFor(() -> text(page, R.id.numCollectMusic).equals("1 songs"));
        first.findViewById(R.id.overFlow).performClick();
        tap(latestDialog(), R.id.layoutShare);
        // Share starts an ACTION_SEND activity, read from the application's record of started
        // activities.
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        first.findViewById(R.id.overFlow).performClick();
        tap(latestDialog(), R.id.layoutDownload);
        assertEquals("Added to downloads", ShadowToast.getTextOfLatestToast());
        // The toast shows at once, but the stored download entry may arrive later, hence the wait.
        waitFor(() -> store.getDownloadsByState(app, "1").size() == 1);
        first.findViewById(R.id.overFlow).performClick();
        tap(latestDialog(), R.id.layoutDelete);
        Dialog confirm = latestDialog();
        // The prompt quotes the song's title, "Song m01", built by song().
        assertEquals("Delete \"Song m01\"?", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        tap(confirm, R.id.positive);
        // After confirming, the screen and the store both hold only m02, and the Library row drops
        // from 2 songs to 1.
        assertEquals(1, collection.recyclerView.getAdapter().getItemCount());
        assertEquals("m02", store.getCollectMusics(app, road).get(0).id);
        assertEquals(1, store.getCollectMusics(app, road).size());
        waitFor(() -> text(row(list, 0), R.id.subtitle).equals("1 songs"));
    }

    /** J26 edit mode: dragged rows keep their new order; a collection goes after confirming, with its songs. */
    @Test
    public void editModeReordersByDraggingAndDeletesACollection() throws Exception {
        OfflineStore store = OfflineStore.getInstance();
        // Created in the order A, B, C, so get(0) is A, which then gets m01.
        for (String name : new String[]{"A", "B", "C"}) store.createCollectMenu(app, name);
        String a = store.getCollectMenus(app).get(0).id;
        store.addCollect(app, a, song("m01"));
        View page = openLibrary();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The same button puts the page into edit mode: rows show delete buttons and a tap no
        // longer opens the collection.
        page.findViewById(R.id.editSongList).performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.deleteButton).getVisibility());
        row(list, 0).findViewById(R.id.rootView).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Starting from A, B, C, moving 2 to 1 gives A, C, B; 1 to 0 gives C, A, B; 2 to 1 gives
        // C, B, A, which the store must now hold.
        drag(list, 2, 1);
        drag(list, 1, 0);
        drag(list, 2, 1);
        assertEquals(Arrays.asList("C", "B", "A"), menuNames());

        // Row 2 is A, the collection that holds m01.
        row(list, 2).findViewById(R.id.deleteButton).performClick();
        Dialog confirm = latestDialog();
        assertEquals("Delete this playlist?", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        tap(confirm, R.id.positive);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("C", "B"), menuNames());
        // Deleting A also drops its songs from the store, so a lookup by its old id finds nothing.
        assertTrue(store.getCollectMusics(app, a).isEmpty());
    }

    /** Moves a row one place as ItemTouchHelper does while the user drags it in edit mode. */
    private void drag(RecyclerView list, int from, int to) {
        // touchCallback is the callback the page wires to its ItemTouchHelper; calling onMove
        // directly does what a drag across one row does.
        ItemTouchHelper.Callback callback = library.views.touchCallback;
        // Long-press drag must be enabled on the callback before any move is made.
        assertTrue(callback.isLongPressDragEnabled());
        row(list, 0);
        callback.onMove(list, list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
        idle();
    }

    /** J27: a song sheet adds a song once to a collection and once to favourites; the Library page follows. */
    @Test
    public void songSheetAddsASongOnceAndTheLibraryPageFollows() throws Exception {
        OfflineStore store = OfflineStore.getInstance();
        store.createCollectMenu(app, "Road");
        String road = store.getCollectMenus(app).get(0).id;
        View page = openLibrary();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && text(row(list, 0), R.id.subtitle).equals("0 songs"));
        // The first song of the daily list on the discovery page supplies the song sheet used
        // below.
        DiscoveryItemDaily daily = find(main.viewPager, DiscoveryItemDaily.class);
        waitFor(() -> daily.recyclerView.getAdapter() != null && daily.recyclerView.getAdapter().getItemCount() > 0);
        View song = row(daily.recyclerView, 0);
        // Each pass adds the same song to favourites and to Road; after two passes each still
        // holds one copy, so a repeated add does not duplicate it.
        for (int i = 0; i < 2; i++) {
            song.findViewById(R.id.overFlow).performClick();
            tap(latestDialog(), R.id.layoutAddCollect);
            tap(latestDialog(), R.id.loveCollect);
            song.findViewById(R.id.overFlow).performClick();
            tap(latestDialog(), R.id.layoutAddCollect);
            row((RecyclerView) latestDialog().findViewById(R.id.recyclerView), 0).findViewById(R.id.item).performClick();
        }
        assertEquals(1, store.getCollectMusics(app, "0000000000000000").size());
        assertEquals(1, store.getCollectMusics(app, road).size());
        waitFor(() -> text(page, R.id.numCollectMusic).equals("1 songs"));
        waitFor(() -> text(row(list, 0), R.id.subtitle).equals("1 songs"));

        song.findViewById(R.id.overFlow).performClick();
        tap(latestDialog(), R.id.layoutAddCollect);
        // A collection created from the sheet joins the end of the Library list but does not
        // receive the song, hence "0 songs" for Night.
        tap(latestDialog(), R.id.createCollect);
        ((EditText) latestDialog().findViewById(R.id.editText)).setText("Night");
        tap(latestDialog(), R.id.positive);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Night", text(row(list, 1), R.id.title));
        waitFor(() -> text(row(list, 1), R.id.subtitle).equals("0 songs"));
    }

}
