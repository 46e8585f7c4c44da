/*
 * Lists Album names, one text label per row inflated from the collect item layout, and reports a
 * tap on a label to the base class listener with the row's bound position and its Album.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Album;

import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

public final class CollectAdapter extends BaseItemAdapter<Album>
{
	public class CollectViewHolder extends RecyclerView.ViewHolder {

		public TextView label;

		public CollectViewHolder( View itemView)
		{
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.item);
		}
	}

	public CollectAdapter(ArrayList<Album> items, boolean selectable) {
		super(items, selectable);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

		final CollectViewHolder holder = (CollectViewHolder) viewHolder;
		final Album item = items.get(position);

		holder.label.setText(item.name);
		holder.label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is read at click time, so a tap after clearListener or a detach
				// does nothing.
				if (itemListener != null) {
					itemListener.onItemClick(position, item);
				}
			}
		});

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		final View view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.layout_collect_item, parent, false);

		return new CollectViewHolder(view);

	}
}
