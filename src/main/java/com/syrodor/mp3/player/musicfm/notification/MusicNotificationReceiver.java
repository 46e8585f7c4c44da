package com.syrodor.mp3.player.musicfm.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrodor.mp3.player.musicfm.LockActivity;
import com.syrodor.mp3.player.musicfm.base.App;

import app.player.PlayerManager;
import app.notify.PlayerNotification;
import app.util.PrefsUtil;

/**
 * Handles the actions added in BindService.registerNotificationReceiver: the notification's three
 * buttons, and the screen going off, which opens the lock-screen player while a song plays and the
 * lock-screen switch is on. Any other action does nothing.
 */
public class MusicNotificationReceiver extends BroadcastReceiver
{
    /**
     * According to the Action of intent, the music player is controlled.
     *
     */

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            String broadCastAction = intent.getAction();

            // A null action throws here and the catch below swallows it, so the broadcast is
            // ignored.
            if (broadCastAction.equals("com.android.musicfm.process.player.state"))
            {
                // Toggle: only the playing status pauses. Paused, stopped or any other value
                // starts playback.
                if (PlayerManager.getInstance().getPlayState().equals("_music_playing_"))
                {
                    PlayerManager.getInstance().pause();
                }
                else
                {
                    PlayerManager.getInstance().play();
                }
            }
            else if (broadCastAction.equals("com.android.musicfm.process.player.next"))
            {
                PlayerManager.getInstance().next();
            }
            else if (broadCastAction.equals("com.android.musicfm.process.player.cancel"))
            {
                // Playback stops before the notification is removed, so nothing keeps playing
                // after it disappears.
                PlayerManager.getInstance().stop();
                PlayerNotification.getInstance().cancelNotification(App.getInstance());
            }
            else if (broadCastAction.equals(Intent.ACTION_SCREEN_OFF)
                    && PrefsUtil.getBoolean2(context, "key_lock_screen", true)
                    && PlayerManager.getInstance().getPlayState().equals("_music_playing_"))
            {
                context.startActivity(new Intent(context, LockActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
