package app.rx.mapper;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.base.App;

import app.cache.OfflineStore;

import java.util.ArrayList;

/**
 * Uses its input as a collect id and returns that collect's songs from OfflineStore; unlike the
 * other mappers, its input changes the result.
 */
public final class SearchMapper implements io.reactivex.functions.Function<String, ArrayList<Music>> {

    @Override
    public ArrayList<Music> apply(String id) throws Exception {
        return OfflineStore.getInstance().getCollectMusics(App.getInstance(), id);
    }
}
