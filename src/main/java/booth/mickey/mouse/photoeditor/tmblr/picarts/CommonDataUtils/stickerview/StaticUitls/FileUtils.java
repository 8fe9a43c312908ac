/*
 * Turns a Uri into a file system path for code that needs a File: file: Uris give their path
 * directly, and content: Uris are looked up through a MediaStore query.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * File path of a file: Uri, or of a content: Uri through the MediaStore DATA column; null otherwise.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Asks only for the DATA column; a provider without it makes getColumnIndexOrThrow
                // throw, which is caught and logged, and null is returned.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                // The finally block closes the cursor after the return inside try as well as on
                // the error path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
