/*
 * Shows a saved image, given as a path in the "image_uri" extra, and offers ways to share it.
 * onCreate reads the path, wires back and home navigation, and loads a preview with Glide. It sets
 * up the base-class ad layout and interstitial, plus a separate banner from the com.facebook.ads
 * library. Each app-specific share button passes the image path and that app's package name to
 * AdConstants.shareImageToPackage, and is hidden when that package is not installed. A last button
 * opens a generic share chooser.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class SharePhoto extends AdBaseActivity{

    ImageView backButton, homeButton, shareImage;
    /**
     * Read from the "image_uri" extra; used both as the preview source and as the file handed to
     * every share call.
     */
    private String imagePath;
    /**
     * Adds the view to banner_container, registers a listener where every callback shows a long
     * toast, and only then calls loadAd().
     */
    public void showFacebookBanner() {

        // Fixed 50dp-high banner; the second argument is the placement id.
        AdView bannerView = new AdView(this, "", AdSize.BANNER_HEIGHT_50);

        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerContainer.addView(bannerView);

        // Every callback shows a long toast on the host activity, so loads, errors, clicks and
        // impressions all appear on screen.
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Toast.makeText(getHostActivity(), "Ad loaded!", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onError(Ad ad, AdError error) {
                Toast.makeText(getHostActivity(), "Error: " + error.getErrorMessage(),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Toast.makeText(getHostActivity(), "Ad clicked!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(getHostActivity(), "Impression logged!", Toast.LENGTH_LONG).show();
            }

        });

        bannerView.loadAd();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);


        // The extra must be present; without it the activity calls finish().
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");

        } else {
            finish();
        }
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        homeButton = (ImageView) findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK together with CLEAR_TASK empties the current task and starts
                // SplashActivity as its new root, so Back cannot return here.
                Intent intent = new Intent(SharePhoto.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        shareImage = (ImageView) findViewById(R.id.img_share);
        // Glide loads the file asynchronously into the preview and ties the request to the host
        // activity's lifecycle.
        Glide.
                with(getHostActivity()).
                load(imagePath).
                into(shareImage);

        // The ad layout and interstitial are set up only with a network connection.
        // showFacebookBanner below runs either way.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {

            // Both base-class ad steps are skipped when AppUtils reports no network.
            initAdView(R.id.adLayout);
            maybeShowInterstitial();

        }
        showFacebookBanner();
        // Each app-specific share below only logs exceptions, so a failed share shows nothing to
        // the user.
        final ImageView share_facebook = (ImageView) findViewById(R.id.share_facebook);
        share_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    AdConstants.shareImageToPackage(getHostActivity(), imagePath, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        final ImageView share_whatup = (ImageView) findViewById(R.id.share_whatup);
        share_whatup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AdConstants.shareImageToPackage(getHostActivity(), imagePath, getString(R.string.app_name), "com.whatsapp");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        final ImageView share_instagram = (ImageView) findViewById(R.id.share_instagram);
        share_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AdConstants.shareImageToPackage(getHostActivity(), imagePath, getString(R.string.app_name), "com.instagram.android");

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });


        final ImageView share_gplus = (ImageView) findViewById(R.id.share_gplus);
        share_gplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AdConstants.shareImageToPackage(getHostActivity(), imagePath, getString(R.string.app_name), "com.google.android.apps.plus");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });


        final ImageView share_twitter = (ImageView) findViewById(R.id.share_twitter);
        share_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AdConstants.shareImageToPackage(getHostActivity(), imagePath, getString(R.string.app_name), "com.twitter.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });


        final ImageView share_other = (ImageView) findViewById(R.id.share_other);
        share_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the progress view on before opening the chooser; unlike the other buttons,
                // this call has no try/catch around it.
                toggleProgressView(true);
                AdConstants.shareImageChooser(getHostActivity(), imagePath, getString(R.string.app_name));

            }
        });


        // Visibility is checked once, here in onCreate: a button whose target package is missing
        // is set to GONE so the row closes up, and installing that app while this screen is open
        // does not bring it back.
        if (AppUtils.isPackageInstalled(getHostActivity(), "com.facebook.katana")) {
            share_facebook.setVisibility(View.VISIBLE);
        } else {
            share_facebook.setVisibility(View.GONE);

        }
        if (AppUtils.isPackageInstalled(getHostActivity(), "com.whatsapp")) {
            share_whatup.setVisibility(View.VISIBLE);

        } else {
            share_whatup.setVisibility(View.GONE);

        }
        if (AppUtils.isPackageInstalled(getHostActivity(), "com.instagram.android")) {
            share_instagram.setVisibility(View.VISIBLE);
        } else {
            share_instagram.setVisibility(View.GONE);

        }

        if (AppUtils.isPackageInstalled(getHostActivity(), "com.google.android.apps.plus")) {
            share_gplus.setVisibility(View.VISIBLE);
        } else {
            share_gplus.setVisibility(View.GONE);

        }

        if (AppUtils.isPackageInstalled(getHostActivity(), "com.twitter.android")) {
            share_twitter.setVisibility(View.VISIBLE);
        } else {
            share_twitter.setVisibility(View.GONE);

        }


    }


}
