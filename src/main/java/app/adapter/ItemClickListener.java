/*
 * Callback for a tapped row, given the row's position and its item.
 */
package app.adapter;

public interface ItemClickListener<T> {
    void onItemClick(int position, T item);
}
