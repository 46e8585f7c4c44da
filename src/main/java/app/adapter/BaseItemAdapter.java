/*
 * Holds the shared list, click listener and mode flags that the concrete adapters read when
 * binding rows, and getItemCount follows the list, giving 0 while it is null. Setters that replace
 * the list, the selection or the edit mode call notifyDataSetChanged so the RecyclerView rebinds
 * every row. Detaching drops the listener, and because row click handlers check it at click time,
 * rows bound earlier stop forwarding clicks.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public ArrayList<T> items=null;
	public ItemClickListener itemListener=null;
	public boolean selectable=false;
	public boolean editMode=false;
	public ArrayList<T> selectedItems=null;

	public BaseItemAdapter(ArrayList<T> items, boolean selectable)
	{
		this.items = items;
		this.selectable =selectable;
	}
	
	public BaseItemAdapter(ArrayList<T> items)
	{
		this.items = items;
		this.selectable =false;
	}
	
	/**
	 * Drops the listener and empties the list in place. The adapter keeps the caller's ArrayList
	 * reference rather than a copy, so the caller's list is emptied too, and no change
	 * notification is sent.
	 */
	public void clearItems()
	{
		itemListener=null;
		try
		{
			if( items != null )
				items.clear();
		}
		catch( Exception e )
		{
		}
	}
	
	public void clearListener()
	{
		itemListener=null;
	}

	public ArrayList<T> getItems()
	{
		return items;
	}
	
	public boolean isEditMode()
	{
		return editMode;
	}
	
	public void setItemListener( ItemClickListener listener )
	{
		itemListener = listener;
	}
	
	/**
	 * Ignored while the list is null or empty, so edit mode can't be switched either way on an
	 * empty adapter.
	 */
	public void setEditMode( boolean editMode )
	{
		if( items == null )
			return;
		if( items.size() <= 0 )
			return;
		this.editMode = editMode;
		notifyDataSetChanged();
	}
	
	public void setItems( ArrayList<T> array )
	{
		items = array;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return items==null?0:items.size();
	}

	public void setSelectedItems(ArrayList<T> items)
	{
		this.selectedItems = items;
		notifyDataSetChanged();
	}

	public void setItemsAndSelected( ArrayList<T> array, ArrayList<T> selectedArray )
	{
		items = array;
		this.selectedItems = selectedArray;
		notifyDataSetChanged();
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		itemListener=null;
	}
}
