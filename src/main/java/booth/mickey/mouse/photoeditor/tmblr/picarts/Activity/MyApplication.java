/*
 * Keeps app-wide state for the photo editor. On start it schedules a notification alarm, stores a
 * user-agent string and sets up the image loader. It also owns one banner AdView that screens
 * share. loadAd builds that view, and its listener sets adLoaded or, on failure, destroys the view
 * and sets the "reload_ad_view" preference. getAdView hands the same view out again after taking
 * it out of its old parent, and pauseAd, resumeAd and destroyAd work on that same reference. The
 * class also holds one reusable toast and helpers that ask the media scanner to index saved files.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {


    /**
     * One Toast that showToast reuses, so a new message replaces the text on screen instead of
     * stacking another toast; onCreate creates it, and showToast makes it again if it is null.
     */
    Toast toast;
    /**
     * The shared banner. It is null until loadAd runs and again after destroyAd. onAdFailedToLoad
     * destroys the view but leaves this reference set.
     */
    public AdView adView;
    private String logTag = getClass().getSimpleName();
    private ArrayList<Object> objects = new ArrayList<>();
    private int retryCount = 0;
    /**
     * Set true only in onAdLoaded and reset by loadAd, onAdFailedToLoad and destroyAd; pauseAd and
     * resumeAd act only while it is true.
     */
    public boolean adLoaded = false;

    /**
     * Builds display options and a loader configuration, then hands them to ImageLoader. Any exception
     * is only logged, so onCreate carries on without this setup.
     */
    public void initImageLoader() {
        try {
            // Passing true asks the library for an external cache directory when one is usable,
            // falling back to internal storage.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.logMessage(logTag, "cacheDir:" + cacheDir.getAbsolutePath());
            // resetViewBeforeLoading clears a reused view so it does not show an old image while
            // the new one loads; ARGB_8888 costs 4 bytes per pixel.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true).cacheOnDisk(true)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY).build();

            // Three loader threads. Only one decoded size per image is kept in memory, weak
            // references let the garbage collector reclaim memory entries, and the disk cache
            // never evicts by size.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(options)
                    .build();

            // Must run before any ImageLoader display call; onCreate calls this once at startup.
            ImageLoader.getInstance().init(config);
        }catch (Exception e){
            Logger.logException(e);
        }
    }


    /**
     * Posts the work to the activity's UI thread so callers on any thread can use it, but the
     * toast itself is built on the application context.
     */
    public void showToast(final Activity activity, final String msg){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(msg);
                    // Length picks the duration: a 41-character message shows LENGTH_LONG, a
                    // 40-character one LENGTH_SHORT.
                    int length = msg.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                    toast.setDuration(length);
                    toast.show();
                }catch (Exception e){
                    Logger.logException(e);
                }

            }
        });
    }

     /**
      * Each call makes a new AdView bound to the given context and clears adLoaded; the outcome
      * arrives later through the listener set below.
      */
     public void loadAd(final Context context){
        try{
            adLoaded = false;
            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);
            // Devices listed by these ids get test ads instead of live ones.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdConstants.FIRST_TEST_DEVICE)
                    .addTestDevice(AdConstants.SECOND_TEST_DEVICE)
                    .addTestDevice(AdConstants.THIRD_TEST_DEVICE).build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try{
                        adLoaded = false;
                        try {
                            if(adView != null) {
                                adView.destroy();
                            }
                            AppUtils.putBooleanPreference(context, "reload_ad_view",true);
                        }catch (Exception e){
                            Logger.logException(e);
                        }
                    }catch (Exception e){
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        }catch (Exception e){
            Logger.logException(e);
        }
    }


    /**
     * Scans the file. When a URI comes back, the file is kept in the media store and
     * ACTION_MEDIA_SCANNER_SCAN_FILE is broadcast for it. A null path or uri is skipped.
     */
    public void refreshGallery(final File file){
        try{

            // The scan runs asynchronously, and a null MIME type array lets the scanner infer the
            // type from the file extension.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String path, final Uri uri) {
                    Logger.logMessage(logTag, "Gallery Refreshed Successfully");
                    try{
                        if(path != null) Logger.logMessage(logTag, "Gallery Refreshed path:"+path);
                        if(uri != null) {
                            Logger.logMessage(logTag, "Gallery Refreshed uri:" + uri);
                            // The broadcast carries a file URI built from the original File, not
                            // the content URI the scanner returned.
                            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        }
                    }catch (Exception e){
                        Logger.logException(e);
                    }
                }
            });

        }catch (Exception e){
            Logger.logException(e);
        }
    }


    /**
     * Returns the shared banner ready to be added to a new layout: it is first removed from any
     * parent, since a view can have only one. If none exists, loadAd starts one, and the returned
     * view may not have finished loading.
     */
    public AdView getAdView(Context context){
        if(adView != null) {
            Logger.logMessage(logTag, "getAdView:!null");
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            }catch (Exception e){
                Logger.logException(e);
            }
        }else{
            Logger.logMessage(logTag, "getAdView:null");
            loadAd(context);
        }
        return adView;
    }

    /**
     * Runs the same scan as refreshGallery but only logs the path and URI, with no broadcast.
     */
    public void logGalleryScan(final File file){
        try{

            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String path, final Uri uri) {
                    Logger.logMessage(logTag, "Gallery Refreshed Successfully");
                    try{
                        if(uri != null) Logger.logMessage(logTag, "Gallery Refreshed uri:"+uri);
                        if(path != null) Logger.logMessage(logTag, "Gallery Refreshed path:"+path);

                    }catch (Exception e){
                        Logger.logException(e);
                    }
                }
            });

        }catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * True whenever a reference is held, whether the ad loaded, is loading or failed.
     */
    public boolean hasAd(){
        boolean hasAd = false;
        if(adView != null) {
            hasAd = true;
        }
        return hasAd;
    }

    /**
     * Detaches the view before calling destroy() on it. adView and adLoaded are reset even when there
     * was no view.
     */
    public void destroyAd(Context context){
        try{
            Logger.logMessage(logTag, "call:addDestory");
            if(adView != null) {
                try{
                    if(adView.getParent() != null) {
                        ((ViewGroup)adView.getParent()).removeView(adView);
                    }
                }catch (Exception e){
                    Logger.logException(e);
                }
                adView.destroy();
            }
            adView = null;
            adLoaded = false;
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * After a failed load adLoaded is false, so the result then rests only on adView.isLoading().
     */
    public boolean isAdLoading(){
        boolean retVal = false;
        // Also true once the ad has loaded, so a true result means loaded or still loading.
        if(adView != null && adLoaded){
            Logger.logMessage(logTag, "isAdloading:true");
            retVal = true;
        }else if(adView != null && adView.isLoading()){
            Logger.logMessage(logTag, "isAdloading:true");
            retVal = true;
        }else{
            Logger.logMessage(logTag, "isAdloading:false");
        }
        return retVal;
    }

    public boolean getAdLoaded(){
        return adLoaded;
    }
    /**
     * Only a loaded banner is resumed or paused; a view still loading or already failed is left
     * alone.
     */
    public void resumeAd(){
        if(adView != null && adLoaded) {
            adView.resume();
        }
    }

    public void pauseAd(){
        if(adView != null && adLoaded) {
            adView.pause();
        }
    }

    /**
     * Only writes the event and calling screen name to the log.
     */
    public void trackEvent(Activity activity, String event){
        Logger.logMessage(logTag, "event:" + event + " from " + activity.getClass().getSimpleName());
    }


    /**
     * Order here: the alarm is scheduled, the user agent is stored, the image loader is
     * initialized, and the toast is created up front.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.setNotificationAlarm(true, getApplicationContext());
        try {
            // Builds "(versionCode;versionName)", e.g. code 12 and name "1.2" give "(12;1.2)",
            // which is appended to the system http.agent. If the package lookup throws, nothing is
            // stored.
            String versionInfo = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode +";"+ getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName+")";
            String userAgent = System.getProperty("http.agent") + versionInfo;
            AppUtils.putStringPreference(getApplicationContext(),"User_Agent", userAgent );
            Logger.logMessage("onCreate", "http.agent:"+ AppUtils.getStringPreference(getApplicationContext(), "User_Agent",""));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }

        initImageLoader();
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

    }

}
