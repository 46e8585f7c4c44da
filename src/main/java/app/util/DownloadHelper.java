/*
 * Keeps two counters in preferences. One is bumped once per playlist event. The other counts
 * downloads and caps how many songs can start downloading; once the cap is reached, the reward
 * screen opens instead of a download.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.RewardActivity;
import com.syrodor.mp3.player.musicfm.base.App;

import app.cache.OfflineStore;

import org.wlf.filedownloader.FileDownloader;

public class DownloadHelper {

    public static void incrementPlaylistCount() {
        try {
            int counter = PrefsUtil.getInt2(App.getInstance(), "_key_playlist_", 0) + 1;
            PrefsUtil.putValue(App.getInstance(), "_key_playlist_", counter);

        } catch (NullPointerException ex) {
        }
    }

    public static void startDownload(Activity activity, Music music) {
        try {
            if (OfflineStore.getInstance().isDownloaded(App.getInstance(), music.id)) {
                return;
            }

            int counter = PrefsUtil.getInt2(App.getInstance(), "_key_download_", 0);
            // The limit defaults to 20 and is read through the activity context. Example: a
            // counter of 20 with a limit of 20 opens RewardActivity and returns without queuing
            // anything. A counter of 19 queues the song, records it in OfflineStore and stores 20.
            int count = PrefsUtil.getInt2(activity, "_key_downloaded_", 20);

            if (counter >= count) {
                Intent intent = new Intent(activity, RewardActivity.class);
                activity.startActivity(intent);
                return;
            }

            // 把歌曲添加到下载队列
            FileDownloader.start(music.url);
            OfflineStore.getInstance().insertDownload(App.getInstance(), music);

            PrefsUtil.putValue(App.getInstance(), "_key_download_", (counter + 1));

        } catch (NullPointerException ex) {
        }
    }

}
