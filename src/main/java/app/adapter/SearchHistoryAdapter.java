/*
 * Shows past search strings, each with a text that can be tapped and a delete button. Text taps
 * call onItemClick with the position captured at bind time. Delete taps call
 * HistoryItemListener.onDeleteClick with the holder's layout position at the moment of the tap, so
 * itemListener must be a HistoryItemListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

/**
 * 搜索页搜索历史RecyclerView
 */
public final class SearchHistoryAdapter extends BaseItemAdapter<String> {

    public SearchHistoryAdapter(ArrayList<String> datas, boolean isPage) {
        super(datas, isPage);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchHistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SearchHistoryHolder holder1 = (SearchHistoryHolder) holder;
        final String history = items.get(position);
        holder1.historyText.setText(history);
        // The listener sits on the text view, not the whole row, so this adapter does not handle
        // taps elsewhere in the row.
        holder1.historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position, history);
                }
            }
        });

        holder1.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at tap time, so after an earlier removal the index is
                // the row's current place rather than where it was bound.
                if (itemListener != null) {
                    ((HistoryItemListener) itemListener).onDeleteClick(holder1.getLayoutPosition(), history);
                }
            }
        });
    }

    public class SearchHistoryHolder extends RecyclerView.ViewHolder {
        public TextView historyText;
        public ImageView deleteButton;

        public SearchHistoryHolder(View itemView) {
            super(itemView);
            historyText = itemView.findViewById(R.id.history);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }
}
