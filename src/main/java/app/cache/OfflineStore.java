/*
 * Wraps one lazily opened writable database behind a process-wide singleton and offers reads and
 * writes on three tables: collect menus, songs filed under a menu, and downloads. Each method
 * takes a Context only so that getDatabase can open the database through OfflineDbHelper on first
 * use. A menu's order is an integer kept in the text column mobile and handed to callers in
 * Album.pic; createCollectMenu appends after the last menu, and swapCollectMenuOrder exchanges two
 * positions. Download rows are matched by origin_url, which insertDownload sets equal to the
 * song's url, so the row can still be found after updateDownloadUrl changes url. close drops both
 * the handle and the singleton.
 */
package app.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.process.player.Music;

import app.model.Album;
import app.util.DownloadHelper;
import app.util.ShareUtil;

import java.util.ArrayList;

@SuppressWarnings({"TryFinallyCanBeTryWithResources", "UnusedReturnValue"})
public class OfflineStore {

    // Null until the first getDatabase call; every later query reuses this handle.
    public SQLiteDatabase database = null;

    public static OfflineStore instance = null;
    // The instance is created under the class lock. The second null check stops two threads that
    // both passed the first check from each creating a store.
    public static OfflineStore getInstance(){
        if (instance == null){
            synchronized (OfflineStore.class){
                if (instance == null){
                    instance = new OfflineStore();
                }
            }
        }
        return instance;
    }

    // Collects .................................................................

