package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * Back-press timer: running until the given time has passed.
 */
public class ExitTimer {
    private static long endTime = 0;

    public static void start(long ms) {
        endTime = SystemClock.elapsedRealtime() + ms;
    }

    public static boolean isRunning() {
        return SystemClock.elapsedRealtime() < endTime;
    }
}
