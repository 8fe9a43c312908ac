package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.utils;

import android.content.Context;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.model.FileItem;

/**
 * Universal Image Loader URIs for assets and saved files.
 */
public class UriUtils {

    public static String getAssetUri(Context context, String folder, String name) {
        return "assets://" + folder + name;
    }

    public static String getUri(Context context, FileItem item) {
        return "file://" + item.path;
    }

    public static String getFileUri(Context context, FileItem item) {
        return "file://" + item.path;
    }
}
