/*
 * Opens the database file "OFFLINE.db" at schema version 1 and, when it is first created, builds
 * three all-text tables: COLLECT_MENU for named collect menus, COLLECT for the songs filed under
 * each menu, and DOWNLOAD for downloaded songs keyed by a unique music_id. It also seeds one fixed
 * menu row. OfflineStore is the only code shown here that reads or writes these tables.
 */
package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineDbHelper extends SQLiteOpenHelper {

    public OfflineDbHelper(Context context){
        super(context, "OFFLINE.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists COLLECT_MENU"
                + "(menu_id varchar(100"
                +") UNIQUE, menu_title"
                +" varchar(100),mobile"
                +" varchar(100))");
        db.execSQL("create table if not exists COLLECT"
                +"(menu_id varchar(100), "
                + "music_id varchar(100), "
                + "title varchar(100), "
                + "artist varchar(100), "
                + "url varchar(100), "
                + "cover varchar(100), "
                + "lrc varchar(100))");
        // Seeds the menu row with the fixed id; OfflineStore.getCollectMenus filters out this id,
        // so this row never appears among the user's menus. Because menu_id is UNIQUE, "insert or
        // ignore" keeps it to a single row.
        db.execSQL("insert or ignore into COLLECT_MENU("
        + "menu_id, menu_title"
        + ", mobile"
                +") values(?,?,?)", new String[]{"0000000000000000", "love_collect", "0"});
        // state is text. OfflineStore.insertDownload writes "0" into it, and later updates and
        // deletes find the row through origin_url rather than music_id.
        db.execSQL("create table if not exists DOWNLOAD"
                + "(music_id varchar(100"
                +") UNIQUE, title varchar(100), "
                + "artist varchar(100), "
                + "url varchar(100), "
                + "origin_url varchar(100), "
                + "cover varchar(100), "
                + "lrc varchar(100), "
                + "state varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
