/*
 * Hosts the app's five tab fragments in a ViewPager linked to a custom BottomMenu, starts
 * BindService and TrackService, registers Facebook login callbacks and may show a rating dialog.
 * onCreate binds the views, picking one of two banner containers at random and creating the Me and
 * FM fragments ahead of time. It then builds the pager adapter, builds the menu and opens on the
 * second tab. onStart attaches a banner each time the activity starts. onDestroy unlinks the menu
 * and the adapter and then releases ads, Glide's memory cache and app-wide singletons, some of
 * them after super.onDestroy.
 */
package com.syrodor.mp3.player.musicfm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import ads.BannerAd;
import ads.InterstitialAd;
import ui.base.BaseFragment;
import app.cache.OfflineStore;
import app.dialog.RatingDialog;
import app.net.http.HttpClient;
import app.discovery.DiscoveryFragment;
import app.fm.view.FmFragment;
import app.library.ui.LibraryFragment;
import app.settings.self.MeFragment;
import app.search.ui.SearchFragment;
import app.ui.callback.IndexListener;
import app.util.AppState;
import app.util.PrefsUtil;
import app.login.FacebookLoginHelper;

import com.syrodor.mp3.player.musicfm.base.BaseActivity;
import com.syrodor.mp3.player.musicfm.player.BindService;
import com.syrodor.mp3.player.musicfm.player.TrackService;
import com.syrodor.mp3.player.musicfm.view.bottom_menu.BottomMenu;

import com.bumptech.glide.Glide;

import java.util.Random;

public class MainActivity extends BaseActivity {
    public ViewPager viewPager;
    public BottomMenu bottomMenu;

    /**
     * Only fmFragment and meFragment are assigned, in bindViews; for the null ones the adapter
     * builds a new instance when it asks for that page.
     */
    public BaseFragment fmFragment = null;
    public BaseFragment discoveryFragment = null;
    public BaseFragment libraryFragment = null;
    public BaseFragment searchFragment = null;
    public BaseFragment meFragment = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindViews();
        startService(new Intent(this, BindService.class));

        // The adapter is set before the menu binds to the pager, and setCurrentItem(1) opens the
        // DiscoveryFragment page.
        setupViewPager();
        setupBottomMenu();
        viewPager.setCurrentItem(1);

        FacebookLoginHelper.getInstance().registerCallbacks();

        showStarDialogIfNeeded();
        startTrackService();
    }

    @Override
    public void onStart() {
        super.onStart();
        // attachBanner runs on every start, including each return from the background, and uses
        // the banner container chosen in bindViews.
        attachBanner();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Me tab receives forwarded results, through the reference kept from bindViews.
        if (meFragment != null) meFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Menu and adapter are detached before the shared services and caches are released.
        if (bottomMenu != null) bottomMenu.releaseViewPager();
        if (viewPager != null) viewPager.setAdapter(null);
        FacebookLoginHelper.getInstance().destroy();
        Glide.get(this).clearMemory();
        BannerAd.resetBanner();
        InterstitialAd.destroyInterstitial();
        super.onDestroy();
        OfflineStore.getInstance().close();
        AppState.getInstance().release();
        HttpClient.getInstance().release();
    }

    public final void startTrackService() {
        Intent intent = new Intent(this, TrackService.class);
        startService(intent);
    }

    public final void setupBottomMenu() {
        // add menu items
        BottomMenu.MenuItemConfig item1 = new BottomMenu.MenuItemConfig();
        item1.setIconRes(R.drawable.ic_menu_fm);
        item1.setTextRes(R.string.menu_fm);
        item1.setColorRes(R.color.co_bottom_menu);
        item1.setTextSize(9f);
        item1.build();
        bottomMenu.addItem(item1);
        BottomMenu.MenuItemConfig item2 = new BottomMenu.MenuItemConfig();
        item2.setIconRes(R.drawable.ic_menu_discovery);
        item2.setTextRes(R.string.menu_discovery);
        item2.setColorRes(R.color.co_bottom_menu);
        item2.setTextSize(9f);
        item2.build();
        bottomMenu.addItem(item2);
        BottomMenu.MenuItemConfig item3 = new BottomMenu.MenuItemConfig();
        item3.setIconRes(R.drawable.ic_menu_library);
        item3.setTextRes(R.string.menu_library);
        item3.setColorRes(R.color.co_bottom_menu);
        item3.setTextSize(9f);
        item3.build();
        bottomMenu.addItem(item3);
        BottomMenu.MenuItemConfig item4 = new BottomMenu.MenuItemConfig();
        item4.setIconRes(R.drawable.ic_menu_search);
        item4.setTextRes(R.string.menu_search);
        item4.setColorRes(R.color.co_bottom_menu);
        item4.setTextSize(9f);
        item4.build();
        bottomMenu.addItem(item4);
        BottomMenu.MenuItemConfig item5 = new BottomMenu.MenuItemConfig();
        item5.setIconRes(R.drawable.ic_menu_self);
        item5.setTextRes(R.string.menu_me);
        item5.setColorRes(R.color.co_bottom_menu);
        item5.setTextSize(9f);
        item5.build();
        bottomMenu.addItem(item5);

        bottomMenu.bindViewPager(viewPager);
        bottomMenu.setIBottomMenuChangeListener(new IndexListener() {
            @Override
            public void onIndexSelected(int index) {
                // Passing false switches the page without a smooth scroll.
                viewPager.setCurrentItem(index, false);
            }
        });
    }

    public final void setupViewPager() {
        // With five pages, a limit of five keeps every tab alive once it has been created.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return fmFragment == null ? new FmFragment() : fmFragment;
                    case 1:
                        return discoveryFragment == null ? new DiscoveryFragment() : discoveryFragment;
                    case 2:
                        return libraryFragment == null ? new LibraryFragment() : libraryFragment;
                    case 3:
                        return searchFragment == null ? new SearchFragment() : searchFragment;
                    case 4:
                        return meFragment == null ? new MeFragment() : meFragment;
                    default:
                        // Not reached while getCount returns 5; any other position falls back to
                        // the FM page.
                        return fmFragment == null ? new FmFragment() : fmFragment;
                }
            }

            @Override
            public int getCount() {
                return 5;
            }
        });
    }

    public final void showStarDialogIfNeeded() {
        // Both keys default to true. The first run only clears "parse_star", the second run shows
        // the dialog and clears "star_parse", and later runs show nothing, so the dialog appears
        // at most once.
        if (PrefsUtil.getBoolean2(this, "parse_star", true)) {
            PrefsUtil.putValue(this, "parse_star", Boolean.FALSE);
        } else {
            // show rating dialog
            if (PrefsUtil.getBoolean2(this, "star_parse", true)) {
                new RatingDialog(this).show();
                PrefsUtil.putValue(this, "star_parse", Boolean.FALSE);
            }
        }
    }

    public final void bindViews() {
        bottomMenu = (BottomMenu) findViewById(R.id.bottomMenu);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // nextInt(2) returns 0 or 1, so each creation picks one of the two banner containers with
        // equal chance.
        if (new Random().nextInt(2) == 0) {
            contentLayout = (LinearLayout) findViewById(R.id.bannerContainer);
        } else {
            contentLayout = (LinearLayout) findViewById(R.id.bannerContainer1);
        }
        // Creating these up front gives onActivityResult a Me fragment to forward to even before
        // the pager has built that page.
        meFragment = new MeFragment();
        fmFragment = new FmFragment();
    }
}
