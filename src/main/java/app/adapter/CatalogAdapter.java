/*
 * Shows Catalog names as single labels and marks one row as selected. That row is the one whose id
 * equals selectedItem's id, or row 0 when nothing has been chosen yet. setSelectedItem stores the
 * choice and rebinds all rows, and each label click hands its position and Catalog to the listener
 * held by the base class.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Catalog;

import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

public final class CatalogAdapter extends BaseItemAdapter<Catalog>
{
	public class CatalogViewHolder extends RecyclerView.ViewHolder {

		public TextView label;
		
		public CatalogViewHolder(View itemView)
		{
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.catalogItem);
		}
	}

	public Catalog selectedItem=null;
	
	public CatalogAdapter(ArrayList<Catalog> items, boolean selectable) {
		super(items, selectable);
		
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

		final CatalogViewHolder holder = (CatalogViewHolder) viewHolder;
		final Catalog item = items.get(position);

		holder.label.setText(item.name);
		// With no selection the first row is shown selected, e.g. a fresh list of three highlights
		// position 0 only. Once a selection exists its id must be non-null, because equals is
		// called on it.
		if( selectedItem != null )
		{
			if( selectedItem.id.equals(item.id) )
			{
				holder.label.setSelected(true);
			}
			else
				holder.label.setSelected(false);
		}
		else
			holder.label.setSelected(position==0);
		holder.label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (itemListener != null) {
					itemListener.onItemClick(position, item);
				}
			}
		});
		
	}

	/**
	 * 设置选中
	 */
	public void setSelectedItem( Catalog item )
	{
		selectedItem=item;
		notifyDataSetChanged();
	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		final View view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.layout_catalog_item, parent, false);

		return new CatalogViewHolder(view);

	}

	@Override
	public void setItems(ArrayList<Catalog> items) {
		
		super.setItems(items);
		
	}
}
