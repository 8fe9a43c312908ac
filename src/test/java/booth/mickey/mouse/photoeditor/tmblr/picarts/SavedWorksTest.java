/*
 * Tests the path of saved pictures. Pictures written with AppUtils.savePicture are previewed and
 * shared from the share screen, listed nine a page in My works, and shown one at a time in the
 * viewer that My works starts for a result. Each test resets the device, saves one-colour pictures
 * whose modification times set their order, then drives the activities by clicking and idling the
 * main looper. An image view's content is identified by drawing its drawable and reading the
 * centre pixel, so colour(i) names picture i. The viewer's result is handed back to My works by
 * hand with receiveResult, which is how the refresh after deletes is tested.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.ImageViewsActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.MyWorksActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.SharePhoto;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.SplashActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Constants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.model.FileItem;

/** Saved pictures: the share screen, My works (nine a page) and the picture viewer it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedWorksTest {

    /**
     * Slot ids in page order; slotPaths reads each slot's FileItem tag to learn which picture it
     * holds.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09};
    /**
     * Both storage permissions, always granted or denied together on the application shadow.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;
    /**
     * Intent of the last viewer opened by openViewer, kept so the viewer's result can be returned
     * to My works for the same request.
     */
    private Intent viewerIntent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetDevice();
    }

    /** Saves n one-colour pictures as the editors do; index 0 is the newest. Names do not follow age. */
    private List<String> savePictures(int n) {
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(colour(i));
            // The name number is 1000 + (i * 7 % n), which makes name order differ from age. With
            // n = 11, i = 1 gives 1007 and i = 2 gives 1003. For the counts used here (1, 3, 4,
            // 11, 18), 7 shares no factor with n, so no name repeats.
            String path = AppUtils.savePicture(app, bmp, "Micky Mouse Photo Editor_" + (1000 + i * 7 % n), 100, "png");
            // Each picture is one minute older than the previous one, so newest-first order by
            // modification time is list order.
            new File(path).setLastModified(1_600_000_000_000L - i * 60_000L);
            newestFirst.add(path);
        }
        return newestFirst;
    }

    private static int colour(int i) {
        // Red rises and green falls by 10 per index, so colours are distinct and in range for i up
        // to 20; for example, i = 0 gives rgb(20, 200, 90).
        return Color.rgb(20 + i * 10, 200 - i * 10, 90);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager so the app finds it installed; the
        // share buttons checked below depend on this.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The colour in the middle of what the view shows, 0 when it shows nothing. */
    private static int shownColour(ImageView view) {
        Drawable d = view.getDrawable();
        // A drawable without an intrinsic size cannot be rendered to a bitmap here, so it counts
        // as nothing shown, like a null one.
        if (d == null || d.getIntrinsicWidth() <= 0) {
            return 0;
        }
        // Renders the drawable at its intrinsic size instead of reading a bitmap from it, so any
        // drawable type works.
        Bitmap out = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, out.getWidth(), out.getHeight());
        d.draw(new Canvas(out));
        return out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
    }

    private static void waitShown(Activity activity, int viewId, int colour) throws InterruptedException {
        final ImageView view = activity.findViewById(viewId);
        // Images load asynchronously; the exact colour must appear within 10000 ms.
        TestSupport.idleMainLooperUntil(() -> shownColour(view) == colour, 10000);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper after the click, so posted work has finished before the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] slotPaths(Activity works) {
        String[] paths = new String[9];
        for (int i = 0; i < 9; i++) {
            Object tag = works.findViewById(SLOTS[i]).getTag();
            // An empty slot has no tag and gives null.
            paths[i] = tag == null ? null : ((FileItem) tag).path;
        }
        return paths;
    }

    private static String[] page(List<String> pictures, int from) {
        String[] paths = new String[9];
        // Takes up to nine paths starting at from and leaves later slots null; for example, 11
        // pictures from 9 gives indexes 9 and 10, then seven nulls.
        for (int i = 0; i < 9 && from + i < pictures.size(); i++) {
            paths[i] = pictures.get(from + i);
        }
        return paths;
    }

    private static String pageText(Activity works) {
        return ((TextView) works.findViewById(R.id.txt_page)).getText().toString();
    }

    /** Opens My works from the home screen's saved-photo button, as the user does. */
    private MyWorksActivity openMyWorks() {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.imgSavedPhoto).performClick();
        // My works is started for a result, so its intent comes from the for-result queue.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the starts made during setup means later checks see only starts caused by the
        // test.
        shadowOf(works).clearNextStartedActivities();
        return works;
    }

    /** Taps a slot and opens the viewer with the intent My works sends. */
    private ImageViewsActivity openViewer(MyWorksActivity works, int slot) {
        works.findViewById(SLOTS[slot]).performClick();
        ShadowActivity.IntentForResult open = shadowOf(works).getNextStartedActivityForResult();
        // The tap must start the viewer for a result; its intent is kept in viewerIntent for a
        // later receiveResult.
        assertEquals(ImageViewsActivity.class.getName(), open.intent.getComponent().getClassName());
        viewerIntent = open.intent;
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, open.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(viewer).clearNextStartedActivities();
        return viewer;
    }

    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at the end of the stream, then closes the stream, so callers
        // pass a fresh stream each time.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void assertSendsPicture(Intent send, String path) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri is opened through the content resolver, so the byte comparison holds for
        // a file Uri or a content Uri alike.
        InputStream shared = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream);
        assertArrayEquals(bytes(new FileInputStream(path)), bytes(shared));
    }

    @Test
    public void shareScreenShowsSavedPictureAndSendsItToInstalledApps() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        install("com.whatsapp");
        install("com.twitter.android");
        String path = savePictures(1).get(0);
        // the gallery scan of the save leaves the picture's media row, and so the picture, alone
        TestSupport.idleMainLooperUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty(), 10000);
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());
        // as MagicActivity.shareImage starts it after a save
        Intent start = new Intent(app, SharePhoto.class).putExtra("image_uri", path);
        SharePhoto screen = Robolectric.buildActivity(SharePhoto.class, start).setup().get();
        // The preview must show picture 0's colour.
        waitShown(screen, R.id.img_share, colour(0));
        // Buttons for the two installed packages and the generic share show; the three others hide
        // because their packages are not installed.
        for (int id : new int[]{R.id.share_whatup, R.id.share_twitter, R.id.share_other}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.share_facebook, R.id.share_instagram, R.id.share_gplus}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }

        // Clears starts made during setup so the first start read belongs to the first click.
        shadowOf(screen).clearNextStartedActivities();
        click(screen, R.id.share_whatup);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // The send is addressed to the package directly, not through a chooser.
        assertEquals("com.whatsapp", sent.getPackage());
        assertSendsPicture(sent, path);
        click(screen, R.id.share_twitter);
        assertEquals("com.twitter.android", shadowOf(screen).getNextStartedActivity().getPackage());
        click(screen, R.id.share_other);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsPicture((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), path);
        click(screen, R.id.imgBack);
        // Back only finishes the screen.
        assertTrue(screen.isFinishing());

        // A second screen built from the same intent checks home, since the first one is
        // finishing.
        SharePhoto again = Robolectric.buildActivity(SharePhoto.class, start).setup().get();
        shadowOf(again).clearNextStartedActivities();
        click(again, R.id.imgHome);
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // Only these two flags are masked in, so any other flags on the intent do not matter.
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(cleared, home.getFlags() & cleared);
        assertTrue(again.isFinishing());
    }

    @Test
    public void myWorksShowsElevenPicturesNineAPageAfterAskingForStorage() throws Exception {
        List<String> pictures = savePictures(11);
        // The extra file in the same folder must not appear in any slot; only the eleven saved
        // pictures fill the pages.
        new FileOutputStream(new File(new File(pictures.get(0)).getParentFile(), "other.png")).close();

        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.imgSavedPhoto).performClick();
        // Without storage permission, the button asks for it instead of opening My works.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Constants.REQUEST_MY_WORKS, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // Storage is granted afterwards, and openMyWorks starts from a fresh home screen rather
        // than answering this request.
        shadowOf(app).grantPermissions(STORAGE);
        MyWorksActivity works = openMyWorks();
        // Waits until slot 9 shows picture 8, the last on page 1, before comparing slots.
        waitShown(works, R.id.image09, colour(8));
        assertArrayEquals(page(pictures, 0), slotPaths(works));
        assertEquals(colour(0), shownColour((ImageView) works.findViewById(R.id.image01)));
        assertEquals("1", pageText(works));

        // Page 2 holds pictures 9 and 10, then seven empty slots.
        click(works, R.id.frm_next);
        assertArrayEquals(page(pictures, 9), slotPaths(works));
        assertEquals("2", pageText(works));
        // There is no page 3: Next on the last page leaves it unchanged.
        click(works, R.id.frm_next);
        assertArrayEquals(page(pictures, 9), slotPaths(works));

        click(works, R.id.frm_previous);
        assertArrayEquals(page(pictures, 0), slotPaths(works));
        // Previous on page 1 stays on page 1.
        click(works, R.id.frm_previous);
        assertEquals("1", pageText(works));
        assertEquals(View.GONE, works.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void viewerMovesSharesSetsWallpaperAndDeletes() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        install("com.whatsapp");
        List<String> pictures = savePictures(4);
        MyWorksActivity works = openMyWorks();
        ImageViewsActivity viewer = openViewer(works, 0);
        waitShown(viewer, R.id.imgFullPhoto, colour(0));

        // Previous on the first picture does not wrap and stays on picture 0; the four Nexts that
        // follow stop at the last picture, 3.
        click(viewer, R.id.frm_previous);
        waitShown(viewer, R.id.imgFullPhoto, colour(0));
        for (int i = 0; i < 4; i++) {
            click(viewer, R.id.frm_next);
        }
        waitShown(viewer, R.id.imgFullPhoto, colour(3));
        click(viewer, R.id.frm_previous);
        waitShown(viewer, R.id.imgFullPhoto, colour(2));

        // Share opens a dialog showing only buttons for installed packages; the installed one
        // sends picture 2 addressed by package.
        click(viewer, R.id.frmShare);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_whatup).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_facebook).getVisibility());
        share.findViewById(R.id.share_whatup).performClick();
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertSendsPicture(sent, pictures.get(2));
        click(viewer, R.id.frmShare);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsPicture((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), pictures.get(2));

        // Set-as completes asynchronously, so the looper runs until the chooser starts; its
        // ATTACH_DATA intent names picture 2 by its file Uri.
        click(viewer, R.id.frmSetAsWallpaper);
        TestSupport.idleMainLooperUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null, 10000);
        Intent setAs = shadowOf(viewer).getNextStartedActivity();
        assertEquals("Set as:", setAs.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = setAs.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(new File(pictures.get(2))), attach.getData());

        // a middle one goes: the one before shows; the last goes: the new last shows; the first of
        // two goes: the one left shows; the only one goes: closed
        click(viewer, R.id.frmDownload);
        assertFalse(new File(pictures.get(2)).exists());
        // With pictures 0..3 left, deleting picture 2 shows picture 1.
        waitShown(viewer, R.id.imgFullPhoto, colour(1));
        click(viewer, R.id.frm_next);
        waitShown(viewer, R.id.imgFullPhoto, colour(3));
        // Picture 3 is now the last; deleting it shows picture 1.
        click(viewer, R.id.frmDownload);
        assertFalse(new File(pictures.get(3)).exists());
        waitShown(viewer, R.id.imgFullPhoto, colour(1));
        click(viewer, R.id.frm_previous);
        waitShown(viewer, R.id.imgFullPhoto, colour(0));
        // Of pictures 0 and 1, 0 comes first; deleting it shows 1.
        click(viewer, R.id.frmDownload);
        assertFalse(new File(pictures.get(0)).exists());
        waitShown(viewer, R.id.imgFullPhoto, colour(1));
        click(viewer, R.id.frmDownload);
        assertFalse(new File(pictures.get(1)).exists());
        // Deleting the only picture left finishes the viewer.
        assertTrue(viewer.isFinishing());

        // The canceled result is handed back by hand; My works must re-read the folder even on
        // RESULT_CANCELED, leaving every slot empty and the no-media view shown.
        shadowOf(works).receiveResult(viewerIntent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[9], slotPaths(works));
        assertEquals(View.VISIBLE, works.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void shareScreenWithoutPictureCloses() {
        // Started without the image_uri extra, the screen finishes during setup.
        SharePhoto screen = Robolectric.buildActivity(SharePhoto.class, new Intent(app, SharePhoto.class)).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myWorksWithNoSavedPicturesShowsNoPicturesText() {
        shadowOf(app).grantPermissions(STORAGE);
        MyWorksActivity works = openMyWorks();
        assertEquals(View.VISIBLE, works.findViewById(R.id.imgNoMedia).getVisibility());
        // With nothing saved, Next and a tap on an empty slot do nothing: the slots stay empty and
        // no activity starts.
        click(works, R.id.frm_next);
        click(works, R.id.image01);
        assertArrayEquals(new String[9], slotPaths(works));
        assertNull(shadowOf(works).getNextStartedActivity());
    }

    @Test
    public void fullLastPageStopsNextViewerOpensOnTheTappedPictureAndAnEmptiedPageStepsBack() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Eighteen pictures fill exactly two pages, so the second Next must not open an empty
        // third page.
        List<String> pictures = savePictures(18);
        MyWorksActivity works = openMyWorks();
        click(works, R.id.frm_next);
        click(works, R.id.frm_next);
        assertEquals("2", pageText(works));
        assertArrayEquals(page(pictures, 9), slotPaths(works));

        ImageViewsActivity viewer = openViewer(works, 1);
        // Slot 1 of page 2 holds picture 9 + 1 = 10, which is passed as the string extra start.
        assertEquals("10", viewerIntent.getStringExtra("start"));
        waitShown(viewer, R.id.imgFullPhoto, colour(10));
        // Previous crosses the page boundary to picture 9, so the viewer walks the whole list, not
        // one page.
        click(viewer, R.id.frm_previous);
        waitShown(viewer, R.id.imgFullPhoto, colour(9));

        // Page 2's nine pictures are removed outside the app; once the viewer's result arrives, My
        // works must step back to page 1 because page 2 is now empty.
        for (String path : pictures.subList(9, 18)) {
            assertTrue(new File(path).delete());
        }
        shadowOf(works).receiveResult(viewerIntent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", pageText(works));
        assertArrayEquals(page(pictures, 0), slotPaths(works));
    }

    @Test
    public void deleteAsksForStorageFirstAndOnTheFirstPictureShowsTheNext() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        List<String> pictures = savePictures(3);
        MyWorksActivity works = openMyWorks();
        ImageViewsActivity viewer = openViewer(works, 0);
        waitShown(viewer, R.id.imgFullPhoto, colour(0));

        // Storage is denied after the viewer has opened, so the delete click must ask for storage
        // and keep the file.
        shadowOf(app).denyPermissions(STORAGE);
        click(viewer, R.id.frmDownload);
        assertTrue(new File(pictures.get(0)).exists());
        assertEquals(Constants.STORAGE_PERMISSION_CODE, shadowOf(viewer).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(STORAGE);
        // Once storage is granted, the same click deletes. Picture 0 was first, so picture 1 shows
        // next and the viewer stays open.
        click(viewer, R.id.frmDownload);
        assertFalse(new File(pictures.get(0)).exists());
        waitShown(viewer, R.id.imgFullPhoto, colour(1));
        assertFalse(viewer.isFinishing());
    }
}
