/*
 * Base activity that gives subclasses a banner slot, interstitial ads, progress indicators and
 * storage permission checks. Banners follow one of two paths chosen by the "reload_ad_view"
 * preference: either loadAdView builds a Google or Facebook banner view here, with one fallback to
 * the other network on failure, or it inserts a view supplied by AdUtils, which refreshAd polls
 * until that ad reports loaded. initAdView posts showAdRunnable, which calls refreshAd, which
 * reposts refreshAdRunnable or rotateAdRunnable on the shared handler; hideAdView, destroyAds and
 * onDestroy cancel all three. Interstitials use two tracks: a static ad preloaded for
 * startActivityWithInterstitial, and a per-activity pendingInterstitialAd loaded on demand behind
 * a progress dialog. Every gate reads preferences and counters through AppUtils.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.progressview.ProgressView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Subclasses should call loadAds, initAdView or refreshBannerAd only after their layout is set,
 * because the container is found with findViewById; a null result leaves adContainer null, and the
 * layer-type call then throws inside its try block and is only logged.
 */
public class AdBaseActivity extends AppCompatActivity {

    public String logTag = "LocalBaseActivity";
    /**
     * Looked up lazily by the first banner load or initAdView call and then reused.
     * refreshBannerAd clears it so that a different layout id can be looked up.
     */
    protected LinearLayout adContainer;
    public AlertDialogManager alertDialogManager = new AlertDialogManager();
    /**
     * The handler is created on the thread that constructs the activity, which is the main thread,
     * so every runnable posted here runs on the UI thread and may touch views.
     */
    public Handler handler = new Handler();
    /**
     * Created lazily and set to null only when it is dismissed while showing, so the next show
     * after a dismiss builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
    protected InterstitialAd pendingInterstitialAd;
    private AdView googleBannerView;
    private com.facebook.ads.AdView facebookBannerView;
    ProgressView progressView;
    /**
     * True while a banner load may still fall back once to the other network. Each listener clears
     * it before the fallback, and the fallback load passes false, so a second failure ends the
     * chain.
     */
    private boolean isRetry = false;
    /**
     * When a Google banner fails, the view is destroyed and forgotten. If isRetry is set, the
     * Facebook banner is tried once.
     */
    private AdListener googleBannerListener = new AdListener() {

        @Override
        public void onAdOpened() {
            super.onAdOpened();

        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            try {
                // Clearing adLoaded makes loadAdView in reload mode request a new banner on its
                // next run.
                adLoaded = false;
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
                Logger.log("LocalBaseActivity", "isRetry: " + isRetry);
                // Example: loadAdView calls loadGoogleBannerAd(true), and that load fails. isRetry
                // becomes false and loadFacebookBannerAd(false) runs. If that load fails too,
                // onError sees isRetry false and stops, so the slot stays empty until loadAdView
                // runs again.
                if (isRetry) {
                    isRetry = false;
                    loadFacebookBannerAd(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Creates a Google banner, starts its load and puts it in the container, replacing whatever
     * the container held. The isRetry argument is stored for the failure listener and also picks
     * the size.
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        Logger.log(logTag, "loadGoogleBannerAdd Call");
        adLoaded = false;
        this.isRetry = isRetry;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);

            // Use a software layer on Lollipop and Nexus devices
            try {
                // This check matches API 21 exactly, while initAdView uses API 21 or higher.
                // Whichever method first finds the container decides the layer type.
                boolean isLOLIPOP = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLOLIPOP || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // A banner still loading is destroyed before it is replaced.
        releaseBannerViews();
        googleBannerView = new AdView(getHostActivity());
        googleBannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // Retry loads from loadAdView use BANNER; the fallback after a Facebook failure uses SMART_BANNER.
        if (isRetry) {
            googleBannerView.setAdSize(AdSize.BANNER);
        } else {
            googleBannerView.setAdSize(AdSize.SMART_BANNER);
        }
        googleBannerView.setAdListener(googleBannerListener);
        // The request starts before the view is attached. When the container is null, the banner
        // still loads but is never shown.
        googleBannerView.loadAd(new AdRequest.Builder().build());

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(googleBannerView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passing true shows the dialog only when the "show_progress" preference is true; otherwise
     * nothing appears. The dialog can be cancelled unless "rotate_data" is true. Passing false
     * dismisses the dialog only if it is showing.
     */
    private void toggleProgressDialog(boolean flag) {
        if (flag) {
            try {
                if (AppUtils.getBooleanPreference(getHostActivity(), "show_progress", false)) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AppUtils.getDialogTheme(getHostActivity()));
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle("");
                        progressDialog.setIndeterminate(true);
                        if (AppUtils.getBooleanPreference(getHostActivity(), "rotate_data", false)) {
                            progressDialog.setCancelable(false);
                        } else {
                            progressDialog.setCancelable(true);
                        }
                    }
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // A dialog that exists but is not showing is kept and reused by the next show.
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call replaces the static interstitialAd with a new instance and a new request, and any
     * ad held in the field before is dropped. The listener only logs;
     * startActivityWithInterstitial swaps it when the ad is shown.
     */
    private void preloadGoogleInterstitialAd() {
        Logger.log(logTag, "preloadGoogleInterstitialAd  Call");
        interstitialAd = new InterstitialAd(getHostActivity());
        interstitialAd.setAdUnitId("YOUR_DIRECT_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Logger.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        Logger.log(logTag, "preloadGoogleInterstitialAd  New Request");
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AdConstants.FIRST_TEST_DEVICE)
                .addTestDevice(AdConstants.SECOND_TEST_DEVICE)
                .addTestDevice(AdConstants.THIRD_TEST_DEVICE).build());
    }

    // Interstitial Ad
    private static InterstitialAd interstitialAd;

    /**
     * The intent is launched at once on every branch except when canShowDirectAd returns true and
     * the interstitial is loaded; then it starts when the ad is closed. A null intent is never
     * started.
     */
    public void startActivityWithInterstitial(final Activity activity, final Intent intent, final int requestCode) {
        // Branch order: with "show_progress" true, when no ad is due, when a flag is set or there
        // is no network, or when "direct_position" is 0, the intent starts at once. Only the
        // remaining case touches the direct-ad counters and the static interstitial.
        try {
            if (AppUtils.getBooleanPreference(getHostActivity(), "show_progress", false)) {
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                if (AppUtils.isAdDue(getHostActivity())) {
                    // The same three conditions gate initAdView, maybeShowInterstitial,
                    // preloadInterstitialIfNeeded and showInterstitialAd.
                    if (AppUtils.isOneTimeFlagSet(getHostActivity()) || AppUtils.isOtherFlagSet(getHostActivity()) || !AppUtils.isNetworkAvailable(getHostActivity())) {
                        if (intent != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    } else {

                        // The default is 5. A value of 0 sends interstitials to the progress track
                        // (maybeShowInterstitial), and any other value sends them to this direct
                        // track and to preloadInterstitialIfNeeded.
                        if (AppUtils.getIntPreference(getHostActivity(), "direct_position", 5) != 0) {

                            // The counters are incremented before canShowDirectAd runs, so the
                            // check already includes this navigation.
                            AppUtils.incrementDirectAdCounters(getHostActivity());

                            if (AppUtils.canShowDirectAd(getHostActivity())) {

                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    Logger.log(logTag, "interstitialAd Already Loaded");
                                    // The progress-ad counters are reset whenever a direct ad is
                                    // shown, so the two tracks share pacing.
                                    AppUtils.resetProgressAdCounters(getHostActivity());
                                    interstitialAd.show();
                                    // This listener replaces the logging listener set during
                                    // preload. When the ad closes, preloadGoogleInterstitialAd
                                    // puts a new instance in the static field first, and then the
                                    // activity starts. The replaced instance keeps this one-shot
                                    // listener.
                                    interstitialAd.setAdListener(new AdListener() {

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            preloadGoogleInterstitialAd();
                                            // On this path the activity is started only from the
                                            // onAdClosed callback of the listener attached here,
                                            // after the next preload has been started.
                                            if (intent != null) {
                                                activity.startActivityForResult(intent, requestCode);
                                            }
                                        }
                                    });
                                } else {
                                    // Not loaded yet: the user goes on, and a load is started
                                    // unless one is already running.
                                    if (interstitialAd == null || !interstitialAd.isLoading()) {
                                        preloadGoogleInterstitialAd();
                                    }
                                    if (intent != null) {
                                        activity.startActivityForResult(intent, requestCode);
                                    }
                                }
                            } else {
                                // The counter has not been reached, so only the load state
                                // matters. A ready ad is kept for a later call, and a load starts
                                // only when the field is null or holds an ad that is neither
                                // loaded nor loading.
                                if (interstitialAd != null) {
                                    if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                                        preloadGoogleInterstitialAd();
                                    }
                                } else if (interstitialAd == null) {
                                    preloadGoogleInterstitialAd();
                                }
                                if (intent != null) {
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            }

                        } else {
                            if (intent != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        }
                    }
                } else {
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Mirrors googleBannerListener: success sets adLoaded, and failure destroys the view and, if
     * isRetry is set, falls back to Google once.
     */
    com.facebook.ads.AdListener facebookBannerListener = new com.facebook.ads.AdListener() {

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            try {
                adLoaded = false;
                if (facebookBannerView != null) {
                    facebookBannerView.destroy();
                    facebookBannerView = null;
                }
                if (isRetry) {
                    isRetry = false;
                    // Passing false makes the Google fallback use SMART_BANNER, and its own
                    // failure ends the chain.
                    loadGoogleBannerAd(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    };

    /**
     * Works the same way as loadGoogleBannerAd: it stores isRetry, finds the container if needed,
     * releases older banners, starts the load and shows the new view.
     */
    public void loadFacebookBannerAd(boolean isRetry) {
        Logger.log(logTag, "loadFacebookBannerAdd Call");
        adLoaded = false;
        this.isRetry = isRetry;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);

            // Use a software layer on Lollipop and Nexus devices
            try {
                boolean isLOLIPOP = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLOLIPOP || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // Every branch below passes BANNER_HEIGHT_50, so neither isTablet nor isRetry changes the
        // Facebook banner size.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        Logger.log("LocalBaseActivity", "isRetry: " + isRetry);

        // A banner still loading is destroyed before it is replaced.
        releaseBannerViews();
        if (isRetry) {
            facebookBannerView = new com.facebook.ads.AdView(getHostActivity(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerView = new com.facebook.ads.AdView(getHostActivity(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }

        facebookBannerView.setAdListener(facebookBannerListener);
        facebookBannerView.loadAd();

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookBannerView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set by both banner listeners and by refreshAd. Read by loadAdView to decide whether to
     * reload, and by showRotatingAd as a precondition.
     */
    protected boolean adLoaded = false;
    /**
     * Toggled by rotateAdRunnable to alternate the container between hidden and shown.
     * showRotatingAd sets it to false before posting the runnable.
     */
    protected boolean adHidden = true;
    /**
     * Copied from the "rotate_data" preference by initAdView and showRotatingAd. When true,
     * rotateAdRunnable only makes sure the banner is visible.
     */
    protected boolean rotateEnabled = false;

    protected void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    /**
     * Posted by initAdView with a 1500 ms delay. The network is checked again when it runs, so a
     * connection lost during the delay skips refreshAd.
     */
    protected Runnable showAdRunnable = new Runnable() {

        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                refreshAd();
            }
        }
    };

    /**
     * Entry point for a screen's banner. It records the rotate setting, finds and configures the
     * container once, then either schedules the first refresh or clears all ad state through
     * destroyAds when ads are not due, a flag is set or there is no network.
     */
    public void initAdView(int res) {
        setRotateEnabled(AppUtils.getBooleanPreference(getHostActivity(), "rotate_data", false));

        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(res);

            try {
                boolean isLOLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLOLIPOP || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        try {
            if (AppUtils.isAdDue(getHostActivity())) {
                if (AppUtils.isOneTimeFlagSet(getHostActivity()) || AppUtils.isOtherFlagSet(getHostActivity()) || !AppUtils.isNetworkAvailable(getHostActivity())) {
                    destroyAds();
                } else {
                    // Removing the callback before posting means two calls within 1.5 s leave only
                    // one pending run.
                    handler.removeCallbacks(showAdRunnable);
                    handler.postDelayed(showAdRunnable, 1500);
                }
            } else {
                destroyAds();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void loadAds() {
        initAdView(R.id.adLayout);
    }

    /**
     * Nulling the container forces initAdView to look up layoutId; otherwise the container found
     * earlier would be kept.
     */
    public void refreshBannerAd(int layoutId) {
        adContainer = null;
        initAdView(layoutId);
    }

    /**
     * All three runnables are cancelled first so no pending refresh can make the slot visible
     * again. In reload mode the container is left untouched. Otherwise hide=true uses GONE and
     * frees the space, while hide=false uses INVISIBLE and keeps it; either change happens only
     * when the container is VISIBLE.
     */
    public void hideAdView(boolean hide) {
        try {
            handler.removeCallbacks(showAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (!AppUtils.getBooleanPreference(getHostActivity(), "reload_ad_view", false)) {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    if (hide) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    } else {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Order of checks: a write rationale requests write only; a read rationale requests read only;
     * on the first call both are requested and the preference flag is cleared. Once the flag is
     * cleared, a call where neither rationale applies shows the app's own dialog instead of a
     * system request.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {
        boolean firstTimePermission = AppUtils.getBooleanPreference(getHostActivity(), "firstTimePermission", true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // app-defined int constant
            ActivityCompat.requestPermissions(getHostActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // app-defined int constant
            ActivityCompat.requestPermissions(getHostActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else if (firstTimePermission) {
            AppUtils.putBooleanPreference(getHostActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getHostActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {

            alertDialogManager.showPermissionDialog(getHostActivity());
        }
    }

    /**
     * The color comes from the "APP_COLOR_THEME" preference, with "#424242" as the default.
     * Color.parseColor throws IllegalArgumentException on a malformed string, which is caught, so
     * the view is not started. Hiding only stops an existing view.
     */
    public void toggleProgressView(boolean show) {
        if (show) {
            try {
                if (progressView == null) {
                    progressView = new ProgressView(getHostActivity());
                }
                String cl = AppUtils.getStringPreference(getHostActivity(), "APP_COLOR_THEME", "#424242");
                int color = Color.parseColor(cl);
                progressView.setColor(color);
                progressView.run();

            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        } else {
            try {
                if (progressView != null) {
                    progressView.stop();
                }
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }
    }

    /**
     * Every context-taking call in this class goes through this method, which returns the activity
     * itself.
     */
    public FragmentActivity getHostActivity() {
        return this;
    }

    /**
     * Does nothing without a network or a container. In reload mode it may start a banner load
     * here. Otherwise it clears the container, makes it visible and adds the view that AdUtils
     * returns.
     */
    protected void loadAdView() {
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            if (adContainer != null) {
                try {
                    if (AppUtils.getBooleanPreference(getHostActivity(), "reload_ad_view", false)) {
                        // In reload mode a banner is requested only when there is no banner view
                        // of either network or nothing has loaded. The retry flag lets one
                        // failure fall back to the other network.
                        if ((googleBannerView == null && facebookBannerView == null) || !adLoaded) {
                            // adType 1 picks Google, 2 picks Facebook, and any other value falls
                            // back to Google. Passing true enables the one-time fallback to the
                            // other network.
                            int adType = AppUtils.getRandomAdType(getApplicationContext());
                            if (adType == 1) {
                                loadGoogleBannerAd(true);
                            } else if (adType == 2) {
                                loadFacebookBannerAd(true);
                            } else {
                                loadGoogleBannerAd(true);
                            }
                        }
                    } else {
                        Logger.log(logTag, "AddUtils.getAdView Call");
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.addView(AdUtils.getAdView(getHostActivity()));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    protected Runnable refreshAdRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAd();
        }
    };

    /**
     * Trace in normal mode: initAdView at 0 ms posts showAdRunnable for 1500 ms. If the AdUtils ad
     * is not loaded then, the container is hidden, a load starts and a poll is set for 3000 ms. If
     * the ad has loaded by that poll, its view is inserted and rotateAdRunnable runs at 6000 ms.
     * Polling repeats every 1500 ms until the ad loads, and stops if the network is lost, since
     * nothing is reposted.
     */
    protected void refreshAd() {

        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            // Clearing a pending poll first keeps a direct call to refreshAd from leaving two
            // polls queued.
            handler.removeCallbacks(refreshAdRunnable);
            // In reload mode one loadAdView call is enough; the banner listeners handle failures,
            // so nothing is rescheduled.
            if (AppUtils.getBooleanPreference(getHostActivity(), "reload_ad_view", false)) {
                loadAdView();
            } else {
                if (AdUtils.isAdLoaded(getHostActivity())) {
                    loadAdView();
                    adLoaded = true;
                    handler.removeCallbacks(rotateAdRunnable);
                    handler.postDelayed(rotateAdRunnable, 3000);
                } else {
                    adLoaded = false;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    AdUtils.loadAd(getHostActivity());
                    handler.postDelayed(refreshAdRunnable, 1500);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        try {
            // Pending runnables are removed so none touches this activity's views after
            // destruction. The progress dialog is dismissed, the pending interstitial's listener
            // detached and the banners released before super.onDestroy().
            handler.removeCallbacks(showAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            toggleProgressDialog(false);
            if (pendingInterstitialAd != null) {
                // Detaching the listener keeps its callbacks from showing the ad or touching the
                // dialog of an activity that is already destroyed.
                pendingInterstitialAd.setAdListener(null);
            }
            releaseBannerViews();
        } catch (Exception e) {
            Logger.logException(e);
        }

        super.onDestroy();
    }

    /** Destroys the banner view of each network, loaded or still loading, and forgets it. */
    private void releaseBannerViews() {
        if (googleBannerView != null) {
            googleBannerView.destroy();
            googleBannerView = null;
        }
        if (facebookBannerView != null) {
            facebookBannerView.destroy();
            facebookBannerView = null;
        }
    }

    @Override
    protected void onPause() {
        // The AdUtils ad is paused only when it is both initialized and loaded. The Google banner
        // is paused before super.onPause(), and onResume reverses this after super.onResume().
        try {
            if (AdUtils.isAdInitialized(getHostActivity())) {
                if (AdUtils.isAdLoaded(getHostActivity())) {
                    AdUtils.pauseAd(getHostActivity());
                }
            }
            if (googleBannerView != null) {
                googleBannerView.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (AdUtils.isAdInitialized(getHostActivity())) {
                if (AdUtils.isAdLoaded(getHostActivity())) {
                    AdUtils.resumeAd(getHostActivity());
                }
            }

            if (googleBannerView != null) {
                googleBannerView.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * When rotation is on, it only shows the container. When it is off, it alternates: the banner
     * is hidden, the runnable reposts itself for 3000 ms, and the next run shows it again and
     * stops. Example: showRotatingAd sets adHidden=false and posts, so the banner hides at once
     * and comes back 3 s later. The post from refreshAd finds adHidden=true and only shows it.
     */
    protected Runnable rotateAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateEnabled) {
                adHidden = false;
                if (adContainer != null) {
                    if (adContainer.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (!adHidden) {
                    adHidden = true;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    handler.postDelayed(rotateAdRunnable, 3000);
                } else {
                    adHidden = false;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.GONE) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Works only when a container exists and adLoaded is true. The rotate counters are incremented
     * before canShowRotateAd, so the check includes this call.
     */
    public void showRotatingAd() {
        try {
            Logger.log(logTag, "rotateAd Call");
            if (adContainer != null && adLoaded) {
                Logger.log(logTag, "rotateAd Call with add loaded");
                AppUtils.incrementRotateAdCounters(getHostActivity());

                if (AppUtils.canShowRotateAd(getHostActivity())) {
                    // The setting is re-read so a preference change takes effect on the next
                    // rotation without another initAdView call.
                    setRotateEnabled(AppUtils.getBooleanPreference(getHostActivity(), "rotate_data", false));
                    Logger.log(logTag, "canShowRotateAd Now");
                    adHidden = false;
                    handler.removeCallbacks(rotateAdRunnable);
                    handler.post(rotateAdRunnable);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Cancels every scheduled ad runnable, empties and hides the container, destroys the AdUtils
     * ad only when it is initialized and loaded, clears adLoaded, and releases the Google banner
     * view.
     */
    public void destroyAds() {
        try {
            handler.removeCallbacks(showAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }
            try {
                if (AdUtils.isAdInitialized(getHostActivity())) {
                    if (AdUtils.isAdLoaded(getHostActivity())) {
                        AdUtils.destroyAd(getHostActivity());
                    }
                }
                adLoaded = false;
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }

            } catch (Exception e) {
                Logger.logException(e);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    //region  Interstitials
    public void maybeShowInterstitial() {
        // With "show_progress" true, this goes straight to showInterstitialAd, which still applies
        // its own gates. Otherwise the progress interstitial is used only when "direct_position"
        // is 0, the complement of the direct track.
        if (AppUtils.getBooleanPreference(getHostActivity(), "show_progress", false)) {
            showInterstitialAd();
        } else if (AppUtils.isAdDue(getHostActivity()) && !AppUtils.isOneTimeFlagSet(getHostActivity())
                && !AppUtils.isOtherFlagSet(getHostActivity()) && AppUtils.isNetworkAvailable(getHostActivity())
                && AppUtils.getIntPreference(getHostActivity(), "direct_position", 5) == 0) {
            showInterstitialAd();
        }
    }

    public void preloadInterstitialIfNeeded() {
        // These conditions match the path in startActivityWithInterstitial that reaches the direct
        // ad. No isLoaded or isLoading check is made here, so each qualifying call starts a new
        // request in the static field.
        if (!AppUtils.getBooleanPreference(getHostActivity(), "show_progress", false)
                && AppUtils.isAdDue(getHostActivity())
                && !AppUtils.isOneTimeFlagSet(getHostActivity())
                && !AppUtils.isOtherFlagSet(getHostActivity())
                && AppUtils.isNetworkAvailable(getHostActivity())
                && AppUtils.getIntPreference(getHostActivity(), "direct_position", 5) != 0) {
            preloadGoogleInterstitialAd();
        }
    }

    public void showInterstitialAd() {
        try {
            if (AppUtils.isAdDue(getHostActivity()) && !AppUtils.isOneTimeFlagSet(getHostActivity()) && !AppUtils.isOtherFlagSet(getHostActivity()) && AppUtils.isNetworkAvailable(getHostActivity())) {
                AppUtils.hasCameraFeature(getHostActivity());
                // The progress counters are incremented before canShowProgressAd runs, so this
                // call counts toward the threshold. A direct ad shown elsewhere resets them.
                AppUtils.incrementProgressAdCounters(getHostActivity());
                if (AppUtils.canShowProgressAd(getHostActivity())) {
                    showInterstitialSafely();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Wraps showOrLoadInterstitialAd so that any exception from showing or building the ad is
     * logged instead of reaching the caller.
     */
    protected void showInterstitialSafely() {
        try {
            showOrLoadInterstitialAd();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    protected void showOrLoadInterstitialAd() {
        // A loaded pending ad is shown at once. Otherwise a new instance replaces the field and is
        // shown from its onAdLoaded callback.
        if (pendingInterstitialAd != null && pendingInterstitialAd.isLoaded()) {
            Logger.log(logTag, "interstitialAd Loaded");
            pendingInterstitialAd.show();
        } else {
            Logger.log(logTag, "interstitialAd Load");
            // The progress dialog covers the load. Every callback of the listener below dismisses
            // it, and onAdLoaded also shows the ad when isLoaded() returns true.
            toggleProgressDialog(true);
            pendingInterstitialAd = new InterstitialAd(this);
            pendingInterstitialAd.setAdUnitId("YOUR_PROGRESS_INTERSTITIAL_AD_UNIT_ID");
            pendingInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AdConstants.FIRST_TEST_DEVICE)
                    .addTestDevice(AdConstants.SECOND_TEST_DEVICE)
                    .addTestDevice(AdConstants.THIRD_TEST_DEVICE).build());
            pendingInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        toggleProgressDialog(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {
                        toggleProgressDialog(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        toggleProgressDialog(false);
                        // The isLoaded check means show() is called only when the ad reports it is
                        // ready.
                        if (pendingInterstitialAd.isLoaded()) {
                            pendingInterstitialAd.show();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    //endregion

    public boolean hasStoragePermission() {
        // Below API 23 the method returns true, since those permissions are granted at install.
        // From API 23, write is checked first and read only when write is granted; either one
        // missing returns false.
        boolean hasPermission = true;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            } else if (ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

}
