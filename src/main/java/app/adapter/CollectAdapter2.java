/*
 * Shows the user's saved playlists (Album rows) in a RecyclerView, each with a title, a cover and
 * a song-count subtitle that loadCover fills in later. Binding shows or hides the delete and swipe
 * buttons according to isEditMode(). Row taps and delete taps go to itemListener, which must be a
 * CollectItemListener for delete taps to work. moveItem reorders rows in the list and passes the
 * two swapped albums to OfflineStore.swapCollectMenuOrder before telling RecyclerView about the
 * move.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.OfflineStore;
import app.image.ImageLoader;
import app.model.Album;
import app.rx.RxHelper;
import app.rx.mapper.SearchMapper;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 自定义收藏页自定义播放列表item
 * <p>CollectHolder[deleteButton,swipeButton]
 */
public final class CollectAdapter2 extends BaseItemAdapter<Album> {

    public CollectAdapter2(ArrayList<Album> datas, boolean isEdit) {
        super(datas, isEdit);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_library_collect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Album item = items.get(position);
        final CollectHolder holder1 = (CollectHolder) holder;
        holder1.title.setText(item.name);
        // The title is set at once, but the cover and subtitle are set only when loadCover's
        // callback runs for this row's id.
        loadCover(item.id, holder1.cover, holder1.subtitle);
        // Both branches set both buttons because a recycled holder may still show the other mode's
        // visibility.
        if (isEditMode()) {
            holder1.deleteButton.setVisibility(View.VISIBLE);
            holder1.swipeButton.setVisibility(View.VISIBLE);
        } else {
            holder1.deleteButton.setVisibility(View.GONE);
            holder1.swipeButton.setVisibility(View.GONE);
        }

        holder1.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reports the position captured at bind time, while the delete button below
                // reads getLayoutPosition() when it is tapped.
                if (itemListener != null) {
                    itemListener.onItemClick(position, item);
                }
            }
        });

        holder1.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires itemListener to implement CollectItemListener, or a
                // ClassCastException is thrown when delete is tapped.
                if (itemListener != null) {
                    ((CollectItemListener) itemListener).onItemDelete(holder1.getLayoutPosition(), item);
                }
            }
        });
    }

    public class CollectHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title;
        public TextView subtitle;
        public ImageView deleteButton, swipeButton;

        public CollectHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            swipeButton = itemView.findViewById(R.id.swipdeButton);
        }
    }

    /**
     * Fetches the playlist's songs by id. The first song's cover becomes the thumbnail and the
     * count fills the musics string. A null or empty result shows the placeholder and 0. The
     * subtitle is tagged with the id, so a late result for a row rebound to another playlist is
     * dropped.
     */
    public final void loadCover(final String id, final ImageView cover, final TextView subtitle) {
        try {
            // The tag is set before the request starts, so the callback's id check sees this id
            // even if the result arrives straight away.
            subtitle.setTag(id);
            RxHelper.request(id, new io.reactivex.functions.Consumer<ArrayList<Music>>() {
                @Override
                public void accept(ArrayList<Music> musics) throws Exception {
                    if (!id.equals(subtitle.getTag())) return;
                    if (musics != null) {
                        if (musics.size() > 0) {
                            // Only the first song's cover is used, but the subtitle counts the
                            // whole list: 12 songs fill the musics string with 12.
                            ImageLoader.loadPlaceholder(cover.getContext(), musics.get(0).cover, cover);
                            subtitle.setText(String.format(subtitle.getContext().getString(R.string.musics), musics.size()));
                        } else {
                            cover.setImageResource(R.mipmap.ic_place);
                            subtitle.setText(String.format(subtitle.getContext().getString(R.string.musics), 0));
                        }
                    } else {
                        cover.setImageResource(R.mipmap.ic_place);
                        subtitle.setText(String.format(subtitle.getContext().getString(R.string.musics), 0));
                    }
                }
            }, new SearchMapper());
        } catch (Exception e) {
            // If the request fails to start, the error is only logged, and the row keeps whatever
            // cover and subtitle it showed before.
            e.printStackTrace();
        }
    }

    /**
     * Swaps the two albums in items, then passes OfflineStore the albums now at position1 and
     * position2, then notifies the move. Example: items [A, B, C] with moveItem(0, 1) become [B,
     * A, C], and B and A are passed to swapCollectMenuOrder.
     */
    public void moveItem(int position1, int position2, Context context) {
        Collections.swap(items, position1, position2);
        OfflineStore.getInstance().swapCollectMenuOrder(context, items.get(position1), items.get(position2));
        notifyItemMoved(position1, position2);
    }
}
