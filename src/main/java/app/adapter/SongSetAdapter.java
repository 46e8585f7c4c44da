/*
 * Shows song lists in a RecyclerView, one row per SongList with its cover image and name, using
 * the items list and itemListener the class inherits. Each bind loads the cover through
 * ImageLoader and sets a row click that reports the bound position and item to the listener if one
 * is set.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodor.mp3.player.musicfm.R;

import app.model.SongList;
import app.image.ImageLoader;

import java.util.ArrayList;

public final class SongSetAdapter extends BaseItemAdapter<SongList> {

    public SongSetAdapter(ArrayList<SongList> items, boolean selectable) {
        super(items, selectable);
    }

    /**
     * Caches the three row views found by id so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rootView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_songset_content_item, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        final SongList songList = items.get(position);
        ImageLoader.loadPlaceholder(vh.cover.getContext(), songList.pic, vh.cover);
        vh.title.setText(songList.name);

        // A new listener replaces the previous one on every bind, so a recycled row reports its
        // latest item.
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null)
                    itemListener.onItemClick(position, songList);
            }
        });
    }
}
