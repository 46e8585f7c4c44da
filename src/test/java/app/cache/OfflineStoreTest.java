/*
 * Runs the collection store end to end against Robolectric's application context. Each test
 * creates a menu, adds songs, reads them back, checks membership, and then deletes a song, the
 * menu and the menu's songs. The store is reached through getInstance and closed after every test.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.process.player.Music;

import app.model.Album;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfflineStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeStore() {
        // Runs after every test, including failing ones, so the next test does not find the store
        // left open.
        OfflineStore.getInstance().close();
    }

    /**
     * The artist and url are derived from the id, so each stored song's fields can be checked
     * separately from its title.
     */
    private static Music song(String id, String title) {
        Music music = new Music();
        music.id = id;
        music.title = title;
        music.artist = "Artist " + id;
        music.url = "http://127.0.0.1/" + id + ".wav";
        return music;
    }

    @Test
    public void collectionKeepsEachSongOnceAndForgetsDeletedOnes() {
        OfflineStore store = OfflineStore.getInstance();
        store.createCollectMenu(context, "Road trip");
        ArrayList<Album> menus = store.getCollectMenus(context);
        assertEquals(1, menus.size());
        assertEquals("Road trip", menus.get(0).name);
        String menuId = menus.get(0).id;

        store.addCollect(context, menuId, song("s1", "First"));
        store.addCollect(context, menuId, song("s2", "Second"));
        // s1 is added a second time. The count below must stay at 2, and the songs come back in
        // the order they were first added.
        store.addCollect(context, menuId, song("s1", "First"));

        ArrayList<Music> songs = store.getCollectMusics(context, menuId);
        assertEquals(2, songs.size());
        assertEquals("First", songs.get(0).title);
        assertEquals("Artist s2", songs.get(1).artist);
        assertTrue(store.isCollected(context, menuId, "s2"));

        store.deleteCollect(context, menuId, "s1");
        assertEquals(1, store.getCollectMusics(context, menuId).size());
        store.deleteCollectMenu(context, menuId);
        // The menu and its songs are removed by two separate calls. Both are needed for the two
        // emptiness checks that follow.
        store.deleteCollectsByMenu(context, menuId);
        assertTrue(store.getCollectMenus(context).isEmpty());
        assertTrue(store.getCollectMusics(context, menuId).isEmpty());
    }
}
