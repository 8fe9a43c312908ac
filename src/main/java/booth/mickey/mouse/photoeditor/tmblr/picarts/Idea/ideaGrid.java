/*
 * Shows a paged grid of six remote images for one category passed in by the launching Intent,
 * letting the user step forward and back through numbered images and open any one in IdeaWall.
 * onCreate reads the category, sets the highest image number for it, builds a URL prefix, wires
 * click listeners and loads the first page. onClick then changes the six shared position fields
 * and calls loadGridImages, which asks Glide for each image and hides that tile's progress bar
 * when its request ends. The positions always hold six consecutive numbers, so paging only shifts
 * or resets them together. Every fourth call to loadGridImages, counting the first one from
 * onCreate, also runs showInterstitialSafely, which requests a full-screen ad and shows it once
 * loaded.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.AdBaseActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * One onClick serves the Next and Previous frames and all six image frames, told apart by view id.
 */
public class ideaGrid extends AdBaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate from the url_path extra: first the category name, then replaced by the full
     * URL start to which loadGridImages appends an image number and ").jpg".
     */
    String imageUrlPrefix;
    ImageView image01, image02, image03, image04, image05, image06;
    FrameLayout nextFrame, previousFrame, imageFrame1, imageFrame2, imageFrame3, imageFrame4, imageFrame5, imageFrame6;
    /**
     * Image numbers shown in tiles one to six; onCreate sets them to 1..6 and onClick shifts or
     * resets all six together, so a tile click always sends the number currently on screen.
     */
    int position1, position2, position3, position4, position5, position6;
    /**
     * Highest image number for the category; stays 90 unless onCreate matches a known category
     * name. Each value set here or in onCreate (60, 90, 144) is a multiple of pageStep, so paging
     * by six lands exactly on maxPosition-5..maxPosition.
     */
    int maxPosition = 90;
    /**
     * startIndex is the first image number and the target of the Next wrap; Previous compares
     * position1 against it to detect the first page. pageStep equals the number of tiles.
     */
    int startIndex = 1, pageStep = 6;
    /**
     * Counts calls to loadGridImages over the activity's life, including the first call from
     * onCreate; it is never reset.
     */
    int clickCount = 0;
    /**
     * progressBar01..06 belong to the six tiles; progressBar00 is only hidden once, at the end of
     * onCreate.
     */
    ProgressBar progressBar00, progressBar01, progressBar02, progressBar03, progressBar04, progressBar05, progressBar06;
    /**
     * Holds the most recent ad built by showInterstitialSafely; onAdLoaded reads this field to
     * show it.
     */
    public InterstitialAd facebookInterstitialAd;

    private TextView noMediaText;

    private void loadGridImages(int im1, int im2, int im3, int im4, int im5, int im6) {
        // Incremented before the check, so the first page from onCreate counts as 1 and the ad
        // runs on the 4th, 8th, 12th load; e.g. opening the screen and pressing Next three times
        // shows one ad.
        clickCount++;
        // Show an interstitial on every fourth page load
        if (clickCount % 4 == 0)
            showInterstitialSafely();
        // All six tile spinners are shown before any request starts; each listener below hides
        // only its own spinner, on success or on failure, so a broken image does not leave a
        // spinner running.
        progressBar01.setVisibility(View.VISIBLE);
        progressBar02.setVisibility(View.VISIBLE);
        progressBar03.setVisibility(View.VISIBLE);
        progressBar04.setVisibility(View.VISIBLE);
        progressBar05.setVisibility(View.VISIBLE);
        progressBar06.setVisibility(View.VISIBLE);
        // The requests use the application context, so Glide ties them to the app rather than to
        // this activity's lifecycle. The URL ends with the number and ").jpg", closing the bracket
        // left open at the end of imageUrlPrefix; e.g. im1 = 7 asks for "(7).jpg".
        Glide
                .with(getApplicationContext())
                .load(imageUrlPrefix + im1 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar01.setVisibility(View.GONE);
                        // Returning false lets Glide go on and put the drawable into image01
                        // itself; true would mean the listener had handled the target.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar01.setVisibility(View.GONE);
                        // Returning false on failure too leaves Glide's normal error handling for
                        // the target in place.
                        return false;
                    }
                })
                .into(image01);


        // Tiles two to six repeat the same request shape, each with its own number, spinner and
        // ImageView.
        Glide
                .with(getApplicationContext())
                .load(imageUrlPrefix + im2 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar02.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar02.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image02);
        Glide
                .with(getApplicationContext())
                .load(imageUrlPrefix + im3 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar03.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar03.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image03);

        Glide
                .with(getApplicationContext())
                .load(imageUrlPrefix + im4 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar04.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar04.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image04);
        Glide
                .with(getApplicationContext())
                .load(imageUrlPrefix + im5 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar05.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar05.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image05);
        Glide
                .with(getApplicationContext())
                .load(imageUrlPrefix + im6 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar06.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar06.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image06);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Empties Glide's in-memory cache of decoded images when leaving the grid; this runs on
        // the main thread, as clearMemory requires, and leaves the disk cache untouched.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Next and Previous change the page; each image frame opens IdeaWall for the number its
        // tile currently shows.
        switch (v.getId()) {
            case R.id.frm_next:

                // The six positions always move together by pageStep, e.g. 1..6 becomes 7..12.
                // With maxPosition 90, the last page reached this way is 85..90, because position6
                // then equals 90; Next there wraps to the first page, 1..6.
                if (position6 < maxPosition) {
                    position1 += pageStep;
                    position2 += pageStep;
                    position3 += pageStep;
                    position4 += pageStep;
                    position5 += pageStep;
                    position6 += pageStep;
                    loadGridImages(position1, position2, position3, position4, position5, position6);
                } else {
                    // The reset builds the first page from startIndex, so with startIndex 1 it is
                    // 1..6, the same numbers onCreate sets.
                    position1 = startIndex;
                    position2 = startIndex + 1;
                    position3 = startIndex + 2;
                    position4 = startIndex + 3;
                    position5 = startIndex + 4;
                    position6 = startIndex + 5;
                    loadGridImages(position1, position2, position3, position4, position5, position6);
                }
                break;
            case R.id.frm_previous:
                Logger.log(logTag, "im1ooo-->" + position1);
                // Previous on the first page wraps to the last page, e.g. 85..90.
                if (position1 == startIndex) {
                    position1 = maxPosition - 5;
                    position2 = maxPosition - 4;
                    position3 = maxPosition - 3;
                    position4 = maxPosition - 2;
                    position5 = maxPosition - 1;
                    position6 = maxPosition;
                    loadGridImages(position1, position2, position3, position4, position5, position6);
                    Logger.log(logTag, "im1IN-->" + position1);
                } else {
                    // Otherwise step back one page, e.g. 13..18 becomes 7..12, and 7..12 becomes
                    // 1..6.
                    position1 -= pageStep;
                    position2 -= pageStep;
                    position3 -= pageStep;
                    position4 -= pageStep;
                    position5 -= pageStep;
                    position6 -= pageStep;
                    loadGridImages(position1, position2, position3, position4, position5, position6);
                    Logger.log(logTag, "im1OUT-->" + position1);
                }
                break;
            case R.id.frmImage01:
                // IdeaWall receives the tile's image number and, under imgurl_name, the full URL
                // prefix rather than the category name.
                Intent intent1 = new Intent(getBaseContext(), IdeaWall.class);
                intent1.putExtra("imgposition", position1);
                intent1.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(intent1);
                break;
            case R.id.frmImage02:
                Intent intent2 = new Intent(getBaseContext(), IdeaWall.class);
                intent2.putExtra("imgposition", position2);
                intent2.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(intent2);
                break;
            case R.id.frmImage03:
                Intent intent3 = new Intent(getBaseContext(), IdeaWall.class);
                intent3.putExtra("imgposition", position3);
                intent3.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(intent3);
                break;
            case R.id.frmImage04:
                Intent intent4 = new Intent(getBaseContext(), IdeaWall.class);
                intent4.putExtra("imgposition", position4);
                intent4.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(intent4);
                break;
            case R.id.frmImage05:
                Intent intent5 = new Intent(getBaseContext(), IdeaWall.class);
                intent5.putExtra("imgposition", position5);
                intent5.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(intent5);
                break;
            case R.id.frmImage06:
                Intent intent6 = new Intent(getBaseContext(), IdeaWall.class);
                intent6.putExtra("imgposition", position6);
                intent6.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(intent6);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);
        // Only the url_path extra drives this screen. Without it finish() is requested, but
        // finish() does not return from onCreate, so the view setup below still runs.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("url_path")) {
            imageUrlPrefix = getIntent().getExtras().getString("url_path");
            // Known names set the last image number: English and hug 144, Hindi 60, love 90; any
            // other name keeps the default 90. With 144 the grid has 24 pages, 1..6 through
            // 139..144; with 60 it has ten.
            if (imageUrlPrefix.equals("English")) {
                maxPosition = 144;
            } else if (imageUrlPrefix.equals("Hindi")) {
                maxPosition = 60;
            } else if (imageUrlPrefix.equals("hug")) {
                maxPosition = 144;
            } else if (imageUrlPrefix.equals("love")) {
                maxPosition = 90;
            }
            // Images of a category are named "1 (n).jpg"
            imageUrlPrefix = "http://ideas.example/idea/" + imageUrlPrefix + "/1%20(";
        } else {
            finish();
        }
        // Start on the first page; these literals equal startIndex..startIndex+5, which the
        // Previous check relies on.
        position1 = 1;
        position2 = 2;
        position3 = 3;
        position4 = 4;
        position5 = 5;
        position6 = 6;
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        imageFrame1 = (FrameLayout) findViewById(R.id.frmImage01);
        imageFrame2 = (FrameLayout) findViewById(R.id.frmImage02);
        imageFrame3 = (FrameLayout) findViewById(R.id.frmImage03);
        imageFrame4 = (FrameLayout) findViewById(R.id.frmImage04);
        imageFrame5 = (FrameLayout) findViewById(R.id.frmImage05);
        imageFrame6 = (FrameLayout) findViewById(R.id.frmImage06);
        progressBar00 = (ProgressBar) findViewById(R.id.progressBar00);
        progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);
        image01 = (ImageView) findViewById(R.id.image01);
        image02 = (ImageView) findViewById(R.id.image02);
        image03 = (ImageView) findViewById(R.id.image03);
        image04 = (ImageView) findViewById(R.id.image04);
        image05 = (ImageView) findViewById(R.id.image05);
        image06 = (ImageView) findViewById(R.id.image06);

        // The activity itself handles every click, dispatched in onClick by view id.
        nextFrame.setOnClickListener(this);
        previousFrame.setOnClickListener(this);
        imageFrame1.setOnClickListener(this);
        imageFrame2.setOnClickListener(this);
        imageFrame3.setOnClickListener(this);
        imageFrame4.setOnClickListener(this);
        imageFrame5.setOnClickListener(this);
        imageFrame6.setOnClickListener(this);
        // Images are requested only when a network is available. Otherwise the connection strings
        // are passed to alertDialogManager.showAlert and the grid stays empty.
        if (AppUtils.isNetworkAvailable(getHostActivity()))
            loadGridImages(position1, position2, position3, position4, position5, position6);
        else
            alertDialogManager.showAlert(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        // progressBar00 is hidden in both branches, after the first requests start or after the
        // alert is shown; the tile spinners are managed by their own listeners.
        progressBar00.setVisibility(View.GONE);

        // The network is checked again before ad setup, so without a connection initAdView and
        // maybeShowInterstitial are both skipped.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * Called from loadGridImages on each fourth page load, before that page's image requests
     * start; those requests go ahead right after this returns, without waiting for the ad.
     */
    @Override
    public void showInterstitialSafely() {
        // A new InterstitialAd is created on each call and replaces the previous one in
        // facebookInterstitialAd.
        facebookInterstitialAd = new InterstitialAd(this, "");
        // The listener is attached before loadAd() is called on the instance. Only onAdLoaded
        // acts, calling show() on that same instance. The other callbacks do nothing.
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Shown as soon as loading finishes, whatever page the user is on by then.
                facebookInterstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        // loadAd returns at once; onAdLoaded or onError is called later.
        facebookInterstitialAd.loadAd();
    }
}
