/*
 * Holds the widgets of the FM screen and redraws them as its owner reports catalog, track,
 * progress and play-state changes. bindViews must run first, because it fills the widget fields
 * and routes taps to the owner's click listener. Until then, most setters find their widgets null
 * and do nothing. Seek releases and channel picks go back through the FmEventCallback given to
 * setCallback. release undoes these bindings and drops the callback, so later seeks and channel
 * picks reach nobody.
 */
package app.fm.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.base.App;
import com.syrodor.mp3.player.musicfm.utils.MyLinearLayoutManager;

import app.adapter.CatalogAdapter;
import app.adapter.ItemClickListener;
import app.cache.OfflineStore;
import app.model.Catalog;
import app.player.PlayerManager;
import app.util.ShareUtil;
import app.image.ImageLoader;

import java.util.ArrayList;

public class FmView {

    /**
     * Widget fields stay null until bindViews, and the null checks throughout this class depend on
     * that.
     */
    public RecyclerView catalogList;
    public ImageView coverImage;
    public TextView titleText;
    public TextView progressText;
    public SeekBar progressBar;
    public TextView totalLengthText;
    public ImageView playStateIcon;
    public ImageView playTagIcon;
    public ImageView heartIcon;
    public FrameLayout animationContainer;
    public FrameLayout loadingLayout;
    public FrameLayout buffLoadingLayout;
    /**
     * Built from the first non-empty catalog and reused afterwards, so the layout manager is set
     * only once.
     */
    public CatalogAdapter catalogAdapter = null;
    public ArrayList<Music> musicList = null;

    /**
     * Receives seek releases and channel picks. It is null before setCallback and after release,
     * and every forwarding checks for that.
     */
    public FmEventCallback callback = null;

