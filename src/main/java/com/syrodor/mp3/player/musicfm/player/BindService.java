/*
 * Keeps playback running as a started, sticky foreground service. onCreate posts a low-importance
 * notification, binds PlayService and hands the returned IPlayer proxy to PlayerManager, hooks the
 * headset media buttons, listens for downloads and registers MusicNotificationReceiver. onDestroy
 * undoes these steps. The player field is shared state: the connection callbacks set it and clear
 * it, and onDestroy clears it too. onBind returns null, so the service only works by being
 * started, and the headset and notification paths control playback through PlayerManager rather
 * than through this class.
 */
package com.syrodor.mp3.player.musicfm.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.process.player.IPlayer;
import com.android.process.player.PlayService;
import com.syrodor.mp3.player.musicfm.MainActivity;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.notification.MusicNotificationReceiver;
import com.syrodor.mp3.player.musicfm.utils.headset.HeadSet;

import app.player.PlayerManager;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.events.ServiceStateHub;
import app.cache.OfflineStore;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class BindService extends Service
{

    /**
     * A single instance, so the object registered in registerNotificationReceiver is the same one
     * unregisterReceiver removes at the end of onDestroy.
     */
    public MusicNotificationReceiver receiver = new MusicNotificationReceiver();
    /**
     * Null until onServiceConnected runs, because binding is asynchronous; it is reset to null on
     * disconnect and in onDestroy.
     */
    public IPlayer player = null;

    public ServiceConnection serviceConnection = new ServiceConnection()
    {
        // Runs on the main thread once PlayService is bound and turns the raw binder into an
        // IPlayer proxy.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            // The proxy is stored and bound to PlayerManager before the saved mode is applied, so
            // player below is not null.
            player = IPlayer.Stub.asInterface(iBinder);
            PlayerManager.getInstance().bind(player, true);

            // set player mode
            String mode = PrefsUtil.getString2(BindService.this, "_key_play_mode_", "_play_mode_cycle_");

            // The saved play mode falls back to "_play_mode_cycle_" when none is stored. A
            // RemoteException from the remote call is only logged, and the connection stays in
            // use.
            try
            {
                player.setSource(mode);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        // Android calls this when the process hosting PlayService dies, not on unbindService.
        // PlayerManager is released before the field is cleared, so it does not keep using the
        // dead proxy. With BIND_AUTO_CREATE, the binding stays and onServiceConnected fires again
        // when the service restarts.
        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            PlayerManager.getInstance().release();
            player = null;
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Run as a foreground service with a persistent notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // TrackService uses the same channel id and notification id 2, so both services post
            // into one notification slot. Creating a channel that already exists does not add a
            // second one.
            String CHANNEL_ID = "musicfm_channel_02";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "musicfm",
                    NotificationManager.IMPORTANCE_LOW);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);

            Intent notificationIntent = new Intent(BindService.this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent. Tapping the
            // notification brings MainActivity to the front instead of stacking a new copy.
            PendingIntent pendingIntent = PendingIntent.getActivity(BindService.this,
                    1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_small_icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_subtxt))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .build();
            startForeground(2, notification);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Before Android O, no channel is needed. Any failure here is only logged, and the
            // service carries on without foreground status.
            try
            {
                Intent notificationIntent = new Intent(BindService.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent pendingIntent = PendingIntent.getActivity(BindService.this,
                        1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_small_icon)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.app_subtxt))
                        .setContentIntent(pendingIntent).setAutoCancel(false)
                        .setOngoing(false)
                        .build();

                startForeground(2, notification);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Bind the play service
        bindPlayService();

        // Register headphone control button listener
        registerHeadSetListener();

        // Register download status listener
        FileDownloader.registerDownloadStatusListener(downloadStatusListener);

        // Notification Broadcast
        registerNotificationReceiver();
    }

    /**
     * START_STICKY makes the system recreate the service after killing it. That runs onCreate
     * again, which rebinds and re-registers everything. The intent itself is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

    /**
     * Start playing services.
     *
     */

    public final void bindPlayService()
    {
        // Skip binding when the player manager reports it is already set up
        if (PlayerManager.getInstance().isBound())
        {
            // Skips a second bind when PlayerManager already reports itself bound, for example
            // after another path set it up.
            System.out.println("return bind");
            return;
        }

        Intent playServiceIntent = new Intent(BindService.this, PlayService.class);
        // BIND_AUTO_CREATE starts PlayService if it is not running. The proxy arrives later in
        // onServiceConnected, so player is still null when this returns.
        bindService(playServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Registers the receiver for notification actions.
     *
     */

    public final void registerNotificationReceiver()
    {
        // The action strings must match the ones MusicNotificationReceiver compares against.
        // ACTION_SCREEN_OFF is delivered only to receivers registered at runtime, which is why it
        // is registered here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.musicfm.process.player.state");
        filter.addAction("com.android.musicfm.process.player.next");
        filter.addAction("com.android.musicfm.process.player.cancel");
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(receiver, filter);
    }

    /**
     * Headphone control button listener.
     *
     */

    public HeadSet.ButtonListener headSetListener = new HeadSet.ButtonListener()
    {
        // The preference "key_head_set" defaults to false, so headset buttons do nothing until it
        // is enabled. It is read on each press, so toggling it takes effect at once. Any play
        // state other than the three handled is ignored.
        @Override
        public void onPlayPause()
        {
            try
            {
                boolean headSet = PrefsUtil.getBoolean2(BindService.this, "key_head_set", false);

                if (headSet)
                {
                    String state = PlayerManager.getInstance().getPlayState();
                    if (state.equals("_music_playing_"))
                    {
                        // Playing: pause
                        PlayerManager.getInstance().pause();
                    }
                    else if (state.equals("_music_paused_"))
                    {
                        // Paused: resume
                        PlayerManager.getInstance().play();
                    }
                    else if (state.equals("_music_stopped_"))
                    {
                        // Stopped: play the next track
                        PlayerManager.getInstance().next();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onPrevious()
        {
            try
            {
                // The same "key_head_set" gate as onPlayPause; when it is off, the press is
                // dropped.
                boolean headSet = PrefsUtil.getBoolean2(BindService.this, "key_head_set", false);

                if (headSet)
                {
                    PlayerManager.getInstance().previous();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onNext()
        {
            try
            {
                // The same gate again; this press skips to the next track through PlayerManager.
                boolean headSet = PrefsUtil.getBoolean2(BindService.this, "key_head_set", false);

                if (headSet)
                {
                    PlayerManager.getInstance().next();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * headphone control button listener.
     *
     */

    public final void registerHeadSetListener()
    {
        try
        {
            // Unregistering first means that calling this again, as happens on each sticky
            // restart, does not stack media-button registrations. The listener is set before
            // registering, so the first press already reaches it.
            HeadSet.getInstance().unregisterMediaButton(BindService.this);
            HeadSet.getInstance().setListener(headSetListener);
            HeadSet.getInstance().registerMediaButton(BindService.this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unregistered headset listener.
     *
     */

    public final void unregisterHeadSetListener()
    {
        try
        {
            // Only NullPointerException is caught here, unlike in registerHeadSetListener, so any
            // other exception from HeadSet propagates out of onDestroy.
            HeadSet.getInstance().unregisterMediaButton(BindService.this);
            HeadSet.getInstance().clearListener();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancel the service.
     *
     */

    @Override
    public void onDestroy()
    {
        LogUtil.logError("---Bride Service onDestroy");

        // Ignore failures when the service is not bound
        try
        {
            unbindService(serviceConnection);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // unbindService does not trigger onServiceDisconnected, so PlayerManager is released and
        // the proxy cleared explicitly here.
        PlayerManager.getInstance().release();
        player = null;

        // unregistered headphone button listener
        unregisterHeadSetListener();

        // unregister download listener
        FileDownloader.unregisterDownloadStatusListener(downloadStatusListener);

        super.onDestroy();
        // Cleared after unbinding; this instance does not bind again once destroyed.
        serviceConnection = null;

        // The notification receiver is removed last, after super.onDestroy, so it can still fire
        // during the earlier teardown steps.
        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Clients cannot bind to this service; they start it instead.
        return null;
    }

    /**
     * Registered with FileDownloader in onCreate and unregistered in onDestroy. Only the
     * downloading and completed callbacks act; the others are empty.
     */
    public OnFileDownloadStatusListener downloadStatusListener = new OnFileDownloadStatusListener()
    {
        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo)
        {
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo)
        {
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo)
        {
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime)
        {
            // Fires on every progress callback, so notifyDownloadProgress is sent repeatedly while a
            // file downloads.
            ServiceStateHub.getInstance().notifyDownloadProgress();
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo)
        {
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo)
        {
            // Marks the entry keyed by URL as "1" and stores its local file path, then sends
            // notifyDownloadCompleted. Failed or paused downloads send nothing.
            OfflineStore.getInstance().updateDownloadState(BindService.this, "1", downloadFileInfo.getUrl());
            // Runs after the state update, so the stored entry gets both the "1" state and the
            // local path before listeners are notified.
            OfflineStore.getInstance().updateDownloadUrl(BindService.this, downloadFileInfo.getUrl(), downloadFileInfo.getFilePath());

            ServiceStateHub.getInstance().notifyDownloadCompleted();
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason)
        {
        }
    };
}
