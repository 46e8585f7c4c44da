/*
 * Callbacks a search panel raises for typing, submit, opening, suggestion picks and adding songs.
 */
package app.search.ui;

import com.android.process.player.Music;

public interface SearchListener {
    void onQueryChanged(String query);

    void onSearchSubmitted(String query);

    void onAddToPlaylist(Music item);

    void onSearchOpened();

    void onSuggestionSelected(String suggestion);
}
