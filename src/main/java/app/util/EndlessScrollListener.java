package app.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.s {

    @Override
    public void b(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.b(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().Z();
        // Throws ClassCastException unless the layout manager is a LinearLayoutManager.
        int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).Z1();

        // Loads more only while enabled is false, the counted items are all reached, and dy is
        // positive. It can fire on every such scroll event until enabled is set to true.
        if (!enabled && (totalItemCount <= (firstVisibleItemPosition + visibleItemCount))) {
            if (dy > 0) {
                onLoadMore();
            }
        }
    }

    public abstract void onLoadMore();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public boolean enabled = true;
}
