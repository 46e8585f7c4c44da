package app.discovery;

import com.android.process.player.Music;

public interface OnItemClickListener {
    /**
     * position is the tapped row's; DiscoveryFragment does not read it.
     */
    void onItemClick(int position, Music music);
}
