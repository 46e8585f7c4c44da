/*
 * Runs as a started foreground service that posts the same notification as BindService (channel
 * "musicfm_channel_02", id 2) and reports daily counters. On each date-change broadcast it reads
 * the "_key_download_" and "_key_playlist_" counters from preferences, resets each to 0, and logs
 * the previous value as an event to both Firebase Analytics and AnalyticsEvents. The notification
 * is built in onCreate and again on every start request. The date receiver is registered in
 * onCreate and unregistered in onDestroy, so counters are reported only while the service is
 * alive.
 */
package com.syrodor.mp3.player.musicfm.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syrodor.mp3.player.musicfm.MainActivity;
import com.syrodor.mp3.player.musicfm.R;

import analytics.AnalyticsEvents;
import app.util.PrefsUtil;

public class TrackService extends Service
{

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Run as a foreground service with a persistent notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Shares the channel id and notification id 2 with BindService, so a notification
            // posted here replaces that service's notification rather than adding another.
            String CHANNEL_ID = "musicfm_channel_02";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "musicfm",
                    NotificationManager.IMPORTANCE_LOW);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);

            Intent notificationIntent = new Intent(TrackService.this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(TrackService.this,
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
            // Before Android O there is no channel. A failure is only logged, and the date
            // receiver below is still registered.
            try
            {
                Intent notificationIntent = new Intent(TrackService.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent pendingIntent = PendingIntent.getActivity(TrackService.this,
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

        // ACTION_DATE_CHANGED is registered at runtime, so a date change is seen only while this
        // service is running.
        IntentFilter dateChangedFilter = new IntentFilter();
        dateChangedFilter.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(dateChangedReceiver, dateChangedFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Repeats the notification setup from onCreate on every start request. Posting again with
        // the same id 2 updates the one notification rather than adding a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String CHANNEL_ID = "musicfm_channel_02";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "musicfm",
                    NotificationManager.IMPORTANCE_LOW);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);

            Intent notificationIntent = new Intent(TrackService.this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(TrackService.this,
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
            try
            {
                Intent notificationIntent = new Intent(TrackService.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent pendingIntent = PendingIntent.getActivity(TrackService.this,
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
        // The default Service implementation normally returns START_STICKY, so the system
        // recreates the service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Cancel the service.
     *
     */

    @Override
    public void onDestroy()
    {
        // Matches the registration in onCreate. The receiver must be removed before the service
        // goes away.
        unregisterReceiver(dateChangedReceiver);

        super.onDestroy();
    }

    /**
     * Return null.
     *
     */

    @Override
    public IBinder onBind(Intent intent)
    {
        // Clients cannot bind to this service; it is only started.
        return null;
    }

    /**
     * Sends two analytics events per day change and resets both counters as it goes.
     */
    public BroadcastReceiver dateChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_DATE_CHANGED))
            {
                // Read-then-reset: if "_key_download_" holds 7, the stored value becomes 0 and the
                // events are named "download 7". A missing value reads as 0 and gives "download
                // 0".
                int download = PrefsUtil.getInt2(context, "_key_download_", 0);
                PrefsUtil.putValue(context, "_key_download_", 0);

                // The same count is reported twice, once through Firebase Analytics and once
                // through AnalyticsEvents.
                FirebaseAnalytics.getInstance(context).logEvent("download " + download, null);

                // Analytics
                AnalyticsEvents.sendEvent(context, "download " + download);

                // Same read-then-reset for "_key_playlist_": a stored 3 becomes 0 and is logged as
                // "playlist 3".
                int playlist = PrefsUtil.getInt2(context, "_key_playlist_", 0);
                PrefsUtil.putValue(context, "_key_playlist_", 0);

                FirebaseAnalytics.getInstance(context).logEvent("playlist " + playlist, null);

                // Analytics
                AnalyticsEvents.sendEvent(context, "playlist " + playlist);
            }
        }
    };
}
