/*
 * Single-method callback; implementers act on the index they are given.
 */
package app.ui.callback;

/**
 * Tells which bottom-menu item was tapped.
 */
public interface IndexListener {
    void onIndexSelected(int index);
}
