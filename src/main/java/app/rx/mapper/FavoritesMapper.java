package app.rx.mapper;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.base.App;

import app.cache.OfflineStore;

import java.util.ArrayList;

/**
 * Ignores its input and returns the songs stored under the fixed collect id that onLoveCollect in
 * DiscoveryFragment writes to, for use through RxHelper.request.
 */
public final class FavoritesMapper implements io.reactivex.functions.Function<String, ArrayList<Music>> {
    @Override
    public ArrayList<Music> apply(String value) throws Exception {
        return OfflineStore.getInstance().getCollectMusics(App.getInstance(), "0000000000000000");
    }
}
