package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.bumptech.glide.Glide;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Constants;

/** Shared by the tests and the start: a device's state per test, and time for background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Storage as on a device: mounted, with Pictures under its root. The root stays the one the app's
     * constants (and the file provider) took in this sandbox, emptied for each test. Glide's loads of
     * a finished test are dropped.
     */
    public static void resetDevice() throws Exception {
        File root = new File(Constants.STORAGE_ROOT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        delete(root);
        root.mkdirs();
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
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
