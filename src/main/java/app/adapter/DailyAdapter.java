/*
 * Lists Music tracks with a cover, title and artist, tints the track that is playing, and caps the
 * list at four rows when built with selectable true. It starts from PlayerManager's current track
 * and listens to PlayerEventHub while attached. A track change stores the new track and schedules
 * refreshTask on MainHandler 200 ms later, replacing any pending run, so a burst of changes leads
 * to a single rebind. Detaching removes the listener, the pending refresh and the click listener.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.events.PlayerEventHub;
import app.image.ImageLoader;
import app.player.PlayerManager;
import app.util.MainHandler;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

public final class DailyAdapter extends BaseItemAdapter<Music>
{
	public class DailyViewHolder extends RecyclerView.ViewHolder {

		public ImageView cover;
		public TextView title;
		public TextView subtitle;
		public RelativeLayout root;
		public ImageView overflowButton;

		public DailyViewHolder( View itemView)
		{
			super(itemView);

			root = (RelativeLayout) itemView.findViewById(R.id.rootView);
			cover = (ImageView) itemView.findViewById(R.id.cover);
			overflowButton = (ImageView) itemView.findViewById(R.id.overFlow);
			title = (TextView) itemView.findViewById(R.id.title);
			subtitle = (TextView) itemView.findViewById(R.id.subtitle);

		}
	}

	/**
	 * The track used for the highlight, taken from PlayerManager in the constructor and replaced
	 * on each onMusicChanged.
	 */
	public Music playingItem = null;
	public PlayerEventHub.PlayerListener playbackListener = new PlayerEventHub.PlayerListener(){

		@Override
		public void onProgress(int progress, int total) {

		}

		@Override
		public void onMusicChanged(Music current) {
			playingItem = current;
			// Removing before posting keeps at most one refresh queued; e.g. two changes 100 ms
			// apart give one rebind 200 ms after the second.
			if (refreshTask != null) {
				MainHandler.getInstance().removeCallbacks(refreshTask);
				MainHandler.getInstance().postDelayed(refreshTask, 200);
			}
		}

		@Override
		public void onPlayStateChanged(String state) {
			
		}
	};

	public Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};
	

	public DailyAdapter(ArrayList<Music> items, boolean selectable) {
		
		super(items, selectable);
		
		playingItem = PlayerManager.getInstance().getCurrentMusic();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

		final Music item = items.get(position);
		final DailyViewHolder holder = (DailyViewHolder) viewHolder;

		holder.title.setText(item.title);
		holder.subtitle.setText(item.artist);

		ImageLoader.loadPlaceholder(holder.cover.getContext(), item.cover, holder.cover);
		
		// The highlight needs three things: a current track, a matching id (playingItem.id must
		// not be null), and the player's play state equal to the literal "_music_playing_".
		if( playingItem != null && playingItem.id.equals(item.id) && PlayerManager.getInstance().getPlayState().equals("_music_playing_"))
		{
			holder.title.setTextColor(Color.parseColor("#29f1a3"));
			holder.subtitle.setTextColor(Color.parseColor("#29f1a3"));
		}
		else
		{
			// Non-playing rows reset both colours because a recycled holder may still carry the
			// highlight from an earlier bind.
			holder.title.setTextColor(Color.parseColor("#ffffff"));
			holder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
		}
		
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (itemListener != null) {
					itemListener.onItemClick(position, item);
				}
			}
		});
		
		holder.overflowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overflow tap casts the listener to MusicItemListener, so a listener of any
				// other type throws ClassCastException here. It reports the holder's current
				// layout position rather than the position captured at bind time.
				if (itemListener != null) {
					((MusicItemListener)itemListener).onMoreClick(holder.getLayoutPosition(), item);
				}
			}
		});

		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		final View view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.layout_dis_daily_item, parent, false);

		return new DailyViewHolder(view);

	}

	@Override
	public int getItemCount() {
		// When selectable, only the first four tracks show: 10 items give 4 and 3 items give 3.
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
	
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		PlayerEventHub.getInstance().addListener(playbackListener);
	}
	

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		PlayerEventHub.getInstance().removeListener(playbackListener);
		if (refreshTask != null)
		{
			MainHandler.getInstance().removeCallbacks(refreshTask);
		}
		itemListener = null;
	}
}
