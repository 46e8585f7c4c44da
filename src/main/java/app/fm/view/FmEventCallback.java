/*
 * Reports FM screen user actions: seek releases and channel picks.
 */
package app.fm.view;

import app.model.Catalog;

public interface FmEventCallback {
	void onProgressSeek(int progress);
	void onChannelSelected(Catalog channel);

}
