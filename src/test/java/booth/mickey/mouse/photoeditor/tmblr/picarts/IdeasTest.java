/*
 * Drives the ideas feature end to end under Robolectric with native graphics. A click on the home
 * screen's ideas button goes through the storage permission to a category dialog. The chosen
 * category opens a grid activity that loads six images a page over the network, and a tile opens a
 * wall activity for one image. Each step's intent is taken from the previous activity's shadow
 * with startedIntent and used to build the next activity, so a test walks the path a user takes.
 * Shown images are identified by colour against the local copies of served images, and disk
 * effects are checked in appFolder.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.SplashActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Constants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Idea.IdeaWall;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Idea.ideaGrid;

/** The ideas: category dialog from the home screen, the remote image grid and the image wall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdeasTest {

    /**
     * Tile and spinner ids are parallel: the spinner at index i belongs to the tile at index i,
     * and assertPage expects tile i to show image first + i.
     */
    private static final int[] TILES = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    private static final int[] SPINNERS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03,
            R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class, so every test uses the same server; the wall
        // test expects the bytes it downloads to equal the file that served(category, number)
        // names.
        StandInServer.start();
    }

    @Before
    public void resetDevice() throws Exception {
        TestSupport.resetDevice();
    }

    private static File appFolder() {
        // Folder the wall saves downloads into. After a successful download it must hold exactly
        // one file; after a failed or offline one it must be empty or absent.
        return new File(Constants.STORAGE_ROOT, "Micky Mouse Photo Editor");
    }

    @Test
    public void ideasButtonAsksForStoragePermissionThenShowsCategoryDialog() throws Exception {
        final SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.img_ideas).performClick();
        // The permission request is not recorded at the moment of the click, so the main looper
        // runs until the shadow has it, for at most 5000 ms.
        TestSupport.idleMainLooperUntil(() -> shadow.getLastRequestedPermission() != null, 5000);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Constants.REQUEST_IDEAS, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // No dialog may appear before the user answers the permission request.
        assertNull(ShadowDialog.getLatestDialog());

        // The application shadow is granted storage before the result is delivered, so its state
        // matches the result array, where 0 is PERMISSION_GRANTED for each of the two permissions.
        grantStorage();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (int id : new int[]{R.id.ll_love, R.id.ll_english, R.id.ll_hug, R.id.ll_hindi}) {
            assertNotNull(dialog.findViewById(id));
        }
    }

    @Test
    public void deniedStoragePermissionOpensNoDialogAndNextPressPointsToSettings() throws Exception {
        final SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.img_ideas).performClick();
        TestSupport.idleMainLooperUntil(() -> shadowOf(home).getLastRequestedPermission() != null, 5000);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for both permissions, and the application shadow stays
        // ungranted.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertNull(ShadowDialog.getLatestDialog());

        home.findViewById(R.id.img_ideas).performClick();
        TestSupport.idleMainLooperUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        // The last request is still the same object, so the second press asked for nothing new and
        // showed the explanation dialog instead.
        assertSame(request, shadowOf(home).getLastRequestedPermission());
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.permission_storage_message),
                ((TextView) explain.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) explain).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button's start is only seen after idling the looper; the settings intent
        // opens the app's details screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, startedIntent(home).getAction());
    }

    @Test
    public void categoryOpensGridOfSixServerImagesPagedByNextAndPrevious() throws Exception {
        grantStorage();
        // Images load asynchronously, so each page change below is checked with assertPage, which
        // first waits for all six spinners to hide.
        ideaGrid grid = openGrid(R.id.ll_hug);
        assertPage(grid, "hug", 1);
        grid.findViewById(R.id.frm_next).performClick();
        // Next moves by one page of six: tiles showing 1..6 now show 7..12.
        assertPage(grid, "hug", 7);
        grid.findViewById(R.id.frm_previous).performClick();
        assertPage(grid, "hug", 1);

        // Previous on the first page wraps to hug's last page, 139..144 (not on the stand-in); Next there back to 1..6.
        grid.findViewById(R.id.frm_previous).performClick();
        assertPage(grid, "hug", 0);
        grid.findViewById(R.id.frmImage01).performClick();
        // Nothing is drawn on this page, so the imgposition extra of the tile's intent is what
        // proves that the wrapped page starts at 139.
        assertEquals(139, startedIntent(grid).getIntExtra("imgposition", 0));
        grid.findViewById(R.id.frm_next).performClick();
        assertPage(grid, "hug", 1);

        // Images 13..18 are not on the server: each failed tile still hides its spinner.
        grid.findViewById(R.id.frm_next).performClick();
        // Two Nexts from page 1 reach the third page, 13..18. imageNumber only compares against
        // images 1..12, so only the all-empty result 0 can be asserted here.
        grid.findViewById(R.id.frm_next).performClick();
        assertPage(grid, "hug", 0);
    }

    @Test
    public void tileOpensWallThatPagesDownloadsDeletesSetsAsAndShares() throws Exception {
        grantStorage();
        ideaGrid grid = openGrid(R.id.ll_love);
        assertPage(grid, "love", 1);
        grid.findViewById(R.id.frmImage02).performClick();
        // The wall is built from the intent the grid started, as the system would build it.
        final IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, startedIntent(grid)).setup().get();
        assertWallShows(wall, 2);
        wall.findViewById(R.id.img_next).performClick();
        assertWallShows(wall, 3);
        wall.findViewById(R.id.img_previous).performClick();
        assertWallShows(wall, 2);

        // Expected bytes of love image 2, the image the wall shows after going back from 3.
        byte[] served = Files.readAllBytes(served("love", 2).toPath());
        File folder = appFolder();
        wall.findViewById(R.id.frmDownload).performClick();
        // The end of the download shows as the delete button becoming visible, with the download
        // button hidden in its place; the wait allows up to 20000 ms.
        TestSupport.idleMainLooperUntil(() -> wall.findViewById(R.id.frmdelete).getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());
        File[] saved = folder.listFiles();
        // The folder must contain exactly one entry, byte for byte the served image.
        assertEquals(1, saved.length);
        assertArrayEquals(served, Files.readAllBytes(saved[0].toPath()));

        // Delete takes effect without idling the looper: right after the click the file is gone
        // and the download button is back.
        wall.findViewById(R.id.frmdelete).performClick();
        assertFalse(saved[0].exists());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());

        // Set-as completes asynchronously, so awaitChooser waits for the chooser. Its wrapped
        // ATTACH_DATA intent must point at a file with the served bytes, even though the saved
        // copy was just deleted.
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        Intent setAs = awaitChooser(wall);
        assertEquals("Set as:", setAs.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = setAs.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertArrayEquals(served, Files.readAllBytes(Paths.get(attach.getData().getPath())));

        // This button starts a SEND chooser; the stream's last path segment must name a file in
        // the app folder holding the served bytes.
        wall.findViewById(R.id.action_bar_icon_downloand).performClick();
        Intent share = awaitChooser(wall);
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File shared = new File(folder, stream.getLastPathSegment());
        assertArrayEquals(served, Files.readAllBytes(shared.toPath()));
    }

    @Test
    public void wallWrapsFromLastImageToFirstAndReportsAFailedDownload() throws Exception {
        grantStorage();
        ideaGrid grid = openGrid(R.id.ll_love);
        assertPage(grid, "love", 1);
        // Previous from the first page wraps to love's last page, whose images the grid cannot
        // show, so assertPage expects 0.
        grid.findViewById(R.id.frm_previous).performClick();
        assertPage(grid, "love", 0);
        // The sixth tile of love's last page is the last image, so Next on the wall built from it
        // has to wrap.
        grid.findViewById(R.id.frmImage06).performClick();
        final IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, startedIntent(grid)).setup().get();

        // Image 90, love's last, is not on the stand-in: the download fails, says so and saves nothing.
        wall.findViewById(R.id.frmDownload).performClick();
        // A failed download is seen as the wall's progress00 spinner hiding; the latest dialog
        // must then carry the failure message.
        TestSupport.idleMainLooperUntil(() -> wall.findViewById(R.id.progress00).getVisibility() == View.GONE, 20000);
        assertEquals(wall.getString(R.string.Fail_to_load_image),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        File[] saved = appFolder().listFiles();
        assertTrue(saved == null || saved.length == 0);

        // From the last image, Next wraps to image 1, which imageNumber can identify.
        wall.findViewById(R.id.img_next).performClick();
        assertWallShows(wall, 1);
    }

    @Test
    public void withoutNetworkGridAndWallShowConnectionAlert() throws Exception {
        grantStorage();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the WIFI and the MOBILE network info leaves the connectivity manager with
        // no network, which the grid and the wall must detect.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ideaGrid grid = openGrid(R.id.ll_english);
        assertConnectionAlert();
        // Every tile stays without any drawable, so no load was shown.
        for (int i = 0; i < 6; i++) {
            assertNull(((ImageView) grid.findViewById(TILES[i])).getDrawable());
        }

        // Offline, a tile still opens the wall, and its intent is taken the same way as online.
        grid.findViewById(R.id.frmImage01).performClick();
        Intent wallIntent = startedIntent(grid);
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, wallIntent).setup().get();
        assertConnectionAlert();
        for (int id : new int[]{R.id.frmDownload, R.id.frmSetAsWallpaper, R.id.action_bar_icon_downloand}) {
            // Each alert is dismissed before the next click, so assertConnectionAlert's isShowing
            // check passes only if that click showed a new alert.
            ShadowDialog.getLatestDialog().dismiss();
            wall.findViewById(id).performClick();
            assertConnectionAlert();
        }
        // Work posted by the three clicks runs before the checks that delete stayed hidden and
        // nothing was saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        File[] saved = appFolder().listFiles();
        assertTrue(saved == null || saved.length == 0);
    }

    private static void grantStorage() {
        // Grants both storage permissions on the application shadow, so the activities' permission
        // checks see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** From the home screen: ideas button, then the category, then the grid the app starts. */
    private static ideaGrid openGrid(int category) throws Exception {
        // A fresh home activity each call; the category view is clicked inside the latest dialog,
        // and the intent this starts builds the grid.
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.img_ideas).performClick();
        TestSupport.idleMainLooperUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(category).performClick();
        return Robolectric.buildActivity(ideaGrid.class, startedIntent(home)).setup().get();
    }

    /** The latest start (the queue gives it first); older ones, like the permission screen, are dropped. */
    private static Intent startedIntent(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Draining the rest leaves the queue empty, so the next call sees only starts made after
        // this one.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop
        }
        return intent;
    }

    private static Intent awaitChooser(final Activity activity) throws Exception {
        // peekNextStartedActivity waits without consuming the start; getNextStartedActivity then
        // takes it, and it must be a chooser wrapping the real intent.
        TestSupport.idleMainLooperUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** Waits for all six spinners to hide; first == 0 means every tile failed and stays empty. */
    private static void assertPage(final Activity grid, String category, int first) throws Exception {
        // A tile counts as settled once its spinner is GONE, whether its load succeeded or failed.
        TestSupport.idleMainLooperUntil(() -> {
            for (int id : SPINNERS) {
                if (grid.findViewById(id).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        }, 20000);
        for (int i = 0; i < 6; i++) {
            // Example: first 7 expects tiles showing 7..12. Because imageNumber only knows 1..12,
            // first must be 0 or at most 7.
            assertEquals(first == 0 ? 0 : first + i, imageNumber((ImageView) grid.findViewById(TILES[i]), category));
        }
    }

    private static void assertWallShows(final Activity wall, int number) throws Exception {
        final ImageView photo = wall.findViewById(R.id.imgFullPhoto);
        TestSupport.idleMainLooperUntil(() -> wall.findViewById(R.id.progress).getVisibility() == View.GONE, 20000);
        // Always matches against love's images, so it is only called on walls opened from the love
        // category. It first waits for the wall's progress spinner to hide.
        assertEquals(number, imageNumber(photo, "love"));
    }

    private static void assertConnectionAlert() {
        // Reads the latest dialog, so it must be called right after the step that should have
        // shown the alert.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Internet connection is not available",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    private static File served(String category, int number) {
        // The local copy of a served image, under the directory given by a system property. For
        // example, love 2 maps to idea/love/1 (2).jpg.
        return new File(System.getProperty("standin.files"), "idea/" + category + "/1 (" + number + ").jpg");
    }

    /** Which of the category's one-colour images 1..12 the view shows (nearest colour), 0 if none. */
    private static int imageNumber(ImageView view, String category) {
        Drawable drawable = view.getDrawable();
        // A crossfading load shows a TransitionDrawable; layer 1 is the one it fades to, the
        // loaded image.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // Anything else, including no drawable or a placeholder, counts as no image.
        if (!(drawable instanceof GlideBitmapDrawable)) {
            return 0;
        }
        Bitmap shown = ((GlideBitmapDrawable) drawable).getBitmap();
        // The centre of the shown bitmap is sampled, so scaling or cropping at the edges does not
        // change the colour.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int n = 1; n <= 12; n++) {
            // Each served image is one colour, so its pixel at (32, 32) stands for the whole
            // image; every served image must be at least 33 pixels on each side.
            int colour = BitmapFactory.decodeFile(served(category, n).getPath()).getPixel(32, 32);
            int distance = 0;
            // Sums the absolute differences of the blue, green and red bytes (shifts 0, 8, 16) and
            // ignores alpha. For example, 0xFF102030 against 0xFF122033 gives 3 + 0 + 2 = 5.
            for (int shift = 0; shift < 24; shift += 8) {
                distance += Math.abs(((pixel >> shift) & 255) - ((colour >> shift) & 255));
            }
            // The strict less-than keeps the lowest number on a tie; because bestDistance starts
            // at Integer.MAX_VALUE, image 1 always takes the first round.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = n;
            }
        }
        return best;
    }
}
