/*
 * Immutable pair that LrcDownloader dedupes by URL and reports by song id.
 */
package app.download.lyric;

/**
 * One lyric download: the song it belongs to and the URL of its LRC file.
 */
public final class LrcTask {

    public final String musicId;
    public final String lrcUrl;

    public LrcTask(String musicId, String lrcUrl) {
        this.musicId = musicId;
        this.lrcUrl = lrcUrl;
    }
}
