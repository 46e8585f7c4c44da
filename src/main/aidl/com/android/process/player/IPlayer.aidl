package com.android.process.player;

import com.android.process.player.Music;
import com.android.process.player.IPlayerStateCallback;

// The player of the ":play" process (PlayService), as PlayerManager and BindService call it.
interface IPlayer {
    // the play mode: "_play_mode_cycle_", "_play_mode_single_" or "_play_mode_random_"
    void setSource(String mode);
    // fmList: the list is an FM channel's
    void setPlaylist(in List<Music> list, boolean fmList);
    void playIndex(int index);
    void seekTo(int position);
    void next();
    void previous();
    void play();
    void pause();
    void stop();
    boolean isFmList();
    Music getCurrentMusic();
    // "_music_playing_", "_music_paused_", "_music_stopped_" or "_music_BUFF_"
    String getPlayState();
    void registerCallback(IPlayerStateCallback callback);
    void unregisterCallback(IPlayerStateCallback callback);
}
