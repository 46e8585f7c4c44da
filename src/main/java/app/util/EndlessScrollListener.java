package app.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        // Throws ClassCastException unless the layout manager is a LinearLayoutManager.
        int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // Loads more only while busy is false, the counted items are all reached, and dy is
        // positive. It can fire on every such scroll event until busy is set to true.
        if (!busy && (totalItemCount <= (firstVisibleItemPosition + visibleItemCount))) {
            if (dy > 0) {
                onLoadMore();
            }
        }
    }

    public abstract void onLoadMore();

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean busy = true;
}
