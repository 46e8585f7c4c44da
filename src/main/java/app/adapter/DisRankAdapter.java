/*
 * Lists Ranking entries as cover-and-title rows and forwards each row tap to itemListener with the
 * bind-time position and the Ranking. When selectable is set, getItemCount caps the rows at six.
 * RecyclerView binds only positions below that count, so onBindViewHolder never sees the rest.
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
import app.model.Ranking;

import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

/**
 * 发现界面排行item
 */
public final class DisRankAdapter extends BaseItemAdapter<Ranking> {

    public DisRankAdapter(ArrayList<Ranking> datas, boolean isPage) {
        super(datas, isPage);
    }

    @Override
    public int getItemCount() {
        // In paged mode at most six items are shown
        if (selectable) {
            if (items == null) {
                return 0;
            } else {
                // Example: 10 rankings give 6 rows and 4 give 4. Outside this mode all 10 would be
                // shown, and a null list gives 0 in both modes.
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
        return new DisRankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dis_rank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        DisRankHolder holder1 = (DisRankHolder) holder;
        final Ranking ranking = items.get(position);
        holder1.title.setText(ranking.name);
        ImageLoader.loadPlaceholder(holder1.cover.getContext(), ranking.pic, holder1.cover);
        holder1.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // The position is the one captured when this row was last bound.
                    itemListener.onItemClick(position, ranking);
                }
            }
        });
    }

    public class DisRankHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootView;
        public ImageView cover;
        public TextView title;

        public DisRankHolder(View itemView) {
            super(itemView);
            // The result of findViewById is assigned to a LinearLayout, so the layout's rootView
            // must be a LinearLayout or binding the holder throws.
            rootView = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
        }
    }
}
