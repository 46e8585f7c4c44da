/*
 * Splash screen that opens MainActivity once two conditions hold: storage permission is granted
 * and the remote switch config has been handled. loadConfig sets the download flag locally and
 * then requests the config; its callbacks set dataReady and post navigateRunnable with a 3-second
 * delay. The permission paths set permissionGranted and post the same runnable. navigateRunnable
 * checks both flags each time it runs, so whichever condition completes last triggers the move.
 * When a forced update is flagged, the offline database is copied out and an update dialog is
 * shown, and dataReady stays false so the splash never navigates.
 */
package com.syrodor.mp3.player.musicfm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrodor.mp3.player.musicfm.base.App;

import ads.InterstitialAd;
import app.dialog.ForceUpdateDialog;
import app.net.http.HttpCallback;
import app.net.http.HttpClient;
import app.net.http.RequestParams;
import app.util.AppState;
import app.util.MainHandler;
import app.util.PrefsUtil;
import app.util.RegionChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Both flags must be true for navigateRunnable to leave the splash, and each is set by its own
     * independent path.
     */
    public boolean permissionGranted = false;
    public boolean dataReady = false;
    /**
     * Created during construction on the main thread, so posted runnables run there. onDestroy
     * sets it to null, which makes later callbacks skip posting.
     */
    public Handler handler = new Handler();

    /**
     * finish() removes the splash from the back stack once MainActivity is started.
     */
    public Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            if (permissionGranted && dataReady) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * The request is sent with no callback, so its result is ignored.
     */
    public final void sendStats() {

        HttpClient.getInstance().get("http://stats.tracker.example:8080?appid=YOUR_APP_ID",
                RequestParams.addCommonParams(null), "", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure to inflate the layout is only logged, and the startup steps below still run.
        try {

            setContentView(R.layout.activity_splash);

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        loadConfig();
        sendStats();
        checkPermissions();
    }

    @Override
    public void onDestroy() {

        // Removing the pending check keeps a destroyed splash from starting MainActivity.
        if (handler != null && navigateRunnable != null) {
            handler.removeCallbacks(navigateRunnable);
            handler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1001 matches the request made in checkPermissions, which asks for two
        // permissions.
        if (requestCode == 1001 && grantResults.length == 2) {
            permissionGranted = true;
            scheduleNavigation();
        }
    }

    /**
     * Copies the app's OFFLINE.db to data/.fdmusicfm under external storage and replaces any
     * earlier copy. A missing source makes it return silently, and any error is only logged.
     */
    public final void copyOfflineDatabase() {

        try {

            File source = getDatabasePath("OFFLINE.db");
            if (source == null) {
                return;
            }

            if (!source.exists()) {
                return;
            }

            File external = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    "data/.fdmusicfm");

            if (!external.exists()) {
                external.mkdirs();
            }

            File target = new File(external.getAbsolutePath(), "OFFLINE.db");

            if (target.exists()) {
                target.delete();
            }

            InputStream input = null;
            FileOutputStream output = null;

            try {

                input = new FileInputStream(source);
                output = new FileOutputStream(target);

                // 写文件
                byte[] buffer = new byte[2048];
                // read returns -1 at the end of the file, and only length bytes are written, so a
                // final partial chunk such as 500 of the 2048 bytes is written exactly.
                int length = 0;

                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output close.
                if (input != null) {

                    try {
                        input.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                if (output != null) {

                    try {
                        output.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void checkPermissions() {

        // Both read and write access must already be held to skip the permission prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            permissionGranted = true;
            scheduleNavigation();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    public final void loadConfig() {

        // The "_download_test_" preference turns downloads on outright. Otherwise the flag takes
        // the result of RegionChecker.isRestricted.
        boolean testing = PrefsUtil.getBoolean2(this, "_download_test_", false);

        if (testing) {
            AppState.getInstance().setDownloadEnabled(true);
        } else {

            boolean fanzhuan = RegionChecker.isRestricted(this);
            AppState.getInstance().setDownloadEnabled(fanzhuan);
        }

        HttpClient.getInstance().get("http://api.player.example/Service/getSwitcs",
                RequestParams.addCommonParams(null), "", new HttpCallback() {

            @Override
            public void onError() {

                // A failed config request still counts as ready, so the splash is not left
                // waiting.
                dataReady = true;
                // The pending check is removed before the new post, so the 3-second delay restarts
                // from now.
                if (handler != null && navigateRunnable != null) {
                    handler.removeCallbacks(navigateRunnable);
                    handler.postDelayed(navigateRunnable, 3000);
                }
            }

            @Override
            public void onSuccess(final String text) {

                try {

                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                JSONObject json = new JSONObject(text);
                                final String mode = json.optString("media_type");
                                AppState.getInstance().setMode(mode);

                                // optInt returns 0 for a missing key. Only the value 1 stores true
                                // and preloads an interstitial; any other value stores false.
                                final int ads = json.optInt("ad");
                                Log.e("Splash", text);
                                if (ads == 1) {
                                    PrefsUtil.putValue(App.getInstance(), "_key_advert_",
                                            true);
                                    InterstitialAd.loadInterstitial(App.getInstance());
                                } else {
                                    PrefsUtil.putValue(App.getInstance(), "_key_advert_",
                                            false);
                                }

                                final int force = json.optInt("forced_up");
                                // A forced_up value of 1 selects the update path, and any other
                                // value lets the app continue.
                                final boolean updating = (force == 1);

                                if (updating) {
                                    // The database copy runs before the dialog is posted.
                                    copyOfflineDatabase();
                                    final String desc = json.optString("forced_desc");
                                    final String packageName = json.optString("forced_package");
                                    MainHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A splash the user has left shows no dialog.
                                            if (isFinishing() || isDestroyed()) return;
                                            // Keeping dataReady false means navigateRunnable never
                                            // leaves the splash, even after permission arrives.
                                            dataReady = false;
                                            ForceUpdateDialog dialog = new ForceUpdateDialog(SplashActivity.this);
                                            dialog.setPackageName(packageName);
                                            dialog.setMessage(desc);
                                            dialog.show();
                                        }
                                    });
                                } else {
                                    Log.e("Splash", "force falut");
                                    dataReady = true;
                                    if (handler != null && navigateRunnable != null) {
                                        handler.removeCallbacks(navigateRunnable);
                                        handler.postDelayed(navigateRunnable, 3000);
                                    }
                                }

                            } catch (JSONException ex) {

                                // Malformed config is handled like a network error: the app is
                                // marked ready and navigates after the delay.
                                MainHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataReady = true;
                                        if (handler != null && navigateRunnable != null) {
                                            handler.removeCallbacks(navigateRunnable);
                                            handler.postDelayed(navigateRunnable, 3000);
                                        }
                                    }
                                });
                                ex.printStackTrace();
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a check 3 seconds from now. If the data is not ready by then, the config callback's
     * own post performs the navigation later.
     */
    public final void scheduleNavigation() {

        if (handler != null) {
            handler.postDelayed(navigateRunnable, 3000);
        }
    }
}
