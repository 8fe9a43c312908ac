/*
 * Builds the intents for sharing an image, sharing the store link and opening the store, and
 * starts each of them with startActivityForResult. Images go out as a FileProvider content Uri
 * with read permission granted, so the receiving app can open the file without a raw path.
 * STORAGE_PATH is resolved once, when the class loads.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Ad test devices, the sticker storage folder, and the share/store launches. Every launch uses
 * request code 111, which SplashActivity.onActivityResult handles.
 */
public class AdConstants {
    /**
     * Folder paths are appended to this directly, so each needs its own trailing slash, as
     * "sticker/x/" has.
     */
    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Micky Mouse Photo Editor/";
    public static final String FIRST_TEST_DEVICE = "00000000000000000000000000000001";
    public static final String SECOND_TEST_DEVICE = "00000000000000000000000000000002";
    public static final String THIRD_TEST_DEVICE = "00000000000000000000000000000003";
    private static final int REQUEST_CODE = 111;

    private static Intent imageIntent(Activity activity, String path) {
        // The authority is the package name plus ".provider" and must match a provider declared in
        // the manifest; getUriForFile throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the target app cannot open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareImageToPackage(Activity activity, String path, String subject, String packageName) {
        Intent intent = imageIntent(activity, path);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Targets one package; if it is not installed, startActivityForResult throws
        // ActivityNotFoundException, which is not caught here.
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void shareImageChooser(Activity activity, String path, String title) {
        // The chooser makes the user pick a target every time.
        activity.startActivityForResult(Intent.createChooser(imageIntent(activity, path), title), REQUEST_CODE);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the store web link built from this app's package name.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(intent, "Share via"), REQUEST_CODE);
    }

    public static void rateApp(Activity activity) {
        openStore(activity, "market://details?id=" + activity.getPackageName());
    }

    public static void openMoreApps(Activity activity) {
        // A market: search Uri, which needs an installed store app to handle market: links.
        openStore(activity, "market://search?q=photo%20editor");
    }

    private static void openStore(Activity activity, String url) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
