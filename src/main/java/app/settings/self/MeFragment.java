/*
 * Runs the settings screen: it shows which social account is signed in, toggles the headset and
 * lock-screen preferences, clears an on-disk cache, checks for a newer version and animates a play
 * tag while music plays. A SelfViewHolder, created in loadData, owns the views, and every UI
 * update goes through it after a null check, so calls made before it exists change nothing.
 * onActivityCreated restores the saved toggles and login state and subscribes playerListener to
 * PlayerEventHub. onDestroyView undoes that subscription and cancels any pending version request.
 * Clicks from the holder's views come back through onClick, which dispatches on view id.
 */
package app.settings.self;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.process.player.Music;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.syrodor.mp3.player.musicfm.FeedBackActivity;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.base.App;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import app.dialog.ConfirmDialog;
import app.net.http.HttpCallback;
import app.net.http.HttpClient;
import app.net.http.RequestParams;
import app.events.PlayerEventHub;
import app.login.FacebookLoginHelper;
import app.login.GoogleSignInHelper;
import app.login.TwitterLoginHelper;
import app.player.PlayerManager;
import app.util.PrefsUtil;
import app.util.ShareUtil;
import ui.base.BaseFragment;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.TwitterException;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the login state and the app settings.
 */

public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays null until loadData runs; every method that touches views checks it first.
     */
    public SelfViewHolder viewHolder = null;

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_self, container, false);
    }

    @Override
    public void loadData() {
        // Reuses an existing holder so a repeated loadData only rebinds views instead of replacing
        // the object other callbacks already reference.
        if (viewHolder == null) {
            viewHolder = new SelfViewHolder();
        }
        viewHolder.bindViews(rootView, this);
    }

    public final void checkVersion() {
        // Cancels an earlier request under the same tag, so repeated taps on the update row leave
        // only one request in flight.
        HttpClient.getInstance().cancelByTag("version_check");
        HttpClient.getInstance().get("http://updates.example/app/getVersion", RequestParams.addCommonParams(null), "version_check", new HttpCallback() {
            @Override
            public void onSuccess(final String content) {
                // If the fragment is detached when the response arrives, getActivity() returns
                // null and the exception is caught here instead of crashing the callback thread.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject results = new JSONObject(content);
                                // optInt yields 0 when "version" is missing or not numeric, so no
                                // dialog appears; a reply of {"version":9} shows it, and 8 or less
                                // does not.
                                if (8 < results.optInt("version")) {
                                    ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                                    confirmDialog.setContentResId(R.string.version_check);
                                    confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onPositive() {
                                            // Hands the app's own package name to
                                            // ShareUtil.openLink.
                                            ShareUtil.openLink(getContext(), getContext().getPackageName());
                                        }

                                        @Override
                                        public void onNegative() {

                                        }
                                    });
                                    confirmDialog.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    
    
    /**
     * 清除缓存
     *
     * @throws NullPointerException
     */
    public void clearCache() throws NullPointerException {
        // Nothing is deleted until the user confirms; a negative answer leaves the cache
        // untouched.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setContentResId(R.string.cache_clear);
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                try {
                    File cacheDir = new File(Environment.getExternalStorageDirectory(), "offline/cache_dir/");
                    if (cacheDir.exists()) {
                        if (cacheDir.isDirectory()) {
                            // The filter is used only for its side effect: each entry is deleted
                            // as it is visited, and returning false keeps the returned list empty
                            // because the list itself is not needed.
                            cacheDir.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    try {
                                        File file = new File(dir.getAbsolutePath(), name);
                                        file.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                        } else {
                            try {
                                // A plain file at the cache path is removed directly.
                                cacheDir.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shown after the try blocks, so the finished message appears even when deletion
                // failed or the directory did not exist.
                showToast(R.string.cache_clear_finished);
            }

            @Override
            public void onNegative() {

            }
        });
        confirmDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Passing false to both setters only reflects the stored preference on the icons without
        // flipping it.
        super.onActivityCreated(savedInstanceState);
        //if the headSet should be enabled when app restart
        setHeadSetEnabled(false);
        setLockScreenEnabled(false);
        // Login views are restored before the player listener is registered; all of these calls
        // depend on viewHolder already existing.
        restoreLoginState();
        // Paired with removeListener in onDestroyView so the hub does not keep calling into a
        // destroyed view.
        PlayerEventHub.getInstance().addListener(playerListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is forwarded to the Facebook and Twitter helpers whatever the request code;
        // each helper decides whether it applies.
        FacebookLoginHelper.getInstance().onActivityResult(resultCode, requestCode, data);
        TwitterLoginHelper.getInstance().onActivityResult(resultCode, requestCode, data);
        // Only request code 1001 is routed to the Google helper, whose callback fills in the
        // account views.
        if (requestCode == 1001) {
            GoogleSignInHelper.getInstance().onActivityResult(resultCode, requestCode, data, new GoogleSignInHelper.GoogleSignInCallback() {
                @Override
                public void onSignInResult(GoogleSignInAccount result) {
                    if (null != result) {
                        if (null != viewHolder) {
                            viewHolder.showAccount(result.getDisplayName(), result.getPhotoUrl());
                        }
                    }
                }
            });
        }
        // The super call comes last, after every helper has seen the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cacheClear:
                clearCache();
                break;
            case R.id.exitLogin:
                if (viewHolder != null) {
                    // Passing two nulls switches the holder to the logged-out layout before the
                    // providers are signed out.
                    viewHolder.showAccount(null,null);
                }
                // Signs out of all three providers, since restoreLoginState may have shown any one
                // of them.
                TwitterLoginHelper.getInstance().logOut();
                GoogleSignInHelper.getInstance().signOut(App.getInstance());
                FacebookLoginHelper.getInstance().logOut();
                break;
            case R.id.facebookLogin:
                loginFacebook();
                break;
            case R.id.twitterLogin:
                loginTwitter();
                break;
            case R.id.googleLogin:
                loginGoogle();
                break;
            case R.id.headSet:
                // True flips the stored preference; see setHeadSetEnabled.
                setHeadSetEnabled(true);
                break;
            case R.id.lockScreen:
                setLockScreenEnabled(true);
                break;
            case R.id.feedback:
                openFeedback();
                break;
            case R.id.update:
                checkVersion();
                break;
            case R.id.playTag:
                openPlayer();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if (viewHolder != null) {
            viewHolder.stopTagAnimation();
        }
        PlayerEventHub.getInstance().removeListener(playerListener);
        // Drops any version check still running so its callback cannot open a dialog after the
        // view is gone.
        HttpClient.getInstance().cancelByTag("version_check");
        super.onDestroyView();
    }

    public final void openFeedback() {
        try {
            startActivity(new Intent(getContext(), FeedBackActivity.class));
        } catch (ActivityNotFoundException ex) {
            // Falls back to a text toast if no activity can handle the intent.
            showToastText(getString(R.string.noEmail));
        }
    }

    public final void loginFacebook() {
        FacebookLoginHelper.getInstance().login(getActivity(), new FacebookLoginHelper.FacebookLoginCallback() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Reads the profile 1500 ms after a successful login instead of inside the
                // callback; if the profile is still null then, the views stay as they were.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Profile profile = FacebookLoginHelper.getInstance().getCurrentProfile();
                        if (null != profile) {
                            if (null != viewHolder) {
                                // Requests a 512×512 picture URI, the same size restoreLoginState
                                // uses.
                                viewHolder.showAccount(profile.getName(), profile.getProfilePictureUri(512,512));
                            }
                        }
                    }
                }, 1500);
            }

            @Override
            public void onError(FacebookException error) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public final void loginGoogle() {
        // The result comes back through onActivityResult with request code 1001.
        GoogleSignInHelper.getInstance().signIn(getActivity());
    }

    public final void loginTwitter() {
        TwitterLoginHelper.getInstance().login(getContext(), new TwitterLoginHelper.TwitterLoginCallback() {
            @Override
            public void onSuccess(User user) {
                if (null != user) {
                    if (null != viewHolder) {
                        viewHolder.showAccount(user.name, user.profileImageUrl);
                    }
                }
            }

            @Override
            public void onError(TwitterException exception) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hiding the fragment always stops the tag animation; showing it restores the animation
        // from the player's current state.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Null until loadData runs, in which case visibility changes are ignored.
            if (viewHolder != null) {
                // The tag animates only when the play state equals the "_music_playing_"
                // marker. Hiding the fragment always stops it.
                viewHolder.setTagPlaying(PlayerManager.getInstance().getPlayState().equals("_music_playing_"));
            }
        } else {
            if (viewHolder != null) {
                viewHolder.setTagPlaying(false);
            }
        }
    }

    /**
     * Playing state comes through onPlayStateChanged: a state ending in "_music_playing_" turns the tag
     * animation on, and anything else turns it off.
     */
    public PlayerEventHub.PlayerListener playerListener = new PlayerEventHub.PlayerListener() {
        @Override
        public void onPlayStateChanged(String state) {
            // A null activity, meaning the fragment is detached, raises a NullPointerException
            // that is caught so the hub's dispatch keeps going.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ignores state changes while the fragment is hidden; setUserVisibleHint
                        // resynchronises the tag when it becomes visible again.
                        if (!getUserVisibleHint())return;
                        if (viewHolder != null) {
                            viewHolder.setTagPlaying(state.endsWith("_music_playing_"));
                        }
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMusicChanged(Music music) {

        }

        @Override
        public void onProgress(int duration, int position) {

        }
    };

    /**
     * Restore login state
     */
    public final void restoreLoginState() {
        // Providers are checked in a fixed priority of Google, then Facebook, then Twitter, and
        // only the first signed-in one is shown even if several have sessions.
        if (GoogleSignInHelper.getInstance().isSignedIn(getContext())) {
            GoogleSignInAccount account = GoogleSignInHelper.getInstance().getLastAccount(App.getInstance());
            if (account != null) {
                if (viewHolder != null) {
                    viewHolder.showAccount(account.getDisplayName(),account.getPhotoUrl());
                }
            }
        }else if (FacebookLoginHelper.getInstance().isLoggedIn()) {
            Profile profile = FacebookLoginHelper.getInstance().getCurrentProfile();
            if (profile != null) {
                if (viewHolder != null) {
                    viewHolder.showAccount(profile.getName(),profile.getProfilePictureUri(512,512));
                }
            }
        }else if (TwitterLoginHelper.getInstance().isLoggedIn()) {
            // The Twitter user is fetched asynchronously, so its views fill in only when the
            // callback arrives.
            TwitterLoginHelper.getInstance().restoreSession(new TwitterLoginHelper.TwitterLoginCallback() {
                @Override
                public void onSuccess(User user) {
                    if (user != null) {
                        if (viewHolder != null) {
                            viewHolder.showAccount(user.name, user.profileImageUrl);
                        }
                    }
                }

                @Override
                public void onError(TwitterException exception) {

                }
            });
        }
    }

    /**
     * With canChange false the icon mirrors the stored value; with true the value is inverted,
     * shown and saved. Example: stored false, a tap selects the icon and stores true. Defaults to
     * false when unset.
     */
    public final void setHeadSetEnabled(boolean canChange) {
        //if the headSet should be enabled when app restart
        boolean enable = PrefsUtil.getBoolean2(getContext(), "key_head_set", false);
        if (null != viewHolder) {
            if (canChange) {
                viewHolder.setHeadSetSelected(!enable);
                PrefsUtil.putValue(getContext(), "key_head_set", !enable);
            }else {
                viewHolder.setHeadSetSelected(enable);
            }
        }
    }

    /**
     * Same toggle pattern as setHeadSetEnabled, but an unset preference counts as enabled, so a
     * first tap turns it off and stores false.
     */
    public final void setLockScreenEnabled(boolean canChange) {
        boolean enabled = PrefsUtil.getBoolean2(getContext(), "key_lock_screen", true);
        if (null != viewHolder) {
            if (canChange) {
                viewHolder.setLockScreenSelected(!enabled);
                PrefsUtil.putValue(getContext(), "key_lock_screen", !enabled);
            }else {
                viewHolder.setLockScreenSelected(enabled);
            }
        }
    }

}
