/*
 * Shared constants: request codes for activity results and permission requests, the external
 * storage root, preference keys and the reminder interval.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls;

import android.app.AlarmManager;
import android.os.Environment;

public class Constants {
    // Request codes.
    public static final int REQUEST_IDEAS = 101;
    public static final int REQUEST_MY_WORKS = 102;
    public static final int REQUEST_GALLERY = 103;
    public static final int REQUEST_CAMERA = 104;
    public static final int STORAGE_PERMISSION_REQUEST = 105;
    public static final int STORAGE_PERMISSION_CODE = 106;
    public static final int PERMISSION_STORAGE = 107;
    public static final int REQUEST_CODE_SDCARD_SCAN = 108;

    /**
     * Resolved once, when the class loads.
     */
    public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String PREF_SHOW_ADS = "show_ads";
    public static final String PREF_SERVICE_UNAVAILABLE = "service_unavailable";
    public static final String ONE_TIME_FLAG_KEY = "one_time_flag";
    public static final String OTHER_FLAG_KEY = "other_flag";

    /**
     * One day in milliseconds, taken from AlarmManager.INTERVAL_DAY.
     */
    public static final long DEFAULT_TRIGGER_TIME = AlarmManager.INTERVAL_DAY;
}
