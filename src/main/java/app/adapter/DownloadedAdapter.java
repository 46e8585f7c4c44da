/*
 * Lists downloaded songs and highlights the row of the song the player is playing. The adapter
 * keeps its own playingMusic, read from PlayerManager at construction and replaced by
 * PlayerEventHub's music-changed callback. That callback schedules refreshTask to redraw every
 * row. The listener is registered when the adapter is attached to a RecyclerView, and it is
 * removed, together with any pending refresh, when the adapter is detached. Row taps go to
 * itemListener, and the overflow button requires a MusicItemListener.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.events.PlayerEventHub;
import app.image.ImageLoader;
import app.player.PlayerManager;
import app.util.MainHandler;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

/**
 * 下载管理已下音乐列表
 */
public final class DownloadedAdapter extends BaseItemAdapter<Music> {

    public DownloadedAdapter(ArrayList<Music> datas, boolean isEditMode) {
        super(datas, isEditMode);
        // Field initializers, including playingMusic = null, run before this constructor body, so
        // this assignment is the value that stays.
        playingMusic = PlayerManager.getInstance().getCurrentMusic();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_downloaded_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Any exception during binding is logged, and the row keeps only what was set before the
        // failure.
        try {
            final DownloadedHolder holder1 = (DownloadedHolder) holder;
            final Music music = items.get(position);
            holder1.title.setText(music.title);
            holder1.subtitle.setText(music.artist);

            ImageLoader.loadPlaceholder(holder1.cover.getContext(), music.cover, holder1.cover);
            if (playingMusic != null) {
                // A row is highlighted only when the ids match and the player's play state is
                // exactly "_music_playing_". Otherwise both texts are reset, because holders are
                // reused.
                if (playingMusic.id.equals(music.id) && PlayerManager.getInstance().getPlayState().equals("_music_playing_")) {
                    int color = Color.parseColor("#29f1a3");
                    holder1.title.setTextColor(color);
                    holder1.subtitle.setTextColor(color);
                } else {
                    holder1.title.setTextColor(Color.parseColor("#ffffff"));
                    holder1.subtitle.setTextColor(Color.parseColor("#96ffffff"));
                }
            } else {
                holder1.title.setTextColor(Color.parseColor("#ffffff"));
                holder1.subtitle.setTextColor(Color.parseColor("#96ffffff"));
            }

            holder1.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(position, music);
                    }
                }
            });
            holder1.overFlow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reads the holder's position at tap time and needs itemListener to
                    // implement MusicItemListener, or the cast throws a ClassCastException.
                    if (itemListener != null) {
                        ((MusicItemListener) itemListener).onMoreClick(holder1.getLayoutPosition(), music);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registration follows the RecyclerView's attachment, so callbacks reach this adapter only
        // while it is attached.
        PlayerEventHub.getInstance().addListener(playStateListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (playStateListener != null) {
            PlayerEventHub.getInstance().removeListener(playStateListener);
            // A refresh that is already posted is also cancelled, so notifyDataSetChanged does not
            // run after detachment.
            if (refreshTask != null) {
                MainHandler.getInstance().removeCallbacks(refreshTask);
            }
        }
    }

    public PlayerEventHub.PlayerListener playStateListener = new PlayerEventHub.PlayerListener() {
        @Override
        public void onMusicChanged(Music music) {
            playingMusic = music;
            // Removing before posting merges a burst of changes: two changes 20 ms apart leave a
            // single redraw 50 ms after the second.
            if (refreshTask != null) {
                MainHandler.getInstance().removeCallbacks(refreshTask);
                MainHandler.getInstance().postDelayed(refreshTask, 50);
            }
        }

        @Override
        public void onProgress(int position, int duration) {

        }

        @Override
        public void onPlayStateChanged(String state) {

        }
    };
    /**
     * Rebinds every row so the highlight moves from the old song to the new one. It is posted
     * through MainHandler.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
    /**
     * The last known playing song, and null means no row is highlighted.
     */
    public Music playingMusic = null;

    public class DownloadedHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public ImageView cover;
        public ImageView overFlow;
        public TextView title;
        public TextView subtitle;

        public DownloadedHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            overFlow = itemView.findViewById(R.id.overFlow);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
