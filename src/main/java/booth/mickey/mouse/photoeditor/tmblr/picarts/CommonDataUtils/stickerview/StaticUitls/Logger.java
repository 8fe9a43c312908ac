/*
 * Maps many public names onto three private writers: debug lines, info lines, and errors with
 * stack traces. Methods that take no tag log under the fixed tag "Logger", and the Context
 * parameters are never read.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * Static log helpers over android.util.Log.
 */
public class Logger {
    private static final String TAG = "Logger";

    private static void debugLine(String tag, String msg) {
        // String.valueOf makes a null message print as "null".
        Log.d(tag, String.valueOf(msg));
    }

    private static void infoLine(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    private static void error(String tag, Throwable e) {
        // getMessage can be null, so it goes through String.valueOf; the throwable itself supplies
        // the stack trace.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void log(String tag, String msg) {
        debugLine(tag, msg);
    }

    public static void log(Throwable e) {
        error(TAG, e);
    }

    public static void logMessage(String tag, String msg) {
        infoLine(tag, msg);
    }

    public static void debug(String tag, String msg) {
        debugLine(tag, msg);
    }

    public static void info(String tag, String msg) {
        infoLine(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debugLine(tag, msg);
    }

    public static void logException(Throwable e) {
        error(TAG, e);
    }

    public static void logException(Context context, String tag, Throwable e) {
        error(tag, e);
    }

    public static void logError(Throwable e) {
        error(TAG, e);
    }

    public static void logError(Context context, String tag, Throwable e) {
        error(tag, e);
    }

    public static void printException(Throwable e) {
        error(TAG, e);
    }

    public static void reportError(Context context, String tag, Throwable e) {
        error(tag, e);
    }

    public static void reportException(Context context, String tag, Throwable e) {
        error(tag, e);
    }
}
