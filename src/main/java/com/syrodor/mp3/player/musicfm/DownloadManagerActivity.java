/*
 * Lets the user select downloaded tracks and then add them to a collection or delete them.
 * onCreate copies the AppState list into musicList and builds a DownloadManagerAdapter over that
 * copy. Row taps and the select-all toggle change selectedMusics and pass it back to the adapter.
 * They also keep selectTagView and selectStateView showing whether every row is selected.
 * onAddCollect and onDelete return at once when nothing is selected; a delete removes rows from
 * musicList and then gives the adapter both lists together.
 */
package com.syrodor.mp3.player.musicfm;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.base.App;
import com.syrodor.mp3.player.musicfm.base.BaseActivity;
import com.syrodor.mp3.player.musicfm.utils.MyLinearLayoutManager;

import app.adapter.BaseItemAdapter;
import app.adapter.DownloadManagerAdapter;
import app.adapter.ItemClickListener;
import app.cache.OfflineStore;
import app.dialog.CollectSelectDialog;
import app.dialog.ConfirmDialog;
import app.dialog.CreateCollectDialog;
import app.events.PlaybackEventHub;
import app.model.Album;
import app.util.AppState;
import app.util.ShareUtil;

import java.util.ArrayList;

import org.wlf.filedownloader.FileDownloader;

