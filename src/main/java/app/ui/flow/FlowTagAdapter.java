/*
 * Base adapter that holds a list of items and builds one tag view per item on request. A single
 * data-changed listener links it to its layout. Subclasses implement getView; the layout calls
 * getCount, then getItem and getView for each position.
 */
package app.ui.flow;

import android.view.View;

import com.syrodor.mp3.player.musicfm.view.flowLayout.FlowLayout;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout, one per item of the list given at construction.
 * notifyDataChanged makes the attached layout rebuild its tags from the same list.
 */
public abstract class FlowTagAdapter<T> {
    public List<T> items;
    public OnDataChangedListener onDataChangedListener = null;

    public FlowTagAdapter(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        // A null list counts as empty, so the layout adds no tags; TagFlowLayout calls getItem
        // only for positions below this count.
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T item);

    public void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    /**
     * Set by the TagFlowLayout the adapter is attached to; null detaches it.
     */
    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    public interface OnDataChangedListener {
        void onChanged();
    }
}
