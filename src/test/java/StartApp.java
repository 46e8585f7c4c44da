/*
 * Drives the app from SplashActivity into MainActivity under Robolectric and prints a text outline
 * of the Discovery page. It prints the selected bottom-menu page, then each section's title and
 * the texts of its rows. The intent the splash screen started is captured and used to build
 * MainActivity, so the main screen receives whatever extras the splash screen put on it. The texts
 * helper walks a view tree and turns each row or menu tab into one line.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodor.mp3.player.musicfm.MainActivity;
import com.syrodor.mp3.player.musicfm.R;
import com.syrodor.mp3.player.musicfm.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import support.AppTestBase;

/**
 * The README's start command: runs the app as a user starts it (the host's part is AppTestBase:
 * the stand-in server and the setting, storage permission, PlayService's binder) from the
 * launcher to the main screen, and prints what its Discovery page shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls up to 100 times. Each pass sleeps 50 ms of real time and then advances the main
        // looper by 100 ms. The splash screen thus gets about 5 s of wall time and 10 s of looper
        // time to start its next activity. The real sleep gives work on other threads a chance to
        // finish.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("the splash screen did not open the main screen");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        startRequestedServices();
        ViewGroup sections = main.findViewById(R.id.disContainer);
        // The condition holds only once the container exists and at least one section has been
        // added to it.
        waitFor(() -> sections != null && sections.getChildCount() > 0);
        View root = main.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 1080x1920 with exact specs. Without
        // this, the RecyclerViews would have no size and would create no child rows to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        int page = main.viewPager.getCurrentItem();
        System.out.println("Screen: " + main.getClass().getSimpleName() + ", page " + page + " \""
                + texts(main.bottomMenu.getChildAt(page)) + "\"");
        for (int i = 0; i < sections.getChildCount(); i++) {
            ViewGroup section = (ViewGroup) sections.getChildAt(i);
            System.out.println("  " + ((TextView) section.findViewById(R.id.title)).getText());
            RecyclerView rows = section.findViewById(R.id.recyclerView);
            // getChildCount counts only the rows laid out within the 1920 px height, not every
            // item in the adapter.
            for (int r = 0; r < rows.getChildCount(); r++) {
                System.out.println("    " + texts(rows.getChildAt(r)));
            }
        }
    }

    /** The texts of the view's TextViews in layout order, joined by " - ". */
    private static String texts(View view) {
        // A TextView is a leaf. Its text is returned even when empty, and the caller skips empty
        // results.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Empty subtrees are skipped, so separators are never doubled: children "A", ""
                // and "B" give "A - B".
                if (text.isEmpty()) continue;
                if (out.length() > 0) out.append(" - ");
                out.append(text);
            }
        }
        return out.toString();
    }
}
