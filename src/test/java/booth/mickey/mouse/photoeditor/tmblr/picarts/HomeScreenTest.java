/*
 * Exercises the home screen, launched with the launcher intent, and the exit screen under
 * Robolectric. A server is started once for the class, and the tests expect the more-apps lists to
 * show its apps, waiting on the main looper until the rows and thumbnails fill. Tests click views,
 * read each started intent from the activity's shadow and fulfil it by hand. They grant or deny
 * permissions through onRequestPermissionsResult, write image files under external storage and
 * return them with receiveResult, then build the editor from the resulting intent. Going offline
 * means clearing the connectivity manager's networks, and failures are read from the latest toast,
 * the latest dialog's message or logs tagged MyApplication.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.Edit_photo;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.ExitMoreApp;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.SplashActivity;

/** The home screen's jobs as a user does them from the launcher, and the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Prefix of the store page links that sharing and the more-apps entries produce; a package
     * name is appended to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * The exact toast text, spelling included, that both screens show when no network is active.
     */
    private static final String OFFLINE_TOAST = "Please cheked your internet connection!!";

    /**
     * The Robolectric application, used for strings, preferences, permissions and shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test in the class, so every test can rely on the server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * A device's storage is mounted (Robolectric starts with "removed"). Glide is one per process but
     * outlives a test here: a load cut off by the end of an earlier test would hold its key forever.
     */
    @Before
    public void freshProcessState() throws Exception {
        TestSupport.resetDevice();
    }

    @Test
    public void menuAndStoreButtonsShareRateAndOpenMoreApps() {
        SplashActivity home = launch();
        ShadowActivity shadow = shadowOf(home);
        // The popup lists share, rate and more apps in that order; the positions 0 to 2 clicked
        // below depend on it.
        ListView menu = openMenu(home);
        assertEquals(3, menu.getCount());
        assertEquals(app.getString(R.string.menu_share), ((MenuItem) menu.getItemAtPosition(0)).getTitle().toString());
        assertEquals(app.getString(R.string.menu_rate), ((MenuItem) menu.getItemAtPosition(1)).getTitle().toString());
        assertEquals(app.getString(R.string.menu_more), ((MenuItem) menu.getItemAtPosition(2)).getTitle().toString());

        // Item 0 starts a chooser that wraps a plain-text share whose text is the app's own store
        // link.
        menu.performItemClick(null, 0, 0);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(STORE + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        // A new popup is opened for each item. Rate opens the market details page for this
        // package, and the more-apps URI is kept to compare with the button below.
        openMenu(home).performItemClick(null, 1, 1);
        assertEquals("market://details?id=" + app.getPackageName(), shadow.getNextStartedActivity().getDataString());
        openMenu(home).performItemClick(null, 2, 2);
        String moreApps = shadow.getNextStartedActivity().getDataString();
        assertTrue(moreApps, moreApps.startsWith("market://"));

        home.findViewById(R.id.img_rate_us).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadow.getNextStartedActivity().getDataString());
        // Tapping rate-us also stores -1 as app_open_count in the package-named preferences.
        assertEquals(-1, prefs().getInt("app_open_count", 0));
        home.findViewById(R.id.img_more_app).performClick();
        // The more-apps button must open the same URI as the menu item.
        assertEquals(moreApps, shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void storeLaunchesWithoutMarketAppOrNetwork() {
        SplashActivity home = launch();
        // With checkActivities(true), startActivity throws when nothing resolves the intent, as on
        // a device without a market app. The menu and the button report this with toasts that
        // differ in a leading space and in case.
        shadowOf(app).checkActivities(true);
        openMenu(home).performItemClick(null, 1, 1);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.img_rate_us).performClick();
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());

        // The key is removed first so it reads as 0; offline, the rate tap must leave it unset and
        // start nothing.
        prefs().edit().remove("app_open_count").commit();
        goOffline();
        // Logs are cleared so that exactly the two events from the two offline clicks are counted,
        // each as event:, the connection message and from SplashActivity.
        ShadowLog.clear();
        home.findViewById(R.id.img_rate_us).performClick();
        home.findViewById(R.id.img_more_app).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(0, prefs().getInt("app_open_count", 0));
        String event = "event:" + app.getString(R.string.connection_not_available) + " from SplashActivity";
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyApplication");
        assertEquals(2, logs.size());
        assertEquals(event, logs.get(0).msg);
        assertEquals(event, logs.get(1).msg);
    }

    @Test
    public void moreAppsRowShowsServerAppsAndOpensTheirStorePage() throws Exception {
        SplashActivity home = launch();
        final RecyclerView row = home.findViewById(R.id.recyclerView);
        // Rows are waited for first, then every thumbnail's drawable, because images load after
        // the rows bind; each wait uses 20000 as the limit.
        TestSupport.idleMainLooperUntil(() -> row.getChildCount() == 3, 20000);
        TestSupport.idleMainLooperUntil(() -> {
            for (int i = 0; i < 3; i++) {
                if (((ImageView) row.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        }, 20000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvAdvertising).getVisibility());
        String[] names = {"Colour Splash Lab", "Frame Maker", "Collage Board"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) row.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // Tapping the second row's thumbnail opens that app's store page with ACTION_VIEW.
        row.getChildAt(1).findViewById(R.id.thumbnail).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.example.framemaker", store.getDataString());
    }

    @Test
    public void offlineHomeHidesMoreAppsAndBackLeavesTheApp() {
        // Offline before launch, so the home screen starts without a network: it shows the toast,
        // hides the label and sets no adapter.
        goOffline();
        SplashActivity home = launch();
        assertEquals(OFFLINE_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.tvAdvertising).getVisibility());
        assertNull(((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter());

        // Offline, back finishes the home screen without starting the exit screen, unlike the
        // online case below.
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());

        // The toast is reset so the assertion that follows can only match a toast from
        // ExitMoreApp.
        ShadowToast.reset();
        ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class).setup().get();
        assertEquals(OFFLINE_TOAST, ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) exit.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void galleryPickAfterPermissionGrantOpensEditorWithThatImage() throws Exception {
        SplashActivity home = launch();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.img_lets_start).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        assertTrue(pick.isShowing());
        pick.findViewById(R.id.ll_select_from_gallery).performClick();
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS; it is taken from the queue before the request details are
        // read.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // A server image is copied into external storage and returned as a file URI; the editor
        // intent must carry its absolute path as image_uri.
        File photo = new File(Environment.getExternalStorageDirectory(), "picked.png");
        Files.copy(new File(System.getProperty("standin.files"), "moreapps/image1.png").toPath(), photo.toPath());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(Edit_photo.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), edit.getStringExtra("image_uri"));

        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class, edit).setup().get();
        final ImageView shown = editor.findViewById(R.id.img_main);
        // The editor must load that path into its main image within 20000.
        TestSupport.idleMainLooperUntil(() -> shown.getDrawable() != null, 20000);
    }

    @Test
    public void galleryContentUriIsResolvedThroughMediaStoreDataColumn() throws Exception {
        // Registers MediaStand for the media store authority, so content URIs under the external
        // images collection are answered by it.
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity home = launch();
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        File photo = new File(Environment.getExternalStorageDirectory(), "media-7.png");
        Files.copy(new File(System.getProperty("standin.files"), "moreapps/image3.png").toPath(), photo.toPath());
        // A content URI ending in 7 makes MediaStand report media-7.png, the file copied just
        // above, so the editor path proves the DATA column was read.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(photo.getAbsolutePath(), shadowOf(home).getNextStartedActivity().getStringExtra("image_uri"));
    }

    /** The host's media store: the DATA column of image n is media-n.png under external storage. */
    public static class MediaStand extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the projection, selection, arguments and order and returns one row with a single
         * DATA column built from the URI's last segment; for example, id 7 becomes media-7.png
         * under external storage.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            File file = new File(Environment.getExternalStorageDirectory(), "media-" + uri.getLastPathSegment() + ".png");
            cursor.addRow(new Object[]{file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraCaptureOpensEditorWithTheCapturedFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The camera option needs this feature; without it the option shows camera_not_found, as
        // pickErrorsShowMessages checks.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SplashActivity home = launch();
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_camera).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent carries an output URI; the test writes the image bytes to it, as a
        // camera app would, and then returns RESULT_OK with null data, so the editor path must
        // come from the output target.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(new File(System.getProperty("standin.files"), "moreapps/image2.png").toPath()));
        }
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(Edit_photo.class.getName(), edit.getComponent().getClassName());
        File captured = new File(edit.getStringExtra("image_uri"));
        // Equal lengths show that the file handed to the editor holds the bytes written to the
        // output URI.
        assertEquals(new File(System.getProperty("standin.files"), "moreapps/image2.png").length(), captured.length());

        // a later gallery pick whose path cannot be found opens nothing, not the captured picture
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        // No provider serves this authority, so the path cannot be found.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/1")));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.Picture_not_exist_in_memory_card), latestDialogMessage());
    }

    @Test
    public void pickErrorsShowMessages() {
        SplashActivity home = launch();
        home.findViewById(R.id.imgStart).performClick();
        // The camera feature is not set in this test, so the camera option shows camera_not_found
        // and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_camera).performClick();
        assertEquals(app.getString(R.string.camera_not_found), latestDialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A denied permission starts nothing; the next try explains the permission instead of asking.
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.permission_storage_message), latestDialogMessage());

        // Once granted, a file URI for a file that does not exist opens nothing and shows the
        // not-found message.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        File missing = new File(Environment.getExternalStorageDirectory(), "gone.jpg");
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.Picture_not_exist_in_memory_card), latestDialogMessage());
    }

    @Test
    public void backOpensExitScreenWhoseButtonsCloseOrReturnHome() throws Exception {
        SplashActivity home = launch();
        // Online, back finishes the home screen and starts ExitMoreApp.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent exitIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitMoreApp.class.getName(), exitIntent.getComponent().getClassName());

        ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class, exitIntent).setup().get();
        final RecyclerView grid = exit.findViewById(R.id.recyclerView);
        // The exit grid shows four server apps; clicking the fourth row itself, not its thumbnail,
        // opens that app's store page.
        TestSupport.idleMainLooperUntil(() -> grid.getChildCount() == 4, 20000);
        String[] names = {"Sketch Pad", "Caption Writer", "Blur Studio", "Mirror Cam"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        grid.getChildAt(3).performClick();
        assertEquals(STORE + "com.example.mirrorcam", shadowOf(exit).getNextStartedActivity().getDataString());

        // Back is ignored on the exit screen; tvNo returns to SplashActivity, while tvYes finishes
        // the screen.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.tvNo).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        exit.findViewById(R.id.tvYes).performClick();
        assertTrue(exit.isFinishing());
    }

    /**
     * Builds SplashActivity with the intent the package manager reports for launching this
     * package, as a launcher tap would send.
     */
    private SplashActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /**
     * The preferences file named after the package, where app_open_count is kept.
     */
    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Removes every network and the active network info, so a check for an active network finds
     * none.
     */
    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Clicks imgMenu and returns the list of the popup it shows. */
    private static ListView openMenu(SplashActivity home) {
        home.findViewById(R.id.imgMenu).performClick();
        // The main looper is idled so the popup attaches; its window is the last view the window
        // manager holds, and that view is searched for the list.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) home.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        ListView list = findList(views.get(views.size() - 1));
        assertNotNull(list);
        return list;
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the standard message view of the latest dialog, so that dialog must have one.
     */
    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
