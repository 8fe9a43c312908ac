package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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

/** The ad flows through the stand-ins of stubs/: nothing fills, and no screen waits on an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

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
        assertTrue(ad instanceof com.google.android.gms.ads.e || ad instanceof com.facebook.ads.g);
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
    }
}
