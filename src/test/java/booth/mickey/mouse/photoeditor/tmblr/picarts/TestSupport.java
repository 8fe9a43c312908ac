package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the tests and the start: lets background work (Volley, Glide, UIL, AsyncTask) finish. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the (paused) main looper until cond holds, letting background threads work in between. */
    public static void idleMainLooperUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
        while (!cond.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                fail("condition not met within " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
