/*
 * Binds Ranking entries as cover-and-title rows for the song-set content list and forwards row
 * taps to itemListener with the bind-time position. Unlike the discovery ranking adapter it does
 * not override getItemCount, so no six-row cap applies here, and its row layout is rooted in a
 * RelativeLayout.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.model.Ranking;

import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

/**
 * 歌单页面歌单内容联动item
 */
public final class SongSetContentAdapter extends BaseItemAdapter<Ranking> {

    public SongSetContentAdapter(ArrayList<Ranking> datas, boolean isEdit) {
        super(datas, isEdit);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongSetContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_songset_content_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SongSetContentHolder holder1 = (SongSetContentHolder) holder;
        final Ranking ranking = items.get(position);
        // Picture and title are set on every bind, so a recycled holder shows this ranking's
        // values.
        ImageLoader.loadPlaceholder(holder1.cover.getContext(), ranking.pic, holder1.cover);
        holder1.title.setText(ranking.name);
        holder1.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // A null itemListener makes row taps do nothing.
                    itemListener.onItemClick(position, ranking);
                }
            }
        });
    }

    public class SongSetContentHolder extends RecyclerView.ViewHolder {
        /**
         * findViewById's result is assigned to this RelativeLayout field, so the layout's rootView
         * must be a RelativeLayout.
         */
        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title;

        public SongSetContentHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
        }
    }
}
