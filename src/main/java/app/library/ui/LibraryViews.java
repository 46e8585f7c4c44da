/*
 * Holds the library screen's widgets and turns loaded data into what they show: counts for local
 * music and favourites, a RecyclerView of song sets, the download entry and a rotating play
 * indicator. bindViews has to run first; until then the update methods find null widgets and
 * return or skip. Song-set rows open a detail screen by passing the chosen set through AppState,
 * can be deleted after confirmation, and can be dragged to reorder while the adapter is in edit
 * mode, which toggleEditMode flips. release cancels the indicator animation and detaches the
 * adapter so the next updateSongSets builds a new one.
 */
package app.library.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.CollectItemActivity;
import com.syrodor.mp3.player.musicfm.LocalMusicActivity;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.base.App;
import com.syrodor.mp3.player.musicfm.utils.MyLinearLayoutManager;

import app.adapter.CollectAdapter2;
import app.adapter.CollectItemListener;
import app.cache.OfflineStore;
import app.dialog.ConfirmDialog;
import app.model.Album;
import app.util.AppState;
import app.util.PrefsUtil;

import java.util.ArrayList;

public class LibraryViews {
    public TextView collectCountText;
    public TextView localCountText;
    public RecyclerView recyclerView;
    /**
     * Built on the first updateSongSets call and set back to null by release, so after the view is
     * rebound the next update creates a new adapter and a new touch helper.
     */
    public CollectAdapter2 adapter = null;
    public LinearLayout localMusicLayout;
    public RelativeLayout collectLayout;
    public RelativeLayout downloadLayout;

    public ImageView playTag;

    /**
     * Looks up every widget in the given root and routes create, edit, play-indicator and download
     * clicks to the listener. The local and favourite layouts get their click listeners later,
     * when their lists arrive.
     */
    public void bindViews(View view, View.OnClickListener listener) {
        localCountText = view.findViewById(R.id.numLocalMusic);
        collectCountText = view.findViewById(R.id.numCollectMusic);
        recyclerView = view.findViewById(R.id.recyclerView);
        localMusicLayout = view.findViewById(R.id.layoutLocalMusic);
        collectLayout = view.findViewById(R.id.layoutCollectMusic);
        downloadLayout = view.findViewById(R.id.layoutDownload);
        playTag = view.findViewById(R.id.playTag);
        view.findViewById(R.id.createSongList).setOnClickListener(listener);
        view.findViewById(R.id.editSongList).setOnClickListener(listener);

        playTag.setOnClickListener(listener);

        downloadLayout.setOnClickListener(listener);
    }

