/*
 * Turns media-button broadcasts into calls on one static ButtonListener. onReceive counts
 * headset-hook releases in the static clickCount and, on the first one, posts a MediaKeyTask one
 * second later; that task maps the final count to a message code and resets the count. Dedicated
 * next and previous releases send their codes at once. Every code goes through the instance's
 * Handler, whose handleMessage calls the listener, so callbacks run on the Handler's thread and do
 * nothing while the listener is null.
 */
package com.syrodor.mp3.player.musicfm.utils.headset;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.Timer;

/**
 * Media-button receiver: one headset-hook click within a second means play/pause, two mean next,
 * three or more mean previous. Dedicated next and previous keys dispatch at once on release.
 */
public final class HeadSet extends BroadcastReceiver {
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static HeadSet instance = null;
    public Handler handler;
    /**
     * Headset-hook releases counted in the current one-second window; static, so shared by every
     * HeadSet instance and reset to 0 only by MediaKeyTask.
     */
    public static int clickCount = 0;
    /**
     * Static, so one listener serves all instances; while it is null, button presses are dropped.
     */
    public static ButtonListener listener;

    public HeadSet() {
        new Timer();

        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // that thread must have one; code 1 is play/pause, 2 next, 3 previous, and any other code
        // is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    if(msg.what == 1) {
                        if(getListener() != null) {
                            getListener().onPlayPause();
                        }
                    } else if(msg.what == 2) {
                        if(getListener() != null) {
                            getListener().onNext();
                        }
                    } else if(msg.what == 3) {
                        if(getListener() != null) {
                            getListener().onPrevious();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static ButtonListener getListener () {
        return listener;
    }

    public static HeadSet getInstance() {
        if (null == instance) {
            // Double-checked locking: the second null test stops two threads that both passed the
            // first test from each creating an instance.
            synchronized (HeadSet.class) {
                if (null == instance) {
                    instance = new HeadSet();
                }
            }
        }
        return instance;
    }

    public void registerMediaButton(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Registers by this class's component name, so the system targets the receiver class,
            // not this particular object.
            audioManager.registerMediaButtonEventReceiver(new ComponentName(context.getPackageName(), HeadSet.class.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(ButtonListener buttonListener) {
        listener = buttonListener;
    }

    public void unregisterMediaButton(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.unregisterMediaButtonEventReceiver(new ComponentName(context.getPackageName(), HeadSet.class.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only the key release counts, so one press with its down and up events makes one
                // click.
                if(event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    clickCount++;
                    if(clickCount == 1) {
                        // Count further presses for one second before dispatching
                        MediaKeyTask task = new MediaKeyTask();
                        handler.postDelayed(task, 1000);
                    }
                } else if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    if(handler != null) {
                        // Sent at once, without the click window, so onNext runs on the next
                        // Handler turn.
                        handler.sendEmptyMessage(2);
                    }
                } else if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    if(handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        } catch (NullPointerException e) {
            // Only null pointers are caught, such as a broadcast with no key-event extra; other
            // exceptions propagate.
            e.printStackTrace();
        }
    }

    public interface ButtonListener {
        void onPlayPause();
        void onNext();
        void onPrevious();
    }

    public class MediaKeyTask implements Runnable {
        @Override
        public void run() {
            try {
                if(clickCount == 1){
                    if(handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                } else if(clickCount == 2) {
                    if(handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                } else if(clickCount >= 3) {
                    if(handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                }
                // Reset after dispatch so the next click opens a new window; e.g. three clicks
                // within the second give clickCount 3, code 3 and onPrevious, then 0.
                clickCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
