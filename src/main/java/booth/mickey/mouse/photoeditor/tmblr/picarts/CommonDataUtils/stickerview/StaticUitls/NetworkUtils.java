package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;

/**
 * The home and exit screens' names for AppUtils.isNetworkAvailable, so every screen has one rule for
 * being online.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }
}
