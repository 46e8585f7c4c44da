/*
 * Listener for search-history rows that adds a delete callback to the tap.
 */
package app.adapter;

public interface HistoryItemListener extends ItemClickListener<String>{
    void onDeleteClick(int pos, String item);
}
