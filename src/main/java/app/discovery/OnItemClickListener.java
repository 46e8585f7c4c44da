package app.discovery;

import com.android.process.player.Music;

public interface OnItemClickListener {
    /**
     * type is passed through as given. DiscoveryFragment names it position and does not read it.
     */
    void onItemClick(int type, Music music);
}
