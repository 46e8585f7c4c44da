/*
 * Bottom sheet for picking where to file a song: fixed rows for creating a new menu and for the
 * love collect, plus a list of the user's menus read from OfflineStore. setContentView binds the
 * fixed rows, looks up the RecyclerView and only then loads the list. Every choice notifies the
 * listener, if one is set, and dismisses the sheet. dismiss detaches and empties the adapter, so
 * each new onCreate builds the list again from the database.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.utils.MyLinearLayoutManager;

import java.util.ArrayList;

import app.adapter.BaseItemAdapter;
import app.adapter.CollectAdapter;
import app.adapter.ItemClickListener;
import app.cache.OfflineStore;
import app.model.Album;

public final class CollectSelectDialog extends BaseBottomSheetDialog {

    public RecyclerView recyclerView;
    public CollectSelectListener listener = null;
    public BaseItemAdapter<Album> adapter = null;

    public CollectSelectDialog(@NonNull Context context) {
        super(context);
    }

    public CollectSelectDialog setListener(CollectSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * With no user menus, no adapter or layout manager is attached and the list stays empty. If
     * called before recyclerView is assigned while menus exist, it throws NullPointerException at
     * setLayoutManager.
     */
    public final void loadCollects() throws NullPointerException{
        ArrayList<Album> albums = OfflineStore.getInstance().getCollectMenus(getContext());
        if (albums.size() > 0){
            adapter = new CollectAdapter(albums, false);
            adapter.setItemListener(new ItemClickListener<Album>() {
                @Override
                public void onItemClick(int index, Album data) {
                    if (listener != null){
                        listener.onSelectCollect(data);
                    }
                    dismiss();
                }
            });
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void dismiss() {
        // Both null checks allow dismiss before onCreate has run or when no menus were loaded. The
        // listener is not cleared here.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null){
            adapter.clearItems();
            adapter = null;
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_collect_select_dialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findViewById(R.id.createCollect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onCreateCollect();
                }
                dismiss();
            }
        });
        findViewById(R.id.loveCollect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoveCollect();
                }
                dismiss();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        // Must follow the findViewById above, because loadCollects uses recyclerView.
        loadCollects();
    }

    public interface CollectSelectListener{
        void onLoveCollect();
        void onCreateCollect();
        void onSelectCollect(Album album);
    }
}
