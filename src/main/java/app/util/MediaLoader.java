/*
 * Reads songs from the device media store into Music objects. loadLocalMusic walks every audio
 * row, sorted by title, and runs one extra getAlbumArt query per row to get the cover path. It
 * keeps only tracks longer than one minute, and replaces unknown or empty titles and artists with
 * a localized label when the file exists. Any failure is logged and ends the scan, and the list
 * built so far is returned.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;

import java.io.File;
import java.util.ArrayList;

public final class MediaLoader {

    public static String getAlbumArt(ContentResolver contentResolver, int album_id) {
        Uri localUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String artwork_url = "";

     Cursor cursor = null;
      try {
          // The album row is addressed by appending the id to the albums content URI as a path
          // segment. Only the first row's art column is read.
          cursor = contentResolver.query(Uri.parse(localUri.toString() + File.separator + album_id),
                  new String[]{MediaStore.Audio.Albums.ALBUM_ART}, null, null, null);

          if (cursor.moveToNext()) {
              artwork_url = cursor.getString(0);
          }

      } catch (Exception e) {
        // Any query or read failure is logged, and the method then falls through to return its
        // initial value.
        LogUtil.logError(album_id + " has no cover e=" + e.getMessage());

      } finally {
          if (cursor != null) {
              cursor.close();
          }
      }
      return artwork_url;
    }

    public static ArrayList<Music> loadLocalMusic(Context context) {
        ArrayList<Music> list = new ArrayList<>();
        Cursor localCursor = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            localCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  null, null, null, MediaStore.Audio.Media.TITLE);

            if (localCursor.moveToFirst()) {
                while (!localCursor.isAfterLast()) {
                    Music item = new Music();

                    item.id = localCursor.getString(localCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    item.title = localCursor.getString(localCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    item.album = localCursor.getString(localCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    item.artist = localCursor.getString(localCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    item.url = localCursor.getString(localCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                    int duration = localCursor.getInt(localCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    item.cover = getAlbumArt(resolver, localCursor.getInt(localCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

                    // Duration is in milliseconds, so a 61,000 ms track is kept and a 60,000 ms
                    // track is dropped. Kept tracks are added whether or not their file exists;
                    // the existence check only controls the label replacement.
                    if (duration > 60000) {
                        File file = new File(item.url);

                        if (file.exists()) {
                            if (item.title.equals("<unknown>") || item.title.equals("")) {
                                item.title = context.getString(R.string.unknown);
                            }
                            if ("<unknown>".equals(item.artist) || "".equals(item.artist)) {
                                item.artist = context.getString(R.string.unknown);
                            }
                        }
                        list.add(item);
                    }
                    localCursor.moveToNext();
                }
            }

        } catch (Exception e) {
            // An exception stops the loop at that row, so the rows before it remain in the
            // returned list.
            LogUtil.logError("read SD Card music failed e=" + e.getMessage());

        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }

        return list;
    }

}