public class DownloadManagerActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public FrameLayout loadingLayout;

    public ImageView selectTagView;
    public TextView selectStateView;

    /**
     * A copy of the shared AppState list, made with new ArrayList, so deletions here change only
     * this list and not AppState's; null until loadMusicList runs.
     */
    public ArrayList<Music> musicList = null;
    /**
     * Selected rows, matched through contains and remove by Music equality; emptied on
     * deselect-all and after every delete.
     */
    public ArrayList<Music> selectedMusics = new ArrayList<Music>();

    /**
     * Created once by initRecyclerView; a later call only hands the existing adapter the current
     * musicList through setItems.
     */
    public BaseItemAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        // Order matters: initViews finds recyclerView before initRecyclerView attaches to it, and
        // loadMusicList fills musicList before the adapter is built on it.
        initViews();
        loadMusicList();
        initRecyclerView();
    }

    @Override
    public void onDestroy() {
        if (recyclerView!=null)
        {
            recyclerView.setAdapter(null);
        }
        adapter = null;
        // The shared list is cleared when this screen ends, so it must be set again before the
        // next launch, or the screen opens empty. A configuration change keeps it.
        if (!isChangingConfigurations()) AppState.getInstance().clearList();
        super.onDestroy();
    }

    public final void loadMusicList()
    {
        // A null shared list gives an empty musicList, so the adapter and the select-all size
        // check work on zero rows rather than on null.
        if(AppState.getInstance().getList() != null)
        {
            musicList = new ArrayList<Music>(AppState.getInstance().getList());
        }else{
            musicList = new ArrayList<Music>();
        }
    }

    public final void initViews()
    {
        selectTagView = (ImageView) findViewById(R.id.selectTag);
        selectStateView = (TextView) findViewById(R.id.selectState);

        recyclerView = findViewById(R.id.recyclerView);

        loadingLayout = findViewById(R.id.layoutLoading);
        // The empty listener makes the loading overlay take taps, so rows underneath cannot be
        // tapped while it is visible.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        selectStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The select flag on selectTagView is the select-all state: when set, the
                    // selection is emptied; otherwise it is rebuilt from all of musicList, and
                    // clearing first keeps any row from being added twice.
                    if(selectTagView.isSelected())
                    {
                        selectedMusics.clear();
                        selectTagView.setSelected(false);
                        selectStateView.setText(R.string.all_not_select);
                    }else{
                        if(selectedMusics.size() > 0)
                        {
                            selectedMusics.clear();
                        }
                        selectedMusics.addAll(musicList);
                        selectTagView.setSelected(true);
                        selectStateView.setText(R.string.all_select);
                    }
                    adapter.setSelectedItems(selectedMusics);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    public final void initRecyclerView()
    {
        try {

            // The first call builds the adapter, its row listener and the layout manager; later
            // calls only refresh the items.
            if(adapter == null)
            {
                adapter = new DownloadManagerAdapter(musicList);
                adapter.setItemListener(new ItemClickListener<Music>(){
                    @Override
                    public void onItemClick(int position, Music item) {
                        // Deselecting a row always clears the select-all mark. Selecting one sets
                        // it only when the selection size equals musicList's size, for example the
                        // third pick out of three rows.
                        if(selectedMusics.contains(item))
                        {
                            selectedMusics.remove(item);
                            selectTagView.setSelected(false);
                            selectStateView.setText(R.string.all_not_select);
                        }else{
                            selectedMusics.add(item);
                            if(selectedMusics.size() == musicList.size())
                            {
                                selectTagView.setSelected(true);
                                selectStateView.setText(R.string.all_select);
                            }
                        }
                        adapter.setSelectedItems(selectedMusics);
                    }
                });

                MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }else{
                adapter.setItems(musicList);
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onAddCollect(View v)
    {
        // With no selection no dialog opens.
        if(selectedMusics.size() <= 0)
        {
            return;
        }
        CollectSelectDialog dialog = new CollectSelectDialog(this);

        dialog.setListener(new CollectSelectDialog.CollectSelectListener() {
            @Override
            public void onCreateCollect() {
                // Creating a collection here only adds the menu and sends notifyCollectCreated;
                // the selected tracks are not added to the new collection by this path.
                CreateCollectDialog dialog = new CreateCollectDialog(DownloadManagerActivity.this);
                dialog.setListener(new CreateCollectDialog.CollectNameListener() {
                    @Override
                    public void onConfirm(String name) {
                        // When ShareUtil.isEmpty accepts the name, a toast is shown and nothing is
                        // created.
                        if (ShareUtil.isEmpty(name)) {
                            showToast(R.string.no_empty);
                            return;
                        }

                        OfflineStore.getInstance().createCollectMenu(App.getInstance(), name);
                        PlaybackEventHub.getInstance().notifyCollectCreated();
                    }
                });

                dialog.show();
            }

            @Override
            public void onSelectCollect(Album album) {
                try {
                    // Each selected track is added to the chosen album in turn. If one add throws,
                    // the tracks after it are skipped, but the finally block still sends the
                    // change notice and hides the overlay.
                    loadingLayout.setVisibility(View.VISIBLE);
                    for(Music m:selectedMusics)
                    {
                        OfflineStore.getInstance().addCollect(App.getInstance(), album.id, m);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }finally {
                    PlaybackEventHub.getInstance().notifyCollectChanged(album.id);
                    if (loadingLayout != null)
                        loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoveCollect() {
                try {
                    loadingLayout.setVisibility(View.VISIBLE);
                    for(Music m:selectedMusics)
                    {
                        // Same loop as the album case, but it writes to the favorites collection
                        // and announces the change with notifyFavoritesChanged.
                        OfflineStore.getInstance().addCollect(App.getInstance(), "0000000000000000", m);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    PlaybackEventHub.getInstance().notifyFavoritesChanged();
                    if(loadingLayout != null)
                        loadingLayout.setVisibility(View.GONE);
                }
            }
        });

        dialog.show();
    }

    public void onDelete(View v)
    {
        if(selectedMusics.size() <= 0)
        {
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContentResId(R.string.confirm_delete);
        dialog.setListener(new ConfirmDialog.ConfirmListener(){
            @Override
            public void onPositive() {
                try
                {
                    // The loop walks selectedMusics, not musicList, so removing from musicList
                    // inside it does not disturb the iteration.
                    loadingLayout.setVisibility(View.VISIBLE);
                    for(Music m:selectedMusics)
                    {
                        // Each row is removed from the store, from the downloader and from
                        // musicList, all by the same m.originUrl value.
                        OfflineStore.getInstance().deleteDownload(App.getInstance(), m.originUrl);
                        FileDownloader.delete(m.originUrl, true, null);
                        musicList.remove(m);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }finally {
                    // Whatever the loop did, the selection is emptied and the adapter gets both
                    // lists in one call, so rows deleted before any failure disappear and no stale
                    // selection remains.
                    if(selectedMusics != null)
                    {
                        selectedMusics.clear();
                    }
                    // Exceptions from refreshing the adapter are dropped without a trace so that
                    // the overlay is still hidden.
                    try {
                        if(adapter != null)
                        {
                            adapter.setItemsAndSelected(musicList, selectedMusics);
                        }
                    }catch (Exception e)
                    {

                    }
                    if (loadingLayout != null)
                        loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNegative() {

            }
        });
        dialog.show();
    }

    public void onConfirm(View v)
    {
        // Closing ends the screen; onDestroy then clears the shared list unless this is a
        // configuration change.
        finish();
    }

}
