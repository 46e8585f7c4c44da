/*
 * Base for the Robolectric tests. Before each test it grants storage permission and starts an
 * in-process API server that the app's HTTP client is pointed at. It also builds a PlayService
 * whose binder answers bindService, and makes the MediaPlayer shadow report every source as 5000
 * ms long. After each test it stops the server, releases the HTTP client and offline store, and
 * nulls the app's singletons so the next test builds fresh ones. The helpers control time: idle
 * runs what is due now, runFor moves the simulated clock, and waitFor also lets real time pass for
 * background threads.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.android.process.player.PlayService;

import apiserver.ApiServer;
import app.cache.OfflineStore;
import app.events.PlaybackEventHub;
import app.events.PlayerEventHub;
import app.events.ServiceStateHub;
import app.events.TrackChangeHub;
import app.net.http.HttpClient;
import app.notify.PlayerNotification;
import app.player.PlayerManager;
import app.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs the app as its host would: the stand-in API server answers, storage permission is granted,
 * PlayService's binder is handed to bindService, started services are created, and every song
 * source plays for five seconds. Singletons are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected ApiServer server;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = ApiServer.startInProcess();
        // One PlayService is created per test. Its binder, obtained with a null intent, is what
        // every bindService to PlayService receives.
        PlayService playService = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayService.class), playService.onBind(null));
        // MediaInfo(5000, 50) gives each source a 5000 ms duration and a 50 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(5000, 50));
    }

    @After
    public void stopHost() {
        // The server is stopped first; the singletons below are then nulled so no state carries
        // into the next test.
        server.stop();
        HttpClient.getInstance().release();
        OfflineStore.getInstance().close();
        PlayerManager.instance = null;
        PlayerNotification.instance = null;
        PlayerEventHub.instance = null;
        PlaybackEventHub.instance = null;
        ServiceStateHub.instance = null;
        TrackChangeHub.instance = null;
        AppState.instance = null;
    }

    /** Creates the services the app asked Android to start, as Android would. */
    protected void startRequestedServices() throws Exception {
        Intent intent;
        // Each call pops one queued start. Services that ask for more services while being created
        // add to the same queue and are also built.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // The service is created and then given one start command with flags 0 and start id 1.
            Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
        // Idling runs whatever the new services posted to the main looper.
        idle();
    }

    protected static void idle() {
        // Runs only the tasks already due; the simulated clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on in 10 ms steps, so frames come as often as on a device. */
    protected static void runFor(long ms) {
        // The clock moves in whole 10 ms steps, so a value that is not a multiple of 10 rounds up.
        // For example, 15 runs two steps, which is 20 ms. Zero or less runs nothing.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Songs whose audio and lyrics the stand-in server serves, titled "Title <id>". */
    protected ArrayList<Music> serverSongs(String... ids) {
        ArrayList<Music> list = new ArrayList<>();
        for (String id : ids) {
            Music music = new Music();
            music.id = id;
            music.title = "Title " + id;
            music.artist = "Artist " + id;
            // URLs use the server's base URL at call time. After serveData restarts the server on
            // a new port, songs built earlier point at the stopped one.
            music.url = server.getBaseUrl() + "/media/audio/" + id + ".wav";
            music.lrcUrl = server.getBaseUrl() + "/media/lrc/" + id + ".lrc";
            list.add(music);
        }
        return list;
    }

    /** Lets the clock and the app's background threads run until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is in wall time. The loop only idles and never moves the simulated clock,
        // so delayed tasks do not become due here; background threads progress during the sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            Thread.sleep(20);
        }
    }

    /** Restarts the stand-in server on a copy of its data file with one text replaced. */
    protected void serveData(String from, String to) throws Exception {
        File dir = new File(app.getCacheDir(), "stubs/apiserver");
        dir.mkdirs();
        // The original file is read from the working directory. If the text is not found, replace
        // leaves the data unchanged without any error.
        String data = new String(Files.readAllBytes(Paths.get("stubs/apiserver/data.json")), StandardCharsets.UTF_8);
        Files.write(new File(dir, "data.json").toPath(), data.replace(from, to).getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The property names the copy's parent folder because ApiServer appends
        // apiserver/data.json to it.
        System.setProperty(ApiServer.STUBS_PROPERTY, dir.getParent());
        server = ApiServer.startInProcess();
        // The constructor has already read the copy, so clearing the property only means later
        // servers go back to the default data.
        System.clearProperty(ApiServer.STUBS_PROPERTY);
    }

    /** Scrolls the list to the row, lays it out on a 480x800 screen and gives the row's view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Measuring and laying out after the scroll makes the RecyclerView bind the row, so its
        // view holder can be looked up.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of the type in the tree. */
    protected static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first with the root checked first, so a root of the type is returned
        // itself.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
