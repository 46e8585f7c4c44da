/*
 * Fills the discovery screen. bindViews looks up two cover images and a section container in a
 * root view. Each show method loads a cover and makes it open RecommendActivity with that
 * section's endpoint. Each add method inflates one section view, gives it its data and the item
 * listener, and appends it. bindViews must run first; before that the covers are null and the add
 * methods fail inside their NullPointerException guard.
 */
package app.discovery;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.process.player.Music;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.RecommendActivity;
import com.syrodor.mp3.player.musicfm.fragment.discovery.item.DiscoveryItemArtist;
import com.syrodor.mp3.player.musicfm.fragment.discovery.item.DiscoveryItemDaily;
import com.syrodor.mp3.player.musicfm.fragment.discovery.item.DiscoveryItemRanking;
import com.syrodor.mp3.player.musicfm.fragment.discovery.item.DiscoveryItemSongList;

import app.image.ImageLoader;
import app.model.Artist;
import app.model.Ranking;
import app.model.SongList;

import java.util.ArrayList;

/**
 * 发现界面
 */
public class DiscoveryPresenter {
    public ImageView hotCover, latestCover;
    public LinearLayout container;
    /**
     * Each add method reads this when the section is added, not when it is clicked, so setListener
     * has to come before the add calls.
     */
    public OnItemClickListener listener = null;

    public DiscoveryPresenter() {
    }

    /**
     * Rebinding to a new root view replaces all three references, so later calls act on the new
     * layout.
     */
    public void bindViews(View rootView, View.OnClickListener listener) {
        hotCover = (ImageView) rootView.findViewById(R.id.hotCover);
        latestCover = (ImageView) rootView.findViewById(R.id.latestCover);
        container = (LinearLayout) rootView.findViewById(R.id.disContainer);
    }

    public void addArtists(final ArrayList<Artist> artists) {
        // Null and empty lists are skipped, so a missing section adds no view.
        if (artists == null) {
            return;
        }
        if (artists.size() == 0) {
            return;
        }
        try {
            // Inflated with no parent and then attached by addView; a null container throws
            // NullPointerException, which is caught and logged.
            DiscoveryItemArtist singer = (DiscoveryItemArtist) LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_discovery_artist_item, null);
            singer.setData(artists);
            singer.setCallback(listener);
            container.addView(singer);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    // 显示HOT模块
    public void showHotCover(final String url) {
        // If this runs before bindViews, or the layout lacks the view, it does nothing.
        if (hotCover == null) {
            return;
        }
        // The click handler below also captures url, so the opened screen gets the same cover that
        // was loaded here.
        ImageLoader.loadPlaceholder(hotCover.getContext(), url, hotCover);
        hotCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The extras title, cover and baseUrl tell RecommendActivity what to show; the
                    // latest cover uses the same keys with its own title and endpoint.
                    Intent intent = new Intent(hotCover.getContext(), RecommendActivity.class);
                    intent.putExtra("title", hotCover.getContext().getString(R.string.hot));
                    intent.putExtra("cover", url);
                    intent.putExtra("baseUrl", "http://api.example/app/getHotmusData");
                    hotCover.getContext().startActivity(intent);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // 显示LATEST模块
    public void showLatestCover(final String url) {
        if (latestCover == null) {
            return;
        }
        ImageLoader.loadPlaceholder(latestCover.getContext(), url, latestCover);
        latestCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(latestCover.getContext(), RecommendActivity.class);
                    intent.putExtra("title", latestCover.getContext().getString(R.string.latest));
                    intent.putExtra("cover", url);
                    intent.putExtra("baseUrl", "http://api.example/app/getNewmusData");
                    latestCover.getContext().startActivity(intent);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // 当天歌曲
    public void addDailySongs(final ArrayList<Music> songs) {
        // Same as addArtists: null or empty lists are skipped, and each call appends another
        // section, so calling it twice shows the section twice.
        if (songs == null) {
            return;
        }
        if (songs.size() == 0) {
            return;
        }
        try {
            DiscoveryItemDaily daily = (DiscoveryItemDaily) LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_discovery_daily_item, null);
            daily.setData(songs);
            daily.setCallback(listener);
            container.addView(daily);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    // 榜单展示
    public void addRankings(final ArrayList<Ranking> rankings) {
        if (rankings == null) {
            return;
        }
        if (rankings.size() == 0) {
            return;
        }
        try {
            DiscoveryItemRanking ranking = (DiscoveryItemRanking) LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_discovery_rank_item, null);
            ranking.setData(rankings);
            ranking.setCallback(listener);
            container.addView(ranking);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    // 推荐歌单
    public void addSongLists(final ArrayList<SongList> songLists) {
        if (songLists == null) {
            return;
        }
        if (songLists.size() == 0) {
            return;
        }
        try {
            DiscoveryItemSongList songlist = (DiscoveryItemSongList) LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_discovery_song_list_item, null);
            songlist.setData(songLists);
            songlist.setCallback(listener);
            container.addView(songlist);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nulling the listener does not detach it from sections already added; removeAllViews removes
     * those sections instead.
     */
    public void clear() {
        listener = null;
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * This affects only sections added afterwards.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
