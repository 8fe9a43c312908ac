package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.function.Predicate;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.CropActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.Edit_photo;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.ImageViewsActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.MagicActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.MyWorksActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.SharePhoto;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.SplashActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.StickerActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.StikerEdit;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Idea.IdeaWall;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Idea.ideaGrid;

/**
 * The ad flows through the stand-ins of stubs/ (nothing fills, no screen waits on an ad) and the
 * rules they rest on: gates, due date, network choice.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetDevice() throws Exception {
        TestSupport.resetDevice();
    }

    private static String picture() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "picture.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Starts the screen with the extras its caller in the app sends. */
    private static Activity open(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertAdView(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewGroup adLayout = screen.findViewById(R.id.adLayout);
        assertEquals(screen.getLocalClassName(), 1, adLayout.getChildCount());
        View ad = adLayout.getChildAt(0);
        assertTrue(ad instanceof com.google.android.gms.ads.AdView || ad instanceof com.facebook.ads.AdView);
    }

    @Test
    public void everyScreenSettingUpItsBannerGetsAnAdView() throws Exception {
        String picture = picture();
        assertAdView(open(Edit_photo.class, "image_uri", picture));
        // the shared banner failed to fill: from now on each screen loads its own banner
        assertTrue(AppUtils.getBooleanPreference(app, "reload_ad_view", false));
        assertAdView(open(CropActivity.class, "image_uri", picture));
        assertAdView(open(StickerActivity.class));
        assertAdView(open(StikerEdit.class, "sticker_path", picture));
        assertAdView(open(SharePhoto.class, "image_uri", picture));
        assertAdView(open(MyWorksActivity.class));
        assertAdView(open(ImageViewsActivity.class, "start", "0", "total", "1",
                "FrameCategory", "{\"path\":\"" + picture + "\",\"lastModified\":1}"));
        assertAdView(open(ideaGrid.class, "url_path", "love"));
        assertAdView(open(IdeaWall.class, "imgurl_name", "http://ideas.example/idea/love/1%20("));

        // the effects editor sets its banner up again when the text screen returns
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity magic = open(MagicActivity.class, "image_uri", picture);
        magic.findViewById(R.id.img_textplus).performClick();
        shadowOf(magic).receiveResult(shadowOf(magic).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertAdView(magic);
    }

    @Test
    public void interstitialsAreCountedAndNeverHoldTheUserUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = open(SplashActivity.class);
        home.findViewById(R.id.img_ideas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ideas = ShadowDialog.getLatestDialog();
        assertTrue(ideas.isShowing());
        assertNotNull(ideas.findViewById(R.id.ll_love));

        // the home screen turned on the progress interstitial; the editor asks for it on create,
        // on resume and on every click
        Activity editor = open(Edit_photo.class, "image_uri", picture());
        assertEquals(2, AppUtils.getIntPreference(app, "progress_ad_counter", 0));
        editor.findViewById(R.id.img_main).performClick();
        editor.findViewById(R.id.img_main).performClick();
        assertEquals(4, AppUtils.getIntPreference(app, "ad_counter_progress", 0));
        assertEquals(ideas, ShadowDialog.getLatestDialog());

        editor.findViewById(R.id.img_main).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(0, AppUtils.getIntPreference(app, "progress_ad_counter", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());

        // the direct interstitial: the fifth navigation is due an ad that has not loaded, and goes on
        AppUtils.putBooleanPreference(app, "show_progress", false);
        Activity magic = open(MagicActivity.class, "image_uri", picture());
        for (int i = 1; i <= 5; i++) {
            magic.findViewById(R.id.img_textplus).performClick();
            assertNotNull("navigation " + i, shadowOf(magic).getNextStartedActivity());
        }
    }

    @Test
    public void refreshKeepsALoadedFacebookBanner() throws Exception {
        AppUtils.putBooleanPreference(app, "reload_ad_view", true);
        AppUtils.putIntPreference(app, "google_ad_ratio", 0);
        AppUtils.putIntPreference(app, "facebook_ad_ratio", 100);
        ActivityController<Edit_photo> controller = Robolectric.buildActivity(Edit_photo.class,
                new Intent(app, Edit_photo.class).putExtra("image_uri", picture())).setup();
        ViewGroup adLayout = controller.get().findViewById(R.id.adLayout);
        // each banner's load stays out (the stand-in's no-fill is held back) until the test fills it
        adLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                ((com.facebook.ads.AdView) child).setAdListener(null);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View banner = adLayout.getChildAt(0);
        com.facebook.ads.AdListener listener = ReflectionHelpers.getField(controller.get(), "facebookBannerListener");
        listener.onAdLoaded((com.facebook.ads.Ad) banner);

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(banner, adLayout.getChildAt(0));
    }

    /**
     * Runs eight windows of a gate as its callers do (count, then ask) and checks each window of
     * `window` calls shows exactly one ad, no earlier than `earliest` (1-based) in the window.
     */
    private void assertOneAdPerWindow(Consumer<Context> count, Predicate<Context> gate, int window, int earliest) {
        for (int w = 0; w < 8; w++) {
            StringBuilder shown = new StringBuilder();
            for (int call = 1; call <= window; call++) {
                count.accept(app);
                shown.append(gate.test(app) ? 'x' : '.');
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
        AppUtils.putStringPreference(app, "last_user_ad_update_date", daysAgo(0));
        assertTrue(AppUtils.isAdDue(app));

        AppUtils.putIntPreference(app, "show_ad_after_days", 3);
        AppUtils.putStringPreference(app, "last_user_ad_update_date", daysAgo(3));
        assertFalse(AppUtils.isAdDue(app));
        AppUtils.putStringPreference(app, "last_user_ad_update_date", daysAgo(4));
        assertTrue(AppUtils.isAdDue(app));
        AppUtils.putStringPreference(app, "last_user_ad_update_date", "not a date");
        assertFalse(AppUtils.isAdDue(app));
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        assertEquals(2, AppUtils.daysBetween("2024-02-28", "2024-03-01"));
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
            assertEquals(1, AppUtils.getRandomAdType(app));
        }
        AppUtils.putIntPreference(app, "google_ad_ratio", 0);
        AppUtils.putIntPreference(app, "facebook_ad_ratio", 100);
        for (int i = 0; i < 50; i++) {
            assertEquals(2, AppUtils.getRandomAdType(app));
        }
    }
}
