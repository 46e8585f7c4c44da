package ads;

import java.util.Random;

public class AdTimer {

    /**
     * Base gap of 60,000 ms. lastShown and nextDelay start at 0, so the first call returns true.
     */
    public static long interval = 1000L * 60L;
    public static long lastShown;
    public static long nextDelay;

    /**
     * Returns true once the randomized delay since the last accepted call has passed,
     * and starts a new delay of {@link #interval} plus up to 30 seconds.
     */
    public static boolean isDue() {
        if ((System.currentTimeMillis() - lastShown) > nextDelay) {
            lastShown = System.currentTimeMillis();
            // nextInt(30000) adds 0 to 29,999 ms, so the next gap is 60,000 to 89,999 ms.
            nextDelay = interval + new Random().nextInt(30 * 1000);
            return true;
        }

        return false;
    }
}
