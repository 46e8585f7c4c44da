/*
 * Lists SongList entries as cover-and-title rows and forwards each row tap to itemListener with
 * the bind-time position and the SongList. When selectable is set, getItemCount caps the rows at
 * six, and otherwise every item is shown. It inflates the same row layout as the ranking adapter
 * and reads only its rootView, cover and title.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.model.SongList;

import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

/**
 * 发现界面封面item
 */
public final class DisRankCoverAdapter extends BaseItemAdapter<SongList> {

    public DisRankCoverAdapter(ArrayList<SongList> datas, boolean isPage) {
        super(datas, isPage);
    }

    @Override
    public int getItemCount() {
        // In paged mode at most six items are shown
        if (selectable) {
            if (items == null) {
                return 0;
            } else {
                // Example: 8 song lists give 6 rows, 3 give 3, and a null list gives 0.
                if (items.size() >= 6) {
                    return 6;
                } else {
                    return items.size();
                }
            }

        } else {
            return items == null ? 0 : items.size();

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This reuses the ranking row layout, so that layout must keep the rootView, cover and
        // title ids this holder looks up.
        return new DisRankCoverHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dis_rank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        DisRankCoverHolder holder1 = (DisRankCoverHolder) holder;
        final SongList songList = items.get(position);
        ImageLoader.loadPlaceholder(holder1.cover.getContext(), songList.pic, holder1.cover);
        holder1.title.setText(songList.name);
        holder1.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // A null itemListener makes taps do nothing.
                    itemListener.onItemClick(position, songList);
                }
            }
        });
    }


    public class DisRankCoverHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootView;
        public ImageView cover;
        public TextView title;

        public DisRankCoverHolder(View itemView) {
            super(itemView);
            // rootView is assigned to a LinearLayout field, so the shared layout's root view must
            // be that type.
            rootView = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
        }
    }
}
