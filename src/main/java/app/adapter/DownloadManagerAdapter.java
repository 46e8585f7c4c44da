/*
 * Binds each Music as a title-and-artist row with a selection marker and forwards row taps to
 * itemListener. The marker's selected state comes only from whether selectedItems contains the
 * row's Music. A change to the selection therefore shows only after the row is rebound.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

/**
 * Rows for choosing music, where a row is marked when its Music is in selectedItems.
 */
public final class DownloadManagerAdapter extends BaseItemAdapter<Music> {

    public DownloadManagerAdapter(ArrayList<Music> datas) {
        super(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadManagerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_download_manager_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DownloadManagerHolder holder1 = (DownloadManagerHolder) holder;
        final Music music = items.get(position);
        holder1.title.setText(music.title);
        holder1.subtitle.setText(music.artist);
        // Every path sets selectTag explicitly because recycled holders keep the previous row's
        // state. Example: if selectedItems holds only song X, X's row is marked and all others are
        // cleared, and a null or empty selectedItems clears every row.
        if (selectedItems != null && selectedItems.size() > 0) {
            // Membership is tested with contains, so it depends on how Music defines equals.
            if (selectedItems.contains(music)) {
                holder1.selectTag.setSelected(true);
            } else {
                holder1.selectTag.setSelected(false);
            }
        } else {
            holder1.selectTag.setSelected(false);
        }
        holder1.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // Reports the bind-time position. Updating selectedItems and rebinding is
                    // left to the listener.
                    itemListener.onItemClick(position, music);
                }
            }
        });
    }

    public class DownloadManagerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public ImageView selectTag;
        public TextView title;
        public TextView subtitle;

        public DownloadManagerHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            selectTag = itemView.findViewById(R.id.selectTag);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
