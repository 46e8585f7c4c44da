package com.android.process.player;

import com.android.process.player.Music;

// What PlayService tells the app process.
oneway interface IPlayerStateCallback {
    void onMusicChanged(in Music music);
    void onProgressChanged(int duration, int position);
    // the play state strings of IPlayer.getPlayState()
    void onMessage(String state);
}
