/*
 * Listener for song rows that adds a callback for the overflow "more" button.
 */
package app.adapter;

import com.android.process.player.Music;

public interface MusicItemListener extends ItemClickListener<Music>{
    void onMoreClick(int pos, Music item);
}
