package app.rx.mapper;

import com.syrodor.mp3.player.musicfm.base.App;

import app.cache.OfflineStore;
import app.model.Album;

import java.util.ArrayList;

/**
 * Ignores its input and loads every collect menu from OfflineStore, so RxHelper.request can run
 * the read on an io thread.
 */
public final class AlbumListMapper implements io.reactivex.functions.Function<String, ArrayList<Album>> {

    @Override
    public ArrayList<Album> apply(String value) {
        return OfflineStore.getInstance().getCollectMenus(App.getInstance());
    }
}