    public ArrayList<Album> getCollectMenus(Context context){
        ArrayList<Album> albums = new ArrayList<>();
        Cursor cursor = null;
        try {
            // mobile holds the menu position as text, so sort it as a number
            cursor = getDatabase(context).rawQuery("select * from "
                    + "COLLECT_MENU where menu_id"
                    + " != ? order by cast(mobile as integer) asc", new String[]{"0000000000000000"});
            while (cursor.moveToNext()){
                Album album = new Album();
                album.id = cursor.getString(cursor.getColumnIndex("menu_id"));
                album.name = cursor.getString(cursor.getColumnIndex("menu_title"));
                // pic receives the position text, not an image; createCollectMenu and
                // swapCollectMenuOrder read it back as the menu's position.
                album.pic = cursor.getString(cursor.getColumnIndex("mobile"));
                albums.add(album);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
        }

        return albums;
    }

    // Exchanges the two menus' mobile values in two separate updates, using the pic values the
    // caller holds, and exchanges those pic values too, so the held list can be swapped again.
    public void swapCollectMenuOrder(Context context, Album album1, Album album2){
        // Saved because album1.pic is overwritten below. Example: with pics "2" and "5", album1's
        // row gets "5" and album2's row gets "2", and the held objects end with "5" and "2".
        String mobile1 = album1.pic;

        getDatabase(context).execSQL("update COLLECT_MENU set "
                + "mobile=? where menu_id=?",
                new String[]{album2.pic, album1.id});

        getDatabase(context).execSQL("update COLLECT_MENU set "
                + "mobile=? where menu_id=?",
                new String[]{mobile1, album2.id});
        album1.pic = album2.pic;
        album2.pic = mobile1;
    }

    // The new position is the last listed menu's position plus one, which works because
    // getCollectMenus sorts by numeric position. Example: positions 0, 1, 4 give "5"; with no user
    // menus the position is "0". A non-numeric position in the last row makes Integer.valueOf
    // throw.
    public void createCollectMenu(Context context, String title){
        ArrayList<Album> albums = getCollectMenus(context);
        String mobile = "0";
        if (albums != null && albums.size() != 0){
            int mobileNum = Integer.valueOf(albums.get(albums.size() - 1).pic);
            mobile = String.valueOf(mobileNum + 1);
        }
        // Runs before the insert, so it is called even when the insert below is ignored.
        DownloadHelper.incrementPlaylistCount();
        // menu_id is UNIQUE and the insert uses "or ignore", so a random id that matches an
        // existing menu silently adds no menu.
        String menuId = ShareUtil.randomString();
        getDatabase(context).execSQL("insert or ignore into COLLECT_MENU"
                        + "(menu_id, menu_title"
                        + ", mobile) values(?,?,?)",
                new String[]{menuId, title, mobile});
    }

    // Removes only the menu row. Its songs stay in COLLECT until deleteCollectsByMenu is called
    // with the same id.
    public void deleteCollectMenu(Context context, String menuId){
        getDatabase(context).execSQL("delete from COLLECT_MENU"
                + " where menu_id = ?", new String[]{menuId});
    }

    // Maps each COLLECT row onto a Music, with lrc going to lrcUrl; originUrl is left unset. On an
    // exception it returns the rows read so far.
    public ArrayList<Music> getCollectMusics(Context context, String menuId){
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select * from "
                    + "COLLECT where " +
                    "menu_id=?", new String[]{menuId});
            while (cursor.moveToNext()){
                Music music = new Music();
                music.id = cursor.getString(cursor.getColumnIndex("music_id"));
                music.title = cursor.getString(cursor.getColumnIndex("title"));
                music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                music.url = cursor.getString(cursor.getColumnIndex("url"));
                music.cover = cursor.getString(cursor.getColumnIndex("cover"));
                music.lrcUrl = cursor.getString(cursor.getColumnIndex("lrc"));
                musics.add(music);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null)cursor.close();
        }
        return musics;
    }

    public void deleteCollectsByMenu(Context context, String menuId){
        getDatabase(context).execSQL("delete from COLLECT"
                + " where menu_id=?", new String[]{menuId});
    }

    public void deleteCollect(Context context, String menuId, String musicId){
        getDatabase(context).execSQL("delete from COLLECT"
                + " where menu_id=? and music_id=?",
                new String[]{menuId, musicId});
    }

    // COLLECT has no unique constraint, so this lookup is what stops the same song from being
    // added twice to one menu; "insert or ignore" alone would not.
    public void addCollect(Context context, String menuId, Music music){
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select * from "
                            + "COLLECT where menu_id"
                            + "=? and music_id=?",
                    new String[]{menuId, music.id});
            if (cursor == null || cursor.getCount() <= 0){
                getDatabase(context).execSQL("insert or ignore into COLLECT"
                                + "(menu_id, music_id"
                                + ", title, "
                                + "artist, url, "
                                + "cover, lrc"
                                + ") values (?,?,?,?,?,?,?)",
                        new String[]{menuId, music.id, music.title,
                                music.artist, music.url, music.cover,
                                music.lrcUrl});
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null)cursor.close();
        }
    }

    public boolean isCollected(Context context, String menuId, String musicId){
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select * from "
                            + "COLLECT where menu_id"
                            + "=? and music_id=?",
                    new String[]{menuId, musicId});
            // True when at least one matching row exists. Any exception, including a null cursor,
            // yields false through the catch below.
            return cursor.getCount() > 0;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            if (cursor != null)cursor.close();
        }
    }

    // downloads ................................................................

    public void insertDownload(Context context, Music music){
        // origin_url starts as a copy of url and state starts as "0". Because music_id is UNIQUE,
        // inserting the same song again is ignored and leaves the existing row's url and state
        // unchanged.
        getDatabase(context).execSQL("insert or ignore into DOWNLOAD"
                + "(music_id, title, "
                + "artist, url, origin_url"
                + ", cover, lrc"
                + ", state" +
                ") values(?,?,?,?,?,?,?,?)", new String[]{music.id,
                music.title, music.artist, music.url, music.url,
                music.cover, music.lrcUrl, "0"});
    }

    // The url parameter is compared with origin_url, so callers must pass the song's first url,
    // not any later url set by updateDownloadUrl.
    public void updateDownloadState(Context context, String state, String url){
        getDatabase(context).execSQL("update DOWNLOAD set "
                + "state=? where origin_url=?",
                new String[]{state, url});
    }

    // Replaces url but leaves origin_url, so later state updates and deletes keyed on the first
    // url still find the row.
    public void updateDownloadUrl(Context context, String originUrl, String url){
        getDatabase(context).execSQL("update DOWNLOAD set "
                + "url=? where origin_url=?",
                new String[]{url, originUrl});
    }

    // state is compared as text; for example "0" returns downloads that were inserted and not yet
    // moved to another state.
    public ArrayList<Music> getDownloadsByState(Context context, String state){
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select * from "
                    + "DOWNLOAD where state=?", new String[]{state});
            while (cursor.moveToNext()){
                Music music = new Music();
                music.id = cursor.getString(cursor.getColumnIndex("music_id"));
                music.title = cursor.getString(cursor.getColumnIndex("title"));
                music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                music.url = cursor.getString(cursor.getColumnIndex("url"));
                music.originUrl = cursor.getString(cursor.getColumnIndex("origin_url"));
                music.cover = cursor.getString(cursor.getColumnIndex("cover"));
                music.lrcUrl = cursor.getString(cursor.getColumnIndex("lrc"));
                musics.add(music);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null)cursor.close();
        }
        return musics;
    }

    public void deleteDownload(Context context, String originUrl){
        getDatabase(context).execSQL("delete from DOWNLOAD"
                + " where origin_url=?", new String[]{originUrl});
    }

    // True for a row in any state, including the initial "0", so this reports that the song was
    // recorded in DOWNLOAD, not that the download finished.
    public boolean isDownloaded(Context context, String musicId){
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select " +
                    "music_id from DOWNLOAD"
                    + " where music_id=?",
                    new String[]{musicId});
            if (cursor != null && cursor.getCount() > 0){
                return true;
            }else { return false;}
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            if (cursor != null) cursor.close();
        }
    }

    // Clearing instance means the next getInstance builds a new store, which opens its own
    // database on first use.
    public void close(){
        if (database != null) database.close();
        instance = null;
    }
    
    // The Context matters only on the first call. getWritableDatabase runs
    // OfflineDbHelper.onCreate when the file is new, so the tables exist before any query.
    public SQLiteDatabase getDatabase(Context context){
        if (database == null) {
            OfflineDbHelper helper = new OfflineDbHelper(context);
            database = helper.getWritableDatabase();
        }
        return database;
    }
}
