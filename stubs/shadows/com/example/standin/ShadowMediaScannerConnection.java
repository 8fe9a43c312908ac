// Stand-in for the host's media scanner: the scan finishes and reports each path's file Uri, as on a device.
package com.example.standin;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(value = MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    /** Like the device's scanner, the callbacks arrive on a background thread. */
    @Implementation
    protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        if (paths == null || callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }, "MediaScanner").start();
    }
}