    /**
     * Each lookup must find its id in container, since heartIcon, playStateIcon, playTagIcon and
     * progressBar are used right away.
     */
    public void bindViews(View container, View.OnClickListener listener) {
        catalogList = container.findViewById(R.id.catalogContainer);
        coverImage = container.findViewById(R.id.cover);
        titleText = container.findViewById(R.id.title);
        progressText = container.findViewById(R.id.currentProgress);
        progressBar = container.findViewById(R.id.fmProgress);
        totalLengthText = container.findViewById(R.id.totalLength);
        playStateIcon = container.findViewById(R.id.fmPlayState);
        playTagIcon = container.findViewById(R.id.playTag);
        heartIcon = container.findViewById(R.id.fmHeart);
        animationContainer = container.findViewById(R.id.aniContainer);
        loadingLayout = container.findViewById(R.id.layoutLoading);
        buffLoadingLayout = container.findViewById(R.id.buffLoading);
        heartIcon.setOnClickListener(listener);
        container.findViewById(R.id.fmPrevious).setOnClickListener(listener);
        container.findViewById(R.id.fmNext).setOnClickListener(listener);
        container.findViewById(R.id.fmOverFlow).setOnClickListener(listener);
        playStateIcon.setOnClickListener(listener);
        playTagIcon.setOnClickListener(listener);
        // Only the end of a drag reports the position, so dragging does not seek at every step.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onProgressSeek(seekBar.getProgress());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void showCatalog(ArrayList<Catalog> catalogs) {
        if (catalogs == null) {
            return;
        }
        // A null or empty catalog leaves the current list and highlight untouched, and no channel
        // is selected, so no track list gets loaded.
        if (catalogs.size() <= 0) {
            return;
        }
        // Without a bound catalogList nothing happens, not even the channel selection below.
        if (catalogList != null) {
            // The first catalog creates the adapter with a horizontal layout, while later ones,
            // such as a refresh, only swap its items.
            if (catalogAdapter == null) {
                catalogAdapter = new CatalogAdapter(catalogs, false);
                catalogAdapter.setItemListener(new ItemClickListener<Catalog>() {
                    @Override
                    public void onItemClick(int position, Catalog item) {
                        selectChannel(item);
                    }
                });
                final LinearLayoutManager layoutManager = new MyLinearLayoutManager(catalogList.getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                catalogList.setLayoutManager(layoutManager);
                catalogList.setAdapter(catalogAdapter);
            } else {
                catalogAdapter.setItems(catalogs);
            }
            // Picking the first channel highlights it and, through the callback, loads its tracks.
            // With no callback set, neither happens here.
            if (callback != null) {
                if (catalogs != null && catalogs.size() > 0) {
                    selectChannel(catalogs.get(0));
                }
            }
        }
    }

    public void showCurrentMusic(Music music) {
        // A null coverImage means the widgets are not bound yet, and a null music leaves the last
        // shown track on screen.
        if (coverImage == null) {
            return;
        }
        if (music == null) {
            return;
        }
        ImageLoader.loadCircle(coverImage.getContext(), music.cover, coverImage);
        titleText.setText(music.title);
        // The heart is refreshed for each new track, so it shows that track's favourite state.
        checkFavorite(music.id);
    }

    /**
     * There are no null checks, so before bindViews this throws NullPointerException, which
     * callers must catch. The bar's maximum is the duration, so duration 240 with position 60 puts
     * the thumb a quarter of the way along.
     */
    public void updateProgress(int duration, int position) throws NullPointerException {
        progressBar.setMax(duration);
        progressBar.setProgress(position);

        totalLengthText.setText(ShareUtil.formatDuration(duration));
        progressText.setText(ShareUtil.formatDuration(position));
    }

    public final void checkFavorite(String id) {
        if (heartIcon == null) {
            return;
        }
        boolean collected = false;
        // Any store failure counts as not collected, so the heart shows unselected instead of
        // keeping the previous track's state.
        try {
            // "0000000000000000" is the id of the favourites collection
            collected = OfflineStore.getInstance().isCollected(App.getInstance(), "0000000000000000", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setHeartSelected(collected);
    }

    public void release() {
        // Before bindViews playTagIcon is null, and the catch lets release still run the remaining
        // steps.
        try {
            if (playTagIcon.getAnimation() != null) {
                playTagIcon.getAnimation().cancel();
                playTagIcon.clearAnimation();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // With the callback dropped here, a late seek or channel pick no longer reaches the owner.
        callback = null;
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(null);
        }
        // The adapter is emptied and detached from the list before being dropped, so the next
        // showCatalog builds a new one.
        if (catalogAdapter != null) {
            catalogAdapter.clearItems();
            catalogList.setAdapter(null);
            catalogAdapter = null;
        }
        if (musicList != null) {
            musicList.clear();
            musicList = null;
        }
    }

    /**
     * True hides the buffering overlay. False shows it unless the loading layout is
     * visible, so the two overlays never show together.
     */
    public void setBufferingHidden(boolean hidden) {
        if (buffLoadingLayout == null) {
            return;
        }
        if (hidden) {
            buffLoadingLayout.setVisibility(View.GONE);
        } else {
            if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                buffLoadingLayout.setVisibility(View.GONE);
            } else {
                buffLoadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCallback(FmEventCallback callback) {
        this.callback = callback;
    }

    public void toggleFavorite(Music music) {
        if (heartIcon == null) {
            return;
        }
        if (music == null) {
            return;
        }
        // The heart's selected state decides whether to add or remove, without a fresh store
        // lookup, so it relies on checkFavorite having set it for this track.
        if (heartIcon.isSelected()) {
            OfflineStore.getInstance().deleteCollect(App.getInstance(), "0000000000000000", music.id);
            heartIcon.setSelected(false);
        } else {
            OfflineStore.getInstance().addCollect(App.getInstance(), "0000000000000000", music);
            heartIcon.setSelected(true);
        }
    }

    public final void setHeartSelected(boolean selected) {
        if (heartIcon != null) {
            heartIcon.setSelected(selected);
        }
    }

    public void setLoadingVisible(boolean visible) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The cover rotates only while an FM list plays, and otherwise its animation is cleared. Cancelling
     * when none was started throws on the null animation, and the catch swallows it.
     */
    public final void animateCover(boolean rotating) {
        try {
            if (PlayerManager.getInstance().isFmList()) {
                if (animationContainer != null) {
                    if (rotating) {
                        // A fresh animation is loaded and started on each call with true, which
                        // restarts the rotation.
                        Animation animation = AnimationUtils.loadAnimation(playTagIcon.getContext(), R.anim.tag_rotate_ani_long);
                        animationContainer.startAnimation(animation);
                        animationContainer.getAnimation().start();
                    } else {
                        if (animationContainer != null) {
                            animationContainer.getAnimation().cancel();
                        }
                    }
                }
            } else {
                if (animationContainer != null) {
                    animationContainer.clearAnimation();
                }
            }
        } catch (NullPointerException e) {
        }
    }

    public void setPlayStateSelected(boolean selected) {
        if (playStateIcon != null) {
            playStateIcon.setSelected(selected);
        }
    }

    public void setTagRotating(boolean rotating) {
        // The cover is handled first, and animateCover catches its own exceptions, so the tag icon
        // is updated either way.
        try {
            animateCover(rotating);
            if (playTagIcon != null) {
                playTagIcon.setSelected(rotating);
                if (rotating) {
                    // An existing tag animation is restarted instead of being replaced.
                    if (playTagIcon.getAnimation() == null) {
                        Animation animation = AnimationUtils.loadAnimation(playTagIcon.getContext(), R.anim.tag_rorate_anim);
                        playTagIcon.startAnimation(animation);
                        playTagIcon.getAnimation().start();
                    } else {
                        playTagIcon.getAnimation().start();
                    }
                } else {
                    if (playTagIcon != null) {
                        // If no animation was ever started, getAnimation is null and the catch
                        // below ends the call silently, after the selected state has already been
                        // set.
                        playTagIcon.getAnimation().cancel();
                    }
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Called from adapter taps and from showCatalog. The highlight and the load are separate
     * steps, so either can happen without the other.
     */
    public void selectChannel(Catalog channel) {
        if (catalogAdapter != null) {
            catalogAdapter.setSelectedItem(channel);
        }

        if (callback != null) {
            callback.onChannelSelected(channel);
        }
    }
}
