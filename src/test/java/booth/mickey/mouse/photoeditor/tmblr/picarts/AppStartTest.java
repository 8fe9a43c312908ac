/*
 * Starts the app through its launcher intent and checks what one first launch leaves behind: three
 * stored preference strings, an alarm aimed at AlarmReceiver, and a home-screen list that fills in
 * asynchronously. The server starts once for the whole class, and the device is reset before each
 * test.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.SplashActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.alarmservice.AlarmReceiver;

/** The start: the launcher intent brings up the home screen with what a first launch sets up. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs once before any test in the class, so the server is up before the launch below loads
     * the home screen's list.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Runs before each test, so every launch starts from the state TestSupport.resetDevice sets
     * up.
     */
    @Before
    public void resetDevice() throws Exception {
        TestSupport.resetDevice();
    }

    @Test
    public void launcherIntentShowsHomeScreenWithMoreAppsFromServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The intent is resolved from the manifest, so the next assertion proves SplashActivity is
        // the declared entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives create, start and resume, so everything the splash screen does on its
        // first start has run before the checks.
        Activity home = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Each key defaults to an empty string, so a non-empty value proves this launch stored it;
        // the values themselves are not checked.
        assertFalse(prefs.getString("screen_information", "").isEmpty());
        assertFalse(prefs.getString("last_user_ad_update_date", "").isEmpty());
        assertFalse(prefs.getString("last_user_update", "").isEmpty());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm returns the earliest scheduled alarm without removing it, and the
        // saved intent of its PendingIntent names the receiver.
        PendingIntent alarm = shadowOf(alarms).peekNextScheduledAlarm().operation;
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());

        final RecyclerView row = home.findViewById(R.id.recyclerView);
        // The list fills in asynchronously, so the main looper is idled until an adapter is
        // attached and exactly three rows are laid out, with 20000 as the limit.
        TestSupport.idleMainLooperUntil(() -> row.getAdapter() != null && row.getChildCount() == 3, 20000);
        assertEquals("Colour Splash Lab", ((TextView) row.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
