/*
 * Lists songs being downloaded, each with a cover, title, a toggle button, a progress bar and a
 * percentage. For each row it looks up the FileDownloader record by the song's URL. The record's
 * status decides the toggle's selected state and which downloader call a tap makes, and its sizes
 * fill the progress. Rows with no record keep only title and cover.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

/**
 * 下载管理中下载中列表
 */
public final class DownloadingAdapter extends BaseItemAdapter<Music> {

    public DownloadingAdapter(ArrayList<Music> datas, boolean isEditMode) {
        super(datas, isEditMode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_downloading_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            final DownloadingHolder holder1 = (DownloadingHolder) holder;
            final Music music = items.get(position);
            holder1.title.setText(music.title);
            ImageLoader.loadPlaceholder(holder1.cover.getContext(), music.cover, holder1.cover);
            try {
                // If there is no download record for the URL, the status calls throw a
                // NullPointerException. That is caught below, where the row drops the toggle,
                // state and progress a recycled row may still hold, keeping only title and cover.
                DownloadFileInfo fileInfo = FileDownloader.getDownloadFile(music.url);
                // Statuses 0 through 4 and 9 show the toggle selected, and every other status
                // shows it cleared.
                if (fileInfo.getStatus() < 5 || fileInfo.getStatus() == 9) {
                    holder1.downloadState.setSelected(true);
                } else {
                    holder1.downloadState.setSelected(false);
                }
                holder1.downloadState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status is read from the captured record when tapped. 0, 7 and 8
                        // restart and select; 1 to 4 and 9 pause and clear; 5 and 6 start and
                        // select. Any other status does nothing.
                        if (fileInfo.getStatus() == 0 || fileInfo.getStatus() == 7 || fileInfo.getStatus() == 8) {
                            FileDownloader.reStart(music.url);
                            holder1.downloadState.setSelected(true);
                        } else if ((fileInfo.getStatus() > 0 && fileInfo.getStatus() < 5) || fileInfo.getStatus() == 9) {
                            FileDownloader.pause(music.url);
                            holder1.downloadState.setSelected(false);
                        } else if (fileInfo.getStatus() == 5 || fileInfo.getStatus() == 6) {
                            FileDownloader.start(music.url);
                            holder1.downloadState.setSelected(true);
                        }
                    }
                });

                // The sizes are narrowed from long to int because ProgressBar takes int values for
                // max and progress.
                int size = (int) fileInfo.getFileSizeLong();
                int downSize = (int) fileInfo.getDownloadedSizeLong();
                holder1.progressBar.setMax(size);
                holder1.progressBar.setProgress(downSize);
                // The float division keeps fractions: 1,000,000 of 4,000,000 bytes gives 0.25,
                // times 100 is 25, shown as 25%. Integer division would show 0% until the file
                // completes.
                holder1.progress.setText((int) ((float) downSize / size * 100f) + "%");
            } catch (NullPointerException e) {
                // Clearing the listener keeps a recycled toggle from acting on the URL of the row
                // it showed before.
                holder1.downloadState.setOnClickListener(null);
                holder1.downloadState.setSelected(false);
                holder1.progressBar.setProgress(0);
                holder1.progress.setText("");
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Other failures, such as a holder of another type, are only logged.
            e.printStackTrace();
        }
    }

    /**
     * Declared static, unlike the other holders in this package, so it holds no reference to the
     * adapter.
     */
    public static class DownloadingHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public ImageView downloadState;
        public TextView title;
        public TextView progress;
        public ProgressBar progressBar;

        public DownloadingHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            downloadState = itemView.findViewById(R.id.downloadState);
            title = itemView.findViewById(R.id.title);
            progress = itemView.findViewById(R.id.progress);
            progressBar = itemView.findViewById(R.id.progressbar);
        }
    }

}
