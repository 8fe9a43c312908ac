/*
 * Each method casts the activity's Application to MyApplication and forwards the call, so ad state
 * lives in the application and carries over from one activity to the next. The cast throws
 * ClassCastException if the manifest names a different Application class.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.view.View;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.MyApplication;

/**
 * Static facade over the ad view MyApplication shares between activities.
 */
public class AdUtils {

    private static MyApplication app(Activity activity) {
        return (MyApplication) activity.getApplication();
    }

    public static View getAdView(Activity activity) {
        return app(activity).getAdView(activity);
    }

    public static void loadAd(Activity activity) {
        app(activity).loadAd(activity);
    }

    /**
     * Asks whether MyApplication holds an ad, which is a separate check from isAdLoaded below.
     */
    public static boolean isAdInitialized(Activity activity) {
        return app(activity).hasAd();
    }

    public static boolean isAdLoaded(Activity activity) {
        return app(activity).getAdLoaded();
    }

    public static void pauseAd(Activity activity) {
        app(activity).pauseAd();
    }

    public static void resumeAd(Activity activity) {
        app(activity).resumeAd();
    }

    /**
     * destroyAd and release both make the same MyApplication.destroyAd call.
     */
    public static void destroyAd(Activity activity) {
        app(activity).destroyAd(activity);
    }

    public static void release(Activity activity) {
        app(activity).destroyAd(activity);
    }
}
