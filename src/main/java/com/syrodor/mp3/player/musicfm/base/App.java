/*
 * Sets up the application once per process start, but skips the work in the ':play' process.
 * onCreate looks up the current process name among the running processes. Only outside that
 * process does it store the static instance, set up login and analytics, and configure the file
 * downloader. So getInstance returns null in the ':play' process. onTrimMemory passes each trim
 * level on to Glide.
 */
package com.syrodor.mp3.player.musicfm.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import analytics.AnalyticsSetup;
import app.util.LogUtil;
import app.login.TwitterLoginHelper;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class App extends MultiDexApplication {

    public static App instance;
    public static App getInstance() {
        return instance;
    }

    /**
     * Matches this process's pid against the running processes. It returns an empty string when
     * the list is null or no matching entry has a non-empty name, and onCreate then treats the
     * process as the main one.
     */
    public final String getCurrentProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        if (processes == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == android.os.Process.myPid()) {
                if (!TextUtils.isEmpty(info.processName)) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /**
     * Downloads go to a musicBox folder under external storage, with task size 3, up to 10 retries
     * and a 25000 ms connect timeout. onCreate only prints any exception thrown here.
     */
    public final void initDownloader() throws Exception {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(
                this);
        builder.configFileDownloadDir(Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "musicBox" + "/");
        builder.configDownloadTaskSize(3);
        builder.configRetryDownloadTimes(10);
        builder.configDebugMode(false);
        builder.configConnectTimeout(25000);// 25s

        FileDownloader.init(builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String currentProcessName = getCurrentProcessName(this);
        // the player process skips the app-wide setup
        if (currentProcessName.equals("com.syrodor.mp3.player.musicfm:play")) {
            return;
        }
        else{
            LogUtil.logError("--- app onCreate");
            instance = this;
            TwitterLoginHelper.getInstance().init(this);
            new AnalyticsSetup().initAll(this);

            try {
                initDownloader();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }
}
