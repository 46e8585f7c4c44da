/*
 * Shows Artist rows with a cover loaded through ImageLoader and a name, forwarding a row tap to
 * the base class listener with its bound position and Artist. As in DailyAdapter, the list is
 * trimmed to four rows when built with selectable true and shown in full otherwise.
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
import app.model.Artist;

import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

public final class RankAdapter extends BaseItemAdapter<Artist>
{

	public class RankViewHolder extends RecyclerView.ViewHolder {

		public ImageView cover;
		public TextView title;
		public LinearLayout root;

		public RankViewHolder( View itemView)
		{
			super(itemView);

			root = (LinearLayout) itemView.findViewById(R.id.rootView);
			cover = (ImageView) itemView.findViewById(R.id.cover);
			title = (TextView) itemView.findViewById(R.id.title);

		}
	}

	public RankAdapter(ArrayList<Artist> items, boolean selectable) {
		
		super(items, selectable);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

		final RankViewHolder holder = (RankViewHolder) viewHolder;
		final Artist item = items.get(position);

		holder.title.setText(item.name);

		// Runs on every bind because a recycled holder still shows the previous artist's cover
		// until this call.
		ImageLoader.loadPlaceholder(holder.cover.getContext(), item.pic, holder.cover);

		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
				.inflate(R.layout.layout_dis_rank_item, parent, false);

		return new RankViewHolder(view);

	}

	@Override
	public int getItemCount() {
		// Only selectable adapters are capped: with 7 artists, selectable shows 4 and otherwise 7,
		// and a null list gives 0 either way.
		if( !selectable )
		{
			return super.getItemCount();
		}
		
		if( items == null )
			return 0;
		
		if( items.size() >= 4 )
			return 4;
		
		return items.size();
	}
}
