/*
 * Shows search suggestions as single-text rows and passes a tapped suggestion, with its bind-time
 * position, to itemListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

/**
 * 搜索页联想词RecyclerView
 */
public final class SearchLinkAdapter extends BaseItemAdapter<String> {

    public SearchLinkAdapter(ArrayList<String> datas, boolean isPage) {
        super(datas, isPage);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchLinkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_link_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SearchLinkHolder holder1 = (SearchLinkHolder) holder;
        final String suggestion = items.get(position);
        holder1.itemText.setText(suggestion);
        // The listener is replaced on every bind, so a recycled view reports the string it shows
        // now rather than the one it showed earlier.
        holder1.itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // A null itemListener makes taps do nothing.
                    itemListener.onItemClick(position, suggestion);
                }
            }
        });
    }

    public class SearchLinkHolder extends RecyclerView.ViewHolder {
        public TextView itemText;

        public SearchLinkHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.item);
        }
    }
}
