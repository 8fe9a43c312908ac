package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.function.Predicate;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;

/** The rules the ad flows and the reminder rest on: gates, due date, network choice, trigger time. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs eight windows of a gate as its callers do (count, then ask) and checks each window of
     * `window` calls shows exactly one ad, no earlier than `earliest` (1-based) in the window.
     */
    private void assertOneAdPerWindow(Consumer<Context> count, Predicate<Context> gate, int window, int earliest) {
        for (int w = 0; w < 8; w++) {
            StringBuilder shown = new StringBuilder();
            for (int call = 1; call <= window; call++) {
                count.accept(context);
                shown.append(gate.test(context) ? 'x' : '.');
            }
            String s = shown.toString();
            assertEquals(s, s.indexOf('x'), s.lastIndexOf('x'));
            assertTrue(s, s.indexOf('x') >= earliest - 1);
            if (w == 0) {
                // a fresh window waits for its last call
                assertEquals(window - 1, s.indexOf('x'));
            }
        }
    }

    @Test
    public void eachGateShowsOneAdPerWindow() {
        assertOneAdPerWindow(AppUtils::incrementProgressAdCounters, AppUtils::canShowProgressAd, 5, 3);
        assertOneAdPerWindow(AppUtils::incrementDirectAdCounters, AppUtils::canShowDirectAd, 5, 3);
        assertOneAdPerWindow(AppUtils::incrementRotateAdCounters, AppUtils::canShowRotateAd, 3, 1);
    }

    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return AppUtils.formatDate(day.getTimeInMillis(), "dd-MM-yyyy");
    }

    @Test
    public void adIsDueOnlyAfterTheSetNumberOfDays() {
        assertTrue(AppUtils.isAdDue(context));
        AppUtils.putStringPreference(context, "last_user_ad_update_date", daysAgo(0));
        assertTrue(AppUtils.isAdDue(context));

        AppUtils.putIntPreference(context, "show_ad_after_days", 3);
        assertFalse(AppUtils.isAdDue(context));
        AppUtils.putStringPreference(context, "last_user_ad_update_date", daysAgo(3));
        assertFalse(AppUtils.isAdDue(context));
        AppUtils.putStringPreference(context, "last_user_ad_update_date", daysAgo(4));
        assertTrue(AppUtils.isAdDue(context));
        AppUtils.putStringPreference(context, "last_user_ad_update_date", "not a date");
        assertFalse(AppUtils.isAdDue(context));
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        assertEquals(1, AppUtils.daysBetween("2023-12-31", "2024-01-01"));
        assertEquals(2, AppUtils.daysBetween("2024-02-28", "2024-03-01"));
        assertEquals(-2, AppUtils.daysBetween("2024-03-01", "2024-02-28"));
        assertEquals(0, AppUtils.daysBetween(null, "2024-03-01"));
        assertEquals("", AppUtils.convertDateFormat("31/12/2023", "dd-MM-yyyy", "yyyy-MM-dd"));
        assertEquals("2023-12-31", AppUtils.convertDateFormat("31-12-2023", "dd-MM-yyyy", "yyyy-MM-dd"));

        TimeZone zone = TimeZone.getDefault();
        try {
            // a day with a clock change is still one day
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertEquals(2, AppUtils.daysBetween("2024-03-09", "2024-03-11"));
            assertEquals(1, AppUtils.daysBetween("2024-03-10", "2024-03-11"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void randomAdTypeFollowsTheRatios() {
        for (int i = 0; i < 50; i++) {
            assertEquals(1, AppUtils.getRandomAdType(context));
        }
        AppUtils.putIntPreference(context, "google_ad_ratio", 0);
        AppUtils.putIntPreference(context, "facebook_ad_ratio", 100);
        for (int i = 0; i < 50; i++) {
            assertEquals(2, AppUtils.getRandomAdType(context));
        }
    }

    @Test
    public void nextTriggerTimeIsTomorrowBetweenSixAndSeven() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar at = Calendar.getInstance();
        for (int i = 0; i < 300; i++) {
            at.setTimeInMillis(AppUtils.getNextTriggerTime(1));
            assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            int hour = at.get(Calendar.HOUR_OF_DAY);
            int minute = at.get(Calendar.MINUTE);
            assertTrue(hour + ":" + minute, hour >= 6 && hour <= 18 && minute >= 1 && minute <= 59);
            assertEquals(0, at.get(Calendar.SECOND));
        }
    }
}