    /**
     * The first call wires the adapter, item listener, layout manager and drag helper. Later calls
     * only replace the items, so the touch helper is attached once per adapter.
     */
    public void updateSongSets(ArrayList<Album> lists) throws NullPointerException {
        if (recyclerView == null) {
            return;
        }
        if (adapter == null) {
            adapter = new CollectAdapter2(lists, false);
            adapter.setItemListener(new CollectItemListener() {
                @Override
                public void onItemClick(int position, Album item) {
                    // While editing, taps are ignored so that a set does not open during
                    // reordering or deletion.
                    if (adapter.isEditMode()) {
                        return;
                    }
                    // The chosen set reaches the detail screen through the AppState singleton, not
                    // through the Intent.
                    AppState.getInstance().setItem(item);
                    Context context = recyclerView.getContext();
                    context.startActivity(new Intent(context, CollectItemActivity.class));
                }

                @Override
                public void onItemDelete(int position, Album item) {
                    final ConfirmDialog dialog = new ConfirmDialog(recyclerView.getContext());
                    dialog.setContentResId(R.string.confirm_delete_songset);
                    dialog.setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onPositive() {
                            // Both the set and its stored entries are deleted before the row goes.
                            // The row is removed by object rather than by the captured position.
                            OfflineStore.getInstance().deleteCollectMenu(App.getInstance(), item.id);
                            OfflineStore.getInstance().deleteCollectsByMenu(App.getInstance(), item.id);

                            if (adapter.getItems() != null) {
                                adapter.getItems().remove(item);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    dialog.show();
                }
            });
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(recyclerView.getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);

            // touchCallback, defined below, allows drags only while the adapter is in edit mode.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        } else {
            adapter.setItems(lists);
        }
    }

    /**
     * Fills the R.string.musics pattern with the list size, or 0 for null; a list of 12 songs is
     * formatted with 12. The click listener is replaced on each call and captures this list, so a
     * tap hands the latest list to the local music screen through AppState.
     */
    public void updateLocalMusic(final ArrayList<Music> musics) {
        if (localCountText != null) {
            String pattern = localCountText.getContext().getString(R.string.musics);
            localCountText.setText(String.format(pattern, musics == null ? 0 : musics.size()));
        }
        if (localMusicLayout != null) {
            localMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppState.getInstance().setList(musics);
                    Context context = localMusicLayout.getContext();
                    context.startActivity(new Intent(context, LocalMusicActivity.class));
                }
            });
        }
    }

    /**
     * Uses the same count formatting as updateLocalMusic. Only the size is shown, and the list
     * itself is not kept.
     */
    public void updateCollectCount(final ArrayList<Music> musics) {
        if (collectCountText != null) {
            String pattern = collectCountText.getContext().getString(R.string.musics);
            collectCountText.setText(String.format(pattern, musics == null ? 0 : musics.size()));
        }
        if (collectLayout != null) {
            collectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Favourites are opened as a song set with a fixed id
                    Album item = new Album();
                    item.id = "0000000000000000";
                    item.name = collectLayout.getContext().getString(R.string.collect_music);
                    AppState.getInstance().setItem(item);
                    Context context = collectLayout.getContext();
                    context.startActivity(new Intent(context, CollectItemActivity.class));
                }
            });
        }
    }

    /**
     * Cancels and clears any running indicator animation, and the catch covers playTag being null
     * if bindViews never ran. Clearing and detaching the adapter makes updateSongSets build a
     * fresh one later.
     */
    public void release() {
        try {
            if (playTag.getAnimation() != null) {
                playTag.getAnimation().cancel();
                playTag.clearAnimation();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Does nothing before the first song-set load, because the adapter does not exist yet.
     * touchCallback reads the same flag to decide whether dragging is allowed.
     */
    public void toggleEditMode() {
        if (adapter != null) {
            if (adapter.isEditMode()) {
                adapter.setEditMode(false);
            } else {
                adapter.setEditMode(true);
            }
        }
    }

    /**
     * Matches collectId against song-set ids and redraws only the first row that matches.
     */
    public void refreshItem(String collectId) {
        // Every song-set id must be non-null, since equals is called on each one.
        if (adapter != null) {
            final ArrayList<Album> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                final int size = items.size();
                for (int i = 0; i < size; i++) {
                    if (items.get(i).id.equals(collectId)) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    public void updateDownloadState() {
        // Once the download entry has been shown, it stays visible
        boolean downloadState = PrefsUtil.getBoolean2(App.getInstance(), "download_state", false);
        Log.e("Down", downloadState + "--:" + AppState.getInstance().isDownloadEnabled());
        // If the stored flag is true, the layout is shown. If it is false and downloads are
        // enabled, the layout is shown and the flag is stored as true. If it is false and
        // downloads are disabled, the layout is hidden. The flag is only written when the layout
        // exists.
        if (!downloadState) {
            if (AppState.getInstance().isDownloadEnabled()) {
                if (downloadLayout != null) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    PrefsUtil.putValue(App.getInstance(), "download_state", Boolean.valueOf(true));
                }
            } else {
                if (downloadLayout != null) {
                    downloadLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (downloadLayout != null) {
                downloadLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The selected state switches the icon. Playing starts the rotation, loading
     * R.anim.tag_rorate_anim only when no animation is attached and restarting the attached one
     * otherwise. Stopping cancels the animation but leaves it attached for reuse; when nothing is
     * attached, the NullPointerException from cancel is absorbed by the empty catch.
     */
    public void setPlaying(boolean isPlaying) {
        try {
            if (playTag != null) {
                playTag.setSelected(isPlaying);
                if (isPlaying) {
                    if (playTag.getAnimation() == null) {
                        final Animation animation = AnimationUtils.loadAnimation(playTag.getContext(), R.anim.tag_rorate_anim);
                        playTag.startAnimation(animation);
                        playTag.getAnimation().start();
                    } else {
                        playTag.getAnimation().start();
                    }
                } else {
                    playTag.getAnimation().cancel();
                }
            }
        } catch (NullPointerException e) {

        }
    }

    // Lets song sets be reordered by dragging while the list is in edit mode
    public ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        // ItemTouchHelper asks this on each long press, so toggling edit mode takes effect without
        // attaching the helper again.
        @Override
        public boolean isLongPressDragEnabled() {
            if (adapter != null) {
                return adapter.isEditMode();
            }
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (adapter != null) {
                adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition(), App.getInstance());
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

    };
}
