package app.rx.mapper;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.base.App;

import app.util.MediaLoader;

import java.util.ArrayList;

/**
 * Ignores its input and returns the list from MediaLoader.loadLocalMusic for the application
 * instance, so RxHelper.request can run it on an io thread.
 */
public final class LocalSongsMapper implements io.reactivex.functions.Function<String, ArrayList<Music>> {

    @Override
    public ArrayList<Music> apply(String s) throws Exception {
        return MediaLoader.loadLocalMusic(App.getInstance());
    }
}
