/*
 * Runs the app's home screen. It places image buttons at positions scaled from the display size,
 * loads ads, fetches a list of other apps over HTTP with Volley, and routes taps to photo capture,
 * gallery picking, saved works and an ideas picker. The photo flows share the photoFile field:
 * openCamera sets it before the camera starts, onActivityResult may replace it from the returned
 * URI, and processSelectedImage hands its path to the editor. Storage-gated actions call
 * requestStoragePermission with a request code, and onRequestPermissionsResult re-enters the same
 * method once permission is present. facebookInterstitialAd is replaced by both
 * showInterstitialSafely and the ideas button, and onDestroy releases the last one along with the
 * request queue and the pending connection check.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Constants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.ExitTimer;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.NetworkUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Idea.AppInfo;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Idea.ideaGrid;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.adapters.MoreAppAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AdBaseActivity implements View.OnClickListener {
    /**
     * Views found in initViews. setupLayout sizes and positions most of them, and only those given
     * a listener in initViews reach onClick.
     */
    ImageView menuButton, startImage, whatsDpImage, savedPhotoImage, letsStartImage, ideasImage, savePhotoImage, moreAppImage, rateUsImage, logoImage;
    ImageLoader imageLoader;
    /**
     * Display size in pixels, captured by setupLayout and used as the base for every percentage
     * computed there.
     */
    int screenWidth, screenHeight;
    /**
     * Image file shared by the photo flows. openCamera creates it as the camera's output target,
     * onActivityResult may replace or clear it, and processSelectedImage opens it in the editor
     * only if it exists.
     */
    File photoFile;
    boolean isCropping = false;
    /**
     * Assigned from two places. Each listener reads this field when its callback fires instead of
     * keeping its own reference to an ad object.
     */
    public InterstitialAd facebookInterstitialAd;
    private NativeAdsManager nativeAd;
    private NativeAdScrollView nativeAdView;
    /**
     * Filled by the response listener in fetchMoreApps. The adapter's click listener indexes into
     * it by adapter position, so it must stay the same list the adapter was built with.
     */
    private ArrayList<AppInfo> moreApps;
    private Activity activity;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Created in fetchMoreApps and stopped in onDestroy. It stays null if fetchMoreApps never ran,
     * which is why onDestroy checks it.
     */
    private RequestQueue requestQueue;
    /**
     * Posted from onActivityResult for request code 111 and removed in onDestroy. It re-checks the
     * network when it runs, so if the device is still offline after the delay nothing is
     * preloaded.
     */
    Runnable connectionCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                preloadInterstitialIfNeeded();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, setupLayout and the findViewById calls below,
        // since those lookups would otherwise return null.
        setContentView(R.layout.activity_spalsh);
        // activity must be set before loadNativeAd runs, because that method passes
        // activity to the ad object and to the view built in its callback; moving this line down
        // would hand them null.
        activity = this;
        loadNativeAd();
        // Starts loading a full-screen ad at once. Its listener shows the ad as soon as it loads
        // and does nothing further when it is dismissed.
        showInterstitialSafely();
        storeNotificationFlag();
        // The display details and the first ad-update date share one try block. A failing
        // preference call is logged, and onCreate carries on with the image loader and the views.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            int dens = dm.densityDpi;
            // For a 1080 by 1920 display at 480 dpi this gives " (1080 X 1920 Dpi-480)", with a
            // leading space.
            String result = " (" + width + " X " + height + " Dpi-" + dens + ")";
            AppUtils.putStringPreference(getHostActivity(), "screen_information", result);
            String lastAdDate = AppUtils.getStringPreference(getHostActivity(), "last_user_ad_update_date", "");
            // The date is written only when no value is stored yet, so later launches keep the
            // first one.
            if (lastAdDate.length() == 0) {
                AppUtils.putStringPreference(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        initImageLoader();

        // initViews must run before setupLayout, which dereferences the views that initViews
        // finds.
        initViews();
        setupLayout();
        // Without storage permission the app directory is left alone here, and no permission
        // request is made at this point.
        if (hasStoragePermission()) {
            AppUtils.getOrCreateAppDirectory(getHostActivity(), false);
        }

        // Clears the image loader caches when the stored refresh stamp is more than seven days
        // old.
        updateDataIfStale();

        AppUtils.putBooleanPreference(getHostActivity(), "show_progress", true);
        AppUtils.putIntPreference(getHostActivity(), "direct_position", 5);
        // recyclerView and advertisingText must be found before the network check below, because
        // fetchMoreApps's listener and populateMoreApps use both.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        advertisingText = (TextView) findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);
        // A horizontal layout, so the more-apps entries scroll sideways.
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(SplashActivity.this);
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The header is made visible before any response arrives. Only an exception inside the
        // response listener hides it again; a Volley error leaves it visible over an empty list.
        if (NetworkUtils.isConnected(activity))
        {
            fetchMoreApps();
            advertisingText.setVisibility(View.VISIBLE);
        }else
        {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }
    }

    /**
     * Extras that contain notify_open store 1, and extras without it store 0. With no extras at
     * all, the value stored by an earlier launch is left as it was.
     */
    private void storeNotificationFlag() {
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra("notify_open")) {
                    AppUtils.putIntPreference(getHostActivity(), "notification_open", 1);
                } else {
                    AppUtils.putIntPreference(getHostActivity(), "notification_open", 0);
                }
            }
        }
    }

    /**
     * Binds the image views and registers this activity as the click listener on seven of them.
     * moreAppImage, rateUsImage and logoImage get no listener here.
     */
    private void initViews() {
        menuButton = (ImageView) findViewById(R.id.imgMenu);
        menuButton.setOnClickListener(this);
        letsStartImage = (ImageView) findViewById(R.id.img_lets_start);
        letsStartImage.setOnClickListener(this);
        startImage = (ImageView) findViewById(R.id.imgStart);
        startImage.setOnClickListener(this);
        whatsDpImage = (ImageView) findViewById(R.id.imgWhatsDp);
        whatsDpImage.setOnClickListener(this);
        savedPhotoImage = (ImageView) findViewById(R.id.imgSavedPhoto);
        savedPhotoImage.setOnClickListener(this);
        ideasImage = (ImageView) findViewById(R.id.img_ideas);
        ideasImage.setOnClickListener(this);
        savePhotoImage = (ImageView) findViewById(R.id.img_save_photo);
        savePhotoImage.setOnClickListener(this);
        moreAppImage = (ImageView) findViewById(R.id.img_more_app);
        rateUsImage = (ImageView) findViewById(R.id.img_rate_us);
        logoImage = (ImageView) findViewById(R.id.menu_logo);
    }

    /**
     * Sizes and places the views as percentages of the display size, using integer arithmetic so
     * results round down. On a 1080 by 1920 screen the logo becomes 216 by 384 pixels at x 324, y
     * 324, and letsStartImage sits at x 486, y 615. Every Y position here is computed from
     * screenWidth, like the X positions.
     */
    private void setupLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        RelativeLayout.LayoutParams logoParam = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        logoImage.setLayoutParams(logoParam);
        logoImage.setX((screenWidth * 30) / 100);
        logoImage.setY((screenWidth * 30) / 100);

        RelativeLayout.LayoutParams letsParam = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        RelativeLayout.LayoutParams btnParam1 = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenHeight * 7 / 100);
        RelativeLayout.LayoutParams btnParam2 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 6 / 100);
        RelativeLayout.LayoutParams btnParam3 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 8 / 100);
        RelativeLayout.LayoutParams moreAppParam = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 7 / 100);
        // letsStartImage and ideasImage receive the same btnParam1 object, so both are 10% of the
        // width by 7% of the height, for example 108 by 134 pixels on 1080 by 1920.
        letsStartImage.setLayoutParams(btnParam1);
        ideasImage.setLayoutParams(btnParam1);
        savePhotoImage.setLayoutParams(btnParam2);
        moreAppImage.setLayoutParams(moreAppParam);
        rateUsImage.setLayoutParams(btnParam3);
        rateUsImage.setX((screenWidth * 28) / 100);
        rateUsImage.setY((screenWidth * 107) / 100);
        savePhotoImage.setX((screenWidth * 18) / 100);
        savePhotoImage.setY((screenWidth * 78) / 100);
        ideasImage.setX((screenWidth * 71) / 100);
        ideasImage.setY((screenWidth * 77) / 100);
        letsStartImage.setX((screenWidth * 45) / 100);
        letsStartImage.setY((screenWidth * 57) / 100);
        moreAppImage.setX((screenWidth * 60) / 100);
        moreAppImage.setY((screenWidth * 108) / 100);
    }

    /**
     * Opens the system chooser with a plain-text share that carries the app name as subject and a
     * store page address built from the package name.
     */
    private void shareApp() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.app_name));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Opens the store listing for this package. If no installed app handles the store URI,
     * startActivity throws ActivityNotFoundException and a long toast is shown instead.
     */
    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An exception leaves imageLoader null; updateDataIfStale does not depend on this field.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a full-screen dialog with four topic rows. Each row dismisses the dialog, then either
     * asks for storage permission or opens ideaGrid with its own url_path value under
     * REQUEST_IDEAS. If the dialog has no window, nothing is inflated or shown.
     */
    private void showIdeasDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogTheme(getHostActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inflated with a null parent, so the child views are looked up on this view before
            // setContentView attaches it.
            View view = getLayoutInflater().inflate(R.layout.dialog_idea, null);

            ImageView close = (ImageView) view.findViewById(R.id.iv_close_dialog);
            LinearLayout loveLayout = (LinearLayout) view.findViewById(R.id.ll_love);
            LinearLayout englishLayout = (LinearLayout) view.findViewById(R.id.ll_english);
            LinearLayout hugLayout = (LinearLayout) view.findViewById(R.id.ll_hug);
            LinearLayout hindiLayout = (LinearLayout) view.findViewById(R.id.ll_hindi);

            dialog.setContentView(view);
            dialog.show();
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            loveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the love and English rows call loadAdMobInterstitial. That ad loads and
                    // shows by itself, whether or not the ideas grid opens.
                    loadAdMobInterstitial();
                    dialog.dismiss();
                    // When permission is missing, onRequestPermissionsResult later calls
                    // checkIdeasPermission. That reopens this dialog rather than the topic that
                    // was chosen.
                    if (!hasStoragePermission()) {
                        requestStoragePermission(Constants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intentIdeaGrid = new Intent(getHostActivity(), ideaGrid.class);
                            intentIdeaGrid.putExtra("url_path", "love");
                            startActivityForResult(intentIdeaGrid, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });

            englishLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAdMobInterstitial();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(Constants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intentIdeaGrid = new Intent(getHostActivity(), ideaGrid.class);
                            intentIdeaGrid.putExtra("url_path", "English");
                            startActivityForResult(intentIdeaGrid, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });

            // Same flow as the rows above, with "hug" as url_path and no interstitial load.
            hugLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(Constants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intentIdeaGrid = new Intent(getHostActivity(), ideaGrid.class);
                            intentIdeaGrid.putExtra("url_path", "hug");
                            startActivityForResult(intentIdeaGrid, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });

            // Same flow again, passing "Hindi" and also skipping the interstitial.
            hindiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(Constants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intentIdeaGrid = new Intent(getHostActivity(), ideaGrid.class);
                            intentIdeaGrid.putExtra("url_path", "Hindi");
                            startActivityForResult(intentIdeaGrid, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts a Volley request for the more-apps list and fills moreApps from the response on the
     * main thread. The list is created fresh on each call, so entries never build up across calls.
     */
    private void fetchMoreApps() {
        moreApps = new ArrayList<>();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://moreapps-host.example/moreapps/apps.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("response -->  " + response);

                            // Get FontView array
                            JSONObject jsonObject = new JSONObject(response);
                            // optJSONArray returns null when FontView is missing or is not an
                            // array. The loop's length call then throws and lands in the catch
                            // below.
                            JSONArray jsonArray = jsonObject.optJSONArray("FontView");
                            System.out.println("jsonArray -->  " + jsonArray);
                            // optString returns "" for a missing field, so an entry without a
                            // name, logo, package or image is still added with empty text. A parse
                            // error is printed, the list is not shown and its header is hidden.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                moreApps.add(new AppInfo(jsonObject.optString("name"),
                                        jsonObject.optString("logo"),
                                        jsonObject.optString("package"),
                                        jsonObject.optString("image")));
                            }

                            // Called only after the loop finishes, so the adapter is built over
                            // the complete list.
                            populateMoreApps();
                        } catch (Exception e) {
                            System.out.println("response --> " + e.getMessage());
                            advertisingText.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error is only printed, and advertisingText keeps the
                // visibility set in onCreate.
                System.out.println("response --> " + error.getMessage());
            }
        }) {
        };

        // Allows 60000 ms per attempt, one retry and a backoff multiplier of 1.0, so the timeout
        // does not grow on the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 1, 1.0F));
        // A new queue is made on each call and kept in requestQueue so that onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the header and binds moreApps to a new MoreAppAdapter. A tap reads the package of the
     * tapped entry and opens its store page with ACTION_VIEW. An entry with an empty package still
     * opens, with an empty id in the address.
     */
    private void populateMoreApps() {
        advertisingText.setVisibility(View.VISIBLE);
        MoreAppAdapter moreAppAdapter = new MoreAppAdapter(activity, moreApps);
        recyclerView.setAdapter(moreAppAdapter);
        moreAppAdapter.setOnItemClickListener(new MoreAppAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String packageName = moreApps.get(position).getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            }
        });
    }

    /**
     * Inflates menu_more anchored on menuButton. Share and rate are handled here, while the more
     * item turns on the progress view and then hands off to AdConstants.openMoreApps. Returning
     * true marks every click as handled, including item ids not listed.
     */
    private void showPopupMenu(final View view) {
        PopupMenu menu = new PopupMenu(SplashActivity.this, menuButton);
        menu.getMenuInflater().inflate(R.menu.menu_more, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        openMarket();
                        break;
                    case R.id.m_more:
                        try {
                            toggleProgressView(true);
                            AdConstants.openMoreApps(getHostActivity());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        break;
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * Opens Edit_photo with the image path under request code 9824. onActivityResult uses that
     * result to finish this screen or show an ad. A null or empty path shows the missing-picture
     * message instead.
     */
    private void startEditing(String cropPath) {
        if (cropPath != null && cropPath.length() != 0) {
            Logger.debug(logTag, "cropp_path::" + cropPath);
            isCropping = true;
            Intent i = new Intent(getHostActivity(), Edit_photo.class);
            i.putExtra("image_uri", cropPath);
            startActivityForResult(i, 9824);
        } else {
            alertDialogManager.showMessage(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Entry point of the ideas flow after the interstitial. Without storage permission it requests
     * it with REQUEST_IDEAS; otherwise it shows the ideas dialog, logging any exception.
     */
    public void checkIdeasPermission() {
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.REQUEST_IDEAS);
        } else {
            try {
                showIdeasDialog();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Builds a new interstitial on each call and overwrites adMobInterstitial. The listener shows
     * whichever object the field holds when onAdLoaded fires.
     */
    public void loadAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adMobInterstitial.show();
            }
        });
    }

    /**
     * Creates the target file first, so photoFile is set before the camera starts and
     * onActivityResult can check whether the camera wrote to it. From Android N the file is passed
     * as a FileProvider content URI, whose authority is the package name plus .provider and must
     * match a provider declared for the app; older versions get a plain file URI. An exception is
     * logged and no camera is launched.
     */
    public void openCamera() {
        try {
            toggleProgressView(true);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            photoFile = AppUtils.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.debug(logTag, "SDK >= N " + Build.VERSION_CODES.N);
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                Logger.debug(logTag, "SDK: " + Build.VERSION.SDK_INT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }

            startActivityForResult(intent, 191);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks any app that can supply image content for one, under request code 292. onActivityResult
     * turns the returned URI into a file path.
     */
    public void openGallery() {
        try {
            toggleProgressView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends photoFile to startEditing only if it is set and exists on disk; otherwise the
     * missing-picture message is shown.
     */
    public void processSelectedImage() {
        if (photoFile != null && photoFile.exists()) {
            String path = photoFile.getAbsolutePath();
            Logger.debug(logTag, "file_path::" + path);
            startEditing(path);
        } else {
            alertDialogManager.showMessage(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Asks for five native ads with MediaCacheFlag.ALL, which requests caching of all their media.
     */
    public void loadNativeAd() {
        nativeAd = new NativeAdsManager(activity, "", 5);
        // When onAdsLoaded runs, its view replaces every child of R.id.native_ad. The error
        // callback is empty, so on failure the container keeps whatever its layout holds.
        nativeAd.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                nativeAdView = new NativeAdScrollView(activity, nativeAd, NativeAdView.Type.HEIGHT_120);
                LinearLayout adView = (LinearLayout) findViewById(R.id.native_ad);
                adView.removeAllViews();
                adView.addView(nativeAdView);
            }

            @Override
            public void onAdError(com.facebook.ads.AdError adError) {
            }
        });
        nativeAd.loadAds(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Full-screen dialog offering camera or gallery, and both rows dismiss it first. The gallery
     * row goes straight to startGallery. The camera row checks hasCameraFeature and shows
     * camera_not_found when the device has no camera. Typefaces are set on the title and both
     * labels before the dialog is shown.
     */
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogTheme(getHostActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
            TextView text = (TextView) view.findViewById(R.id.tvTitleText);
            text.setTypeface(AppUtils.getRobotoMediumTypeface(getHostActivity()));

            ImageView close = (ImageView) view.findViewById(R.id.iv_close_dialog);
            LinearLayout llCamera = (LinearLayout) view.findViewById(R.id.ll_select_from_camera);
            LinearLayout llGallery = (LinearLayout) view.findViewById(R.id.ll_select_from_gallery);

            TextView text1 = (TextView) view.findViewById(R.id.tvcamera);
            text1.setTypeface(AppUtils.getRobotoRegularTypeface(getHostActivity()));
            TextView text2 = (TextView) view.findViewById(R.id.tvgallery);
            text2.setTypeface(AppUtils.getRobotoRegularTypeface(getHostActivity()));

            dialog.setContentView(view);
            dialog.show();
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            llGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startGallery();
                }
            });
            llCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!AppUtils.hasCameraFeature(getHostActivity())) {
                        alertDialogManager.showMessage(getHostActivity(), getString(R.string.camera_not_found));
                    } else {
                        startCamera();
                    }
                }
            });
        }
    }

    /**
     * Compares the stored last_user_update stamp with today's date, both converted from dd-MM-yyyy
     * to yyyy-MM-dd before daysBetween. A difference of 8 or more days clears the image loader's
     * disk and memory caches and stores today as the new stamp; 7 or fewer leaves both untouched.
     * With no stored stamp, the fixed default in the first call is used.
     */
    public void updateDataIfStale() {
        String lastUserCheckTimeStamp = AppUtils.getStringPreference(getApplicationContext(), "last_user_update", "01-01-2016");
        String currentTimeStamp = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = AppUtils.daysBetween(AppUtils.convertDateFormat(lastUserCheckTimeStamp, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(currentTimeStamp, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.debug(logTag, "last_update:" + lastUserCheckTimeStamp);
        Logger.debug(logTag, "current_update:" + currentTimeStamp);
        Logger.debug(logTag, "day_different:" + day_different);

        if (day_different > 7) {
            try {
                // This local instance shadows the field set in initImageLoader, so a null field
                // from a failed initImageLoader does not stop this refresh.
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    imageLoader.clearMemoryCache();
                    // The stamp is written only after the caches are cleared. An exception while
                    // clearing leaves the old stamp, so the check fires again on the next launch.
                    AppUtils.putStringPreference(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleProgressView(false);

        try {
            // A successful edit closes this screen, and a cancelled or failed one calls
            // showInterstitialAd.
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    getHostActivity().finish();
                } else {
                    showInterstitialAd();
                }
            } else if (requestCode == 111) {
                handler.removeCallbacks(connectionCheckRunnable);
                handler.postDelayed(connectionCheckRunnable, 2000L);
            } else if (requestCode == 191) {
                if (resultCode == RESULT_OK) {
                    // The camera normally writes to photoFile, so the returned URI is used only
                    // when that file is missing. A path FileUtils.getPath cannot resolve leaves
                    // photoFile as it was, and processSelectedImage then shows the missing-picture
                    // message.
                    if (photoFile == null || !photoFile.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri fileUri = data.getData();
                            Logger.debug(logTag, "fileUri Temp : " + fileUri.getPath());

                            String selectedImagePath = FileUtils.getPath(getHostActivity(), fileUri);

                            if (selectedImagePath != null && selectedImagePath.length() != 0) {
                                photoFile = new File(selectedImagePath);
                                Logger.debug(logTag, "fileUri : " + photoFile.getAbsolutePath());
                            }
                        }
                    }
                    // Process the selected image
                    processSelectedImage();
                }
            } else if (requestCode == 292) {
                if (resultCode == RESULT_OK) {
                    // Cleared first, so a pick whose path cannot be resolved shows the
                    // missing-picture message instead of an earlier capture.
                    photoFile = null;
                    // A null intent or URI leaves photoFile null, which processSelectedImage also
                    // reports as a missing picture.
                    if (data != null && data.getData() != null) {
                        Uri pickedUri = data.getData();
                        Logger.debug(logTag, "tmp_fileUri : " + pickedUri.getPath());

                        String selectedImagePath = FileUtils.getPath(getHostActivity(), pickedUri);

                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            Logger.debug(logTag, "selectedImagePath : " + selectedImagePath);
                            photoFile = new File(selectedImagePath);
                            Logger.debug(logTag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }

                    // Process the selected image
                    processSelectedImage();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Declared here but assigned in onCreate. The more-apps response listener and populateMoreApps
     * both read these views.
     */
    RecyclerView recyclerView;
    private TextView advertisingText;

    /**
     * Turns off the progress view, then exits the same way whether or not ExitTimer is running;
     * when it is not running, it is first started for 3000 ms. Online, this opens ExitMoreApp and
     * finishes this activity. Offline, it takes the default back action. Both paths apply the
     * slide-left transition.
     */
    @Override
    public void onBackPressed() {
        toggleProgressView(false);
        if (ExitTimer.isRunning()) {
            if (NetworkUtils.isConnected(this)) {
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        } else {
            ExitTimer.start(3000L);
            if (NetworkUtils.isConnected(this)) {
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            AppUtils.putIntPreference(getHostActivity(), "Common_Counter", 0);
            AppUtils.incrementCommonCounter(getHostActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }

        switch (v.getId()) {
            case R.id.imgMenu:
                showPopupMenu(v);
                break;
            case R.id.imgSavedPhoto:
            case R.id.img_save_photo:
                openMyWorks();
                break;
            case R.id.imgWhatsDp:
            case R.id.img_ideas:
                // The listener below reads the field facebookInterstitialAd, which showInterstitialSafely
                // also reassigns; whichever object was stored last is the one it calls show() on.
                // The one stored before is destroyed here, so onDestroy need reach only the last.
                if (facebookInterstitialAd != null) {
                    facebookInterstitialAd.destroy();
                }
                facebookInterstitialAd = new InterstitialAd(this, "");
                facebookInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        // checkIdeasPermission is reached only through onInterstitialDismissed or
                        // onError; if neither is called, the ideas dialog does not
                        // open.
                        checkIdeasPermission();
                    }

                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        facebookInterstitialAd.show();
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        // On a load error the ideas flow continues without an ad, so a failed ad
                        // does not block the dialog.
                        checkIdeasPermission();
                    }
                });
                facebookInterstitialAd.loadAd();
                break;
            // Both start buttons open the dialog that chooses between camera and gallery.
            case R.id.imgStart:
            case R.id.img_lets_start:
                showPickPhotoDialog();
                break;
        }
    }

    /**
     * Requests storage with REQUEST_CAMERA when it is missing. onRequestPermissionsResult calls
     * back here once it is granted, and this second pass opens the camera.
     */
    public void startCamera() {
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.REQUEST_CAMERA);
        } else {
            try {
                openCamera();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Same gate as startCamera, using REQUEST_GALLERY and leading to openGallery.
     */
    public void startGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.REQUEST_GALLERY);
        } else {
            try {
                openGallery();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Same gate using REQUEST_MY_WORKS. Once storage is available it opens MyWorksActivity under
     * that same code.
     */
    public void openMyWorks() {
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.REQUEST_MY_WORKS);
        } else {
            try {
                Intent myWorksIntent = new Intent(getHostActivity(), MyWorksActivity.class);
                startActivityForResult(myWorksIntent, Constants.REQUEST_MY_WORKS);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The ad release and the callback removal share one try block, so a failure is logged and
        // the interstitial and request queue are still cleaned up. super.onDestroy runs last.
        try {
            AdUtils.release(getHostActivity());
            handler.removeCallbacks(connectionCheckRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    public void onClickShareApp(View view) {
        // Offline, only logEvent is called with the connection message and no share starts.
        // Online, the progress view is turned on before AdConstants.shareApp.
        try {
            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                AppUtils.logEvent(getHostActivity(), getString(R.string.connection_not_available));
            } else {
                toggleProgressView(true);
                AdConstants.shareApp(getHostActivity());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onClickRateUs(View view) {
        // Same offline check as onClickShareApp. Online, it sets app_open_count to -1 before
        // calling AdConstants.rateApp.
        try {
            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                AppUtils.logEvent(getHostActivity(), getString(R.string.connection_not_available));
            } else {
                AppUtils.putIntPreference(getHostActivity(), "app_open_count", -1);
                toggleProgressView(true);
                AdConstants.rateApp(getHostActivity());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onClickMoreApps(View view) {
        // Same offline check, then AdConstants.openMoreApps. The popup menu's more item makes the
        // same call without the network check.
        try {
            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                AppUtils.logEvent(getHostActivity(), getString(R.string.connection_not_available));
            } else {
                toggleProgressView(true);
                AdConstants.openMoreApps(getHostActivity());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // The outcome is read from hasStoragePermission, not from grantResults. When storage is
        // available, the method that asked is called again and now passes its own check. When it
        // is still missing nothing happens, so no new request is made.
        if (requestCode == Constants.REQUEST_MY_WORKS) {
            if (hasStoragePermission()) {
                openMyWorks();
            }
        } else if (requestCode == Constants.REQUEST_GALLERY) {
            if (hasStoragePermission()) {
                startGallery();
            }
        } else if (requestCode == Constants.REQUEST_CAMERA) {
            if (hasStoragePermission()) {
                startCamera();
            }
        } else if (requestCode == Constants.REQUEST_IDEAS) {
            if (hasStoragePermission()) {
                checkIdeasPermission();
            }
        }
    }

    @Override
    public void showInterstitialSafely() {
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        facebookInterstitialAd = new InterstitialAd(this, "");
        facebookInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                facebookInterstitialAd.show();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            }
        });
        facebookInterstitialAd.loadAd();
    }
}
