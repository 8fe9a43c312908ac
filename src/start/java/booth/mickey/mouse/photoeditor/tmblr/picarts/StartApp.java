package booth.mickey.mouse.photoeditor.tmblr.picarts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (see README): launches the app from its launcher intent under Robolectric, with the
 * stand-in servers of stubs/ running, prints what the home screen shows and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        TestSupport.resetDevice();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final RecyclerView moreApps = home.findViewById(R.id.recyclerView);
        TestSupport.idleMainLooperUntil(() -> moreApps.getAdapter() != null && moreApps.getChildCount() > 0, 30000);
        long settle = System.currentTimeMillis() + 3000;
        TestSupport.idleMainLooperUntil(() -> System.currentTimeMillis() > settle, 10000);

        System.out.println("Home screen: " + home.getClass().getSimpleName());
        printTexts(home.getWindow().getDecorView(), "  ");
        System.out.println("More apps (" + moreApps.getAdapter().getItemCount() + "):");
        for (int i = 0; i < moreApps.getChildCount(); i++) {
            printTexts(moreApps.getChildAt(i), "  - ");
        }

        View root = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String path = System.getProperty("start.screenshot", "target/home-screen.png");
        try (OutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }

    private static void printTexts(View view, String prefix) {
        if (view.getVisibility() != View.VISIBLE || view instanceof RecyclerView) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(prefix + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), prefix);
            }
        }
    }
}
