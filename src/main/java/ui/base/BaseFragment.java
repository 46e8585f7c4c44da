/*
 * Base fragment that builds its view once and reuses it when the view is recreated: the first
 * onCreateView calls initView, which must set rootView, then loadData; later calls detach the
 * cached view from its old parent and return it. It also offers toast and player-opening helpers
 * and empty player callbacks for subclasses to override.
 */
package ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.PlayerActivity;

import app.player.PlayerManager;
import app.events.PlayerEventHub;

public abstract class BaseFragment extends Fragment implements PlayerEventHub.PlayerListener {

    public View rootView;

    public abstract void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void loadData();

    public void openPlayer() {
        // Opens the player screen only when a track is current; otherwise nothing happens.
        if (PlayerManager.getInstance().getCurrentMusic() != null) {
            startActivity(new Intent(getContext(), PlayerActivity.class));
        }
    }

    public void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showToastText(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If initView leaves rootView null, null is returned and the next call runs initView and
        // loadData again.
        if (rootView == null) {
            initView(inflater, container, savedInstanceState);
            loadData();
        } else {
            // reuse the cached view: detach it from its previous parent first
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return rootView;
    }

    @Override
    public void onProgress(int current, int max) {

    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onPlayStateChanged(String state) {

    }
}
