/*
 * Holds one lazily created manager that forwards playback commands to a remote IPlayer and relays
 * that player's callbacks into the app. Some caller supplies the player and a bound flag through
 * bind; after that, each command checks player and bound on every call, forwards the call, and
 * logs and drops any RemoteException. The callback stub is registered in bind and removed in
 * release. Its methods push music, progress and state changes to PlayerEventHub and the playback
 * notification. release clears all state, so the next getInstance builds a fresh manager.
 */
package app.player;

import android.os.RemoteException;

import com.android.process.player.IPlayer;
import com.android.process.player.IPlayerStateCallback;
import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.base.App;

import app.notify.PlayerNotification;
import app.events.PlayerEventHub;

import java.util.List;

/**
 * Process-wide front for a bound IPlayer. Every command below does nothing until bind() has
 * supplied a non-null player with bound set to true.
 */
public final class PlayerManager {

    public static PlayerManager instance;
    public boolean bound = false;
    public IPlayer player = null;

    /**
     * bind registers this stub with the remote player. For cross-process calls, AIDL runs these
     * methods on a binder thread, so anything they reach must cope with being called off the main
     * thread. Music and state changes update both the event hub and the notification, while
     * progress goes only to the hub.
     */
    public IPlayerStateCallback.Stub callback = new IPlayerStateCallback.Stub() {

        @Override
        public void onMusicChanged(Music music) throws RemoteException {
            PlayerEventHub.getInstance().notifyMusicChanged(music);
            PlayerNotification.getInstance().updateMusic(App.getInstance(), music);
        }

        @Override
        public void onProgressChanged(int totalDuration, int currentPosition) throws RemoteException {
            PlayerEventHub.getInstance().notifyProgress(totalDuration, currentPosition);
        }

        @Override
        public void onMessage(String state) throws RemoteException {
            PlayerEventHub.getInstance().notifyPlayStateChanged(state);
            PlayerNotification.getInstance().refresh(App.getInstance());
        }

    };

    /**
     * Lazy creation with a double check. After release has set instance to null, this creates a
     * new manager with a new callback stub and no player.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Forwards only when a player is set and bound is true. A RemoteException is logged and
     * swallowed, so callers get no failure signal.
     */
    public void setSource(String mode) {
        try {
            if (player != null && bound) {
                player.setSource(mode);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (player != null && bound) {
                player.stop();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The player and flag are stored before registering, so both fields stay set even when
     * registration throws. The callback is registered whenever player is non-null, even with bound
     * false, but commands stay disabled until bound is true.
     */
    public void bind(IPlayer player, boolean bound) {
        this.player = player;
        this.bound = bound;

        if (player != null) {
            try {
                player.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void playList(List<Music> list, boolean fmList) {
        try {
            if (player != null && bound) {
                player.setPlaylist(list, fmList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void playIndex(int index) {
        try {
            if (player != null && bound) {
                player.playIndex(index);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void seek(int position) {
        try {
            if (player != null && bound) {
                player.seekTo(position);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void previous() {
        try {
            if (player != null && bound) {
                player.previous();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void next() {
        try {
            if (player != null && bound) {
                player.next();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        try {
            if (player != null && bound) {
                player.play();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            if (player != null && bound) {
                player.pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isFmList() {
        try {
            if (player != null && bound) {
                return player.isFmList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * Null when no player is set, when bound is false, or when the remote call fails.
     */
    public Music getCurrentMusic() {
        try {
            if (player != null && bound) {
                return player.getCurrentMusic();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPlayState() {
        try {
            if (player != null && bound) {
                return player.getPlayState();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Returned when the manager is unbound or the remote call fails, so callers get this state
        // string instead of an exception.
        return "_music_stopped_";
    }

    /**
     * The callback is unregistered while player is still set, and the fields are cleared
     * afterwards. The order matters because player is nulled right after. Clearing instance
     * detaches this object from getInstance, so later lookups get a new manager rather than this
     * released one.
     */
    public void release() {
        if (player != null) {
            try {
                player.unregisterCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        player = null;
        bound = false;
        callback = null;
        instance = null;
    }

}
