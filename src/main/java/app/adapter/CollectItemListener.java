/*
 * Listener for saved-playlist rows that adds a delete callback to the row tap.
 */
package app.adapter;

import app.model.Album;

public interface CollectItemListener extends ItemClickListener<Album>{
    void onItemDelete(int pos, Album item);
}
