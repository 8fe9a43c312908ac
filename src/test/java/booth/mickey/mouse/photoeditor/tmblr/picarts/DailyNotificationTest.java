/*
 * Checks the daily reminder from end to end. The single scheduled alarm must fall on a daytime
 * hour tomorrow. Firing it must post one notification titled with the app name and leave one alarm
 * set for the next day. Opening the notification's intent in SplashActivity must count the open in
 * preferences. A second test calls AppUtils.getNextTriggerTime 300 times and checks every result
 * against the same window.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.SplashActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.alarmservice.AlarmReceiver;

/** The daily reminder: the alarm the start schedules, its notification, and the tap that opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {

    @Before
    public void resetDevice() throws Exception {
        TestSupport.resetDevice();
    }

    /**
     * Passes only if the time falls on tomorrow's date and at an hour from 6 through 18 inclusive.
     * Comparing the year as well as the day of the year covers the turn of the year; minutes are
     * not checked here.
     */
    private static void assertNextDayDaytime(long triggerAtMs) {
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls over month and year ends: 31 December plus one day gives 1 January of
        // the next year.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(triggerAtMs);
        assertEquals(tomorrow.get(Calendar.YEAR), at.get(Calendar.YEAR));
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        int hour = at.get(Calendar.HOUR_OF_DAY);
        assertTrue("hour " + hour, hour >= 6 && hour <= 18);
    }

    @Test
    public void alarmFiresNotificationThatOpensHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The test itself schedules nothing before this check, so exactly one alarm must already
        // be waiting when the body starts.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertNextDayDaytime(first.triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(first.operation).getSavedIntent().getComponent().getClassName());

        // fireAlarm sends the alarm's PendingIntent. Idling the main looper lets the receiver run
        // and post its notification before the manager is read.
        alarms.fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        // The counter defaults to 0, so 1 shows this single firing incremented it exactly once.
        assertEquals(1, AppUtils.getIntPreference(app, "notification_generate_count", 0));
        // After firing, exactly one alarm is scheduled again, and it too must land on tomorrow's
        // daytime.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNextDayDaytime(alarms.peekNextScheduledAlarm().triggerAtTime);

        // The notification's content intent is opened in SplashActivity as a tap would open it.
        // The open counter moving from its default 0 to 1 shows the splash screen recognised where
        // the start came from.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(SplashActivity.class, open).setup();
        assertEquals(1, AppUtils.getIntPreference(app, "notification_open", 0));
    }

    @Test
    public void nextTriggerTimeIsTomorrowBetweenSixAndSeven() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar at = Calendar.getInstance();
        for (int i = 0; i < 300; i++) {
            // Every sample must be tomorrow at an hour from 6 to 18, a minute from 1 to 59 and
            // second 0, so a result such as 12:00 or 19:05 fails.
            at.setTimeInMillis(AppUtils.getNextTriggerTime(1));
            assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            int hour = at.get(Calendar.HOUR_OF_DAY);
            int minute = at.get(Calendar.MINUTE);
            assertTrue(hour + ":" + minute, hour >= 6 && hour <= 18 && minute >= 1 && minute <= 59);
            assertEquals(0, at.get(Calendar.SECOND));
        }
    }
}
