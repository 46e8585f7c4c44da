/*
 * Keeps one ongoing playback notification whose custom layout shows the current track, with play,
 * next and close buttons that send broadcasts. updateMusic stores the track, then either builds
 * and posts the notification through showNotification and setRemoteViews or edits the posted one
 * through updateRemoteViews; refresh only edits one that exists. Both paths show a placeholder
 * cover first, then loadCover fetches the real image and reposts if the track is unchanged.
 * currentMusic and notification are shared state: they must be set before the views are filled,
 * and cancelNotification clears notification so the next track starts over.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.MainActivity;
import com.syrodor.mp3.player.musicfm.R;

import app.player.PlayerManager;
import app.util.ShareUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class PlayerNotification {
    public static PlayerNotification instance;
    public Notification notification = null;
    /**
     * The notification is posted, updated and cancelled under this one fixed id, so each notify
     * replaces the previous notification.
     */
    public int notificationId = 0x001;
    public NotificationManager notificationManager = null;

    /**
     * This channel is used on Android 8.0 and later and is created with low importance in
     * createChannel.
     */
    public String channelId = "musicfm_channel_02";
    public String channelName = "musicfm";
    
    /**
     * This track fills the layout and supplies the id that loadCover compares against. It must be
     * set before showNotification or updateRemoteViews, which read its fields.
     */
    public Music currentMusic = null;

    public static PlayerNotification getInstance() {
        if (instance == null) {
            synchronized (PlayerNotification.class) {
                if (instance == null) {
                    instance = new PlayerNotification();
                }
            }
        }
        return instance;
    }

    /**
     * Clearing notification makes the next updateMusic build a new notification instead of
     * editing the cancelled one.
     */
    public void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        notification = null;
    }
    
    /**
     * Creating a channel with an id that already exists adds no new channel, so this can run on
     * each showNotification.
     */
    public final void createChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_LOW);
        getNotificationManager(context).createNotificationChannel(channel);
    }
    
    public final Notification.Builder buildOreoNotification(Context context, PendingIntent pendingIntent) {
        return new Notification.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true);
    }
    
    public final NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
    
    /**
     * Used only on releases before Android 8.0. The single-argument builder takes no channel id,
     * because those releases have no channels.
     */
    public final NotificationCompat.Builder buildCompatBuilder(Context context, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_small_icon);
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        return builder;
    }
    
    /**
     * Builds the custom layout and attaches it to notification, so notification must already be
     * built. The buttons use request codes 2, 3 and 4, apart from code 1 used for the activity
     * intent in showNotification, and FLAG_UPDATE_CURRENT refreshes an existing PendingIntent
     * instead of adding another.
     */
    public final void setRemoteViews(Context context) throws NullPointerException {
        try {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_notification);
            
            remoteViews.setOnClickPendingIntent(R.id.playStatus, PendingIntent
                    .getBroadcast(context, 2, new Intent("com.android.musicfm.process.player.state"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
            
            remoteViews.setOnClickPendingIntent(R.id.playNext, PendingIntent
                    .getBroadcast(context, 3, new Intent("com.android.musicfm.process.player.next"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
            
            remoteViews.setOnClickPendingIntent(R.id.cancel, PendingIntent
                    .getBroadcast(context, 4, new Intent("com.android.musicfm.process.player.cancel"),
                            PendingIntent.FLAG_UPDATE_CURRENT));

            remoteViews.setTextViewText(R.id.title, currentMusic.title);
            remoteViews.setTextViewText(R.id.singer, currentMusic.artist);
            remoteViews.setImageViewResource(R.id.cover, R.mipmap.ic_place);
            // The icon depends on whether PlayerManager's play state ends with
            // "_music_playing_".
            remoteViews.setImageViewResource(R.id.playStatus, PlayerManager
                    .getInstance().getPlayState().endsWith("_music_playing_") ?
                    R.mipmap.ic_notification_playing : R.mipmap.ic_notification_paused);

            // loadCover edits this same RemoteViews object, so the bitmap it sets ends up in the
            // layout attached to notification.
            loadCover(context, currentMusic.cover, currentMusic.id, remoteViews);

            notification.contentView = remoteViews;
        } catch (final RuntimeException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void showNotification(Context context) throws NullPointerException {
        // SINGLE_TOP together with CLEAR_TOP brings back an existing MainActivity at the top of
        // the stack instead of stacking another.
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(
                context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Android 8.0 and later need a channel, so the channel is created first and the platform
        // builder is used; older releases use the compat builder. In both branches notification is
        // assigned before setRemoteViews, which writes into it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
            notification = buildOreoNotification(context, mainPendingIntent).build();
            setRemoteViews(context);
            getNotificationManager(context).notify(notificationId, notification);
        } else {
            notification = buildCompatBuilder(context, mainPendingIntent).build();
            setRemoteViews(context);
            getNotificationManager(context).notify(notificationId, notification);
        }
    }
    
    /**
     * Loads the cover at 144x144 pixels and, once it is ready, puts it into the given views and
     * reposts. oldId is the track id at request time, and a url that ShareUtil.isEmpty reports as
     * empty keeps the placeholder.
     */
    public final void loadCover(Context context, String url, final String oldId, final RemoteViews remoteViews) {
        try {
        	if (ShareUtil.isEmpty(url)) return;
            RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(url);
            request.override(144, 144);
            request.into(new SimpleTarget<Bitmap>() {
                
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    try {
                        // Only apply the cover if the track has not changed meanwhile
                        if (oldId.equals(currentMusic.id)) {
                            // notification is null after cancelNotification, so a cover that
                            // arrives late does not bring back a dismissed notification.
                            if (notification != null) {
                                remoteViews.setImageViewBitmap(R.id.cover, resource);
                            	getNotificationManager(context)
                                .notify(notificationId, notification);
                            }
                        }
                    } catch (final NullPointerException e2) {
                        e2.printStackTrace();
                    } catch (final OutOfMemoryError e2) {
                    	e2.printStackTrace();
                    } catch (final RuntimeException e2) {
                    	e2.printStackTrace();
                    } catch (final Exception e2) {
                    	e2.printStackTrace();
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * currentMusic is set first because both branches read it to fill the layout.
     */
    public void updateMusic(Context context, Music music) {
        currentMusic = music;
        try {
        	// A null notification means nothing has been posted yet or it was cancelled, so a full
        	// build is needed; otherwise the existing layout is edited in place.
        	if (notification == null) showNotification(context);
        	else updateRemoteViews(context);
        } catch (final NullPointerException e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Re-renders the current track, for example after the play state changes. A cancelled
     * notification stays gone: the state message its own stop sends must not bring it back.
     */
    public void refresh(Context context) {
    	try {
    		if (notification != null) updateRemoteViews(context);
    	} catch (final NullPointerException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Edits the layout already attached to notification and resets the cover to the placeholder
     * until loadCover replaces it. It then reposts under the same id so the shown notification
     * updates. With notification null, the first line throws and the catch below handles it.
     */
    public final void updateRemoteViews(Context context) {
        try {
        	RemoteViews currentRemoteViews = notification.contentView;
        	currentRemoteViews.setTextViewText(R.id.title, currentMusic.title);
            currentRemoteViews.setTextViewText(R.id.singer, currentMusic.artist);
            currentRemoteViews.setImageViewResource(R.id.cover, R.mipmap.ic_place);
            // Uses the same play-state test as setRemoteViews, so the two must change together.
            currentRemoteViews.setImageViewResource(R.id.playStatus,
            		PlayerManager.getInstance().getPlayState()
            		.endsWith("_music_playing_") ? R.mipmap.ic_notification_playing
                    : R.mipmap.ic_notification_paused);
            loadCover(context, currentMusic.cover, currentMusic.id, currentRemoteViews);
            getNotificationManager(context).notify(notificationId, notification);
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

}
