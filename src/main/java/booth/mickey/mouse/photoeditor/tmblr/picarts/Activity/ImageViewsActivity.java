/*
 * Shows saved pictures full screen one at a time, with next and previous buttons and actions to
 * share, delete or set the shown picture as wallpaper. Startup reads the extras, queues a reload
 * of the saved-picture list on the main handler, then binds the views. It shows either the picture
 * passed in the extras or the one at currentIndex. Each load goes through the image loader, whose
 * listener turns the progress view and the action buttons off and on around it. A delete queues
 * another reload. After the refreshed list is counted, advanceOrFinish picks which picture to show
 * next, or leaves the screen when none remain.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Constants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.utils.UriUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.model.FileItem;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.zoom.PhotoZoomHelper;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageViewsActivity extends AdBaseActivity {

    private String tag = this.getClass().getSimpleName();
    private AlertDialogManager messageHelper = new AlertDialogManager();
    ImageLoader imageLoader;
    private ImageView fullPhoto;
    private PhotoZoomHelper photoZoomer;

    private ImageView shareImage, deleteImage, wallpaperImage;
    private FrameLayout shareFrame, deleteFrame, wallpaperFrame;
    private boolean imageLoaded = false;
    private AlertDialog shareDialog;

    /**
     * Picture now on screen. The share, delete and wallpaper actions read its path, and it is
     * replaced on each navigation step.
     */
    private FileItem currentFrame;
    /**
     * Saved pictures listed from storage by reloadFrameImages. currentIndex points into this list,
     * and totalCount is kept equal to its size after each reload.
     */
    private ArrayList<FileItem> frameImages = new ArrayList<>();
    private int currentIndex = 0, totalCount = 0;

    // bottom nav bar
    private ImageView previousImage, nextImage;
    private FrameLayout previousFrame, nextFrame;

    /**
     * The "start" and "total" extras arrive as strings and are parsed with Integer.parseInt, so a
     * non-numeric value throws here. Missing keys leave the defaults of 0.
     */
    private void readIntentExtras() {
        Bundle args = this.getIntent().getExtras();
        if (args != null) {
            if (args.containsKey("start")) {
                currentIndex = Integer.parseInt(args.getString("start"));
            }
            if (args.containsKey("total")) {
                totalCount = Integer.parseInt(args.getString("total"));
            }
            if (args.containsKey("FrameCategory")) {
                String frameItemStr = args.getString("FrameCategory");
                Logger.logDebug(tag, "FrameCategory Image Deatails::" + frameItemStr);
                currentFrame = new FileItem();
                // The picture passed as JSON takes priority: when it is set, bindViews displays it
                // directly instead of looking it up in frameImages.
                currentFrame = new Gson().fromJson(frameItemStr, FileItem.class);

            }
        }
    }

    /**
     * Keeps a handle to the loader singleton used by displayImage and the share preview. Any
     * failure is logged rather than thrown, so imageLoader stays null in that case.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Both navigation frames share navClickListener, and the share, delete and wallpaper frames
     * share shareClickListener, which tells them apart by comparing the clicked view. The ids
     * named "Download" hold the delete action and get the delete icon.
     */
    private void bindViews() {
        nextImage = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navClickListener);
        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navClickListener);
        shareImage = (ImageView) findViewById(R.id.imgShare);
        shareFrame = (FrameLayout) findViewById(R.id.frmShare);
        shareFrame.setOnClickListener(shareClickListener);
        deleteImage = (ImageView) findViewById(R.id.imgDownload);
        deleteImage.setImageResource(R.drawable.ic_delete);
        deleteFrame = (FrameLayout) findViewById(R.id.frmDownload);
        deleteFrame.setOnClickListener(shareClickListener);

        wallpaperImage = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperFrame.setOnClickListener(shareClickListener);

        fullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        // The zoom helper wraps fullPhoto, and displayImage resets and re-enables it after each
        // load completes.
        photoZoomer = new PhotoZoomHelper(fullPhoto);
        photoZoomer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        initArrowColor();
        // The list reload posted from onCreate runs only after onCreate returns. So when no
        // picture came in the extras, frameImages is still empty here and loadCurrentFrame's size
        // check shows nothing.
        if (currentFrame != null) {
            displayImage();
        } else {
            loadCurrentFrame();
        }
    }

    /**
     * Share targets are launched after the progress view is turned on, so returning from any
     * started activity turns it off again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleProgressView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);
        // Order matters: the extras must be read before bindViews checks currentFrame. The image
        // loader must also exist before bindViews can call displayImage.
        readIntentExtras();
        initImageLoader();
        // Mode 0 only refreshes the list and count. It is queued on handler2 rather than run now,
        // so it completes after this method and overwrites any "total" extra with the real list
        // size.
        reloadFrameImages(0);
        bindViews();

        // Banner and interstitial ads are only set up when a network connection is reported.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * Called after each successful load. With a single picture, index 0 is both the first and the
     * last, so both checks apply.
     */
    private void updateNavColors() {

        if (currentIndex == totalCount - 1) {
            dimNextArrow();
        }

        if (currentIndex == 0) {
            dimPrevArrow();
        }
    }

    private void dimNextArrow() {
        int nextcolor = Color.parseColor("#4D4D4D");
    }

    private void resetNextArrow() {
        int nextcolor = Color.parseColor("#FFFFFF");
    }

    private void dimPrevArrow() {
        int nextcolor = Color.parseColor("#4D4D4D");
    }

    private void resetPrevArrow() {
        int nextcolor = Color.parseColor("#FFFFFF");
    }

    /**
     * Moves forward only while a later picture exists. For example, with totalCount 3, index 1
     * becomes 2, but at index 2 the index stays put. Ads are shown on both paths.
     */
    private void showNext() {

        if (currentIndex < totalCount - 1) {
            currentIndex++;
            resetNextArrow();
            resetPrevArrow();
            loadCurrentFrame();
            showInterstitialAd();
            showRotatingAd();
        } else {
            dimNextArrow();
            showInterstitialAd();
            showRotatingAd();
        }
    }

    /**
     * Mirror of showNext: it steps back only above index 0, so the index cannot go negative
     * through navigation.
     */
    private void showPrevious() {

        if (currentIndex > 0) {
            currentIndex--;
            resetNextArrow();
            resetPrevArrow();
            loadCurrentFrame();
            showInterstitialAd();
            showRotatingAd();
        } else {
            dimPrevArrow();
            showInterstitialAd();
            showRotatingAd();
        }
    }

    /**
     * The size check keeps a stale index from reading past the list. The list can shrink after a
     * delete or be empty before the first reload, and in that case the current picture is left
     * unchanged.
     */
    private void loadCurrentFrame() {
        try {
            if (frameImages.size() > currentIndex) {
                currentFrame = frameImages.get(currentIndex);
                displayImage();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * The view is cleared first so the previous picture does not stay visible while the next one
     * loads.
     */
    private void displayImage() {
        fullPhoto.setImageResource(android.R.color.transparent);
        fullPhoto.setImageBitmap(null);
        // The URI comes from UriUtils for currentFrame, and currentFrame must be set before this
        // call. The listener callbacks drive the progress view and the action buttons.
        imageLoader.displayImage(
                UriUtils.getFileUri(getHostActivity(), currentFrame),
                this.fullPhoto, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        toggleProgressView(true);
                        // Actions stay disabled until loading completes, so share, delete and
                        // wallpaper cannot act on a picture that is not yet shown.
                        disableActions();
                    }

                    @Override
                    public void onLoadingComplete(String str, View view, Bitmap loadedImage) {
                        try {
                            toggleProgressView(false);
                            photoZoomer.resetZoom();
                            photoZoomer.enableZoom();
                            // imageLoaded is set here, but it is not read elsewhere in this class.
                            imageLoaded = true;
                            enableActions();
                            updateNavColors();
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String str, View view, FailReason failReason) {
                        try {
                            toggleProgressView(false);
                            messageHelper.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
                        } catch (Exception e) {
                            Logger.logError(e);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        try {
                            toggleProgressView(false);
                        } catch (Exception e) {
                            Logger.logError(e);
                        }

                    }
                });
    }

    private void enableActions() {
        deleteFrame.setEnabled(true);
        wallpaperFrame.setEnabled(true);
        shareFrame.setEnabled(true);
    }

    private void disableActions() {
        deleteFrame.setEnabled(false);
        wallpaperFrame.setEnabled(false);
        shareFrame.setEnabled(false);
    }

    /**
     * Closes any open share dialog and drops the reference, so showShareDialog can build a fresh
     * one. Both dismiss and cancel are called before clearing the field.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * An empty or null path means the picture has no file to use, so a toast is shown instead.
     */
    private void onSetWallpaperClick() {
        if (currentFrame.path != null && currentFrame.path.length() > 0) {
            setAsWallpaper(currentFrame.path);
        } else {
            messageHelper.showToast(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Every action first needs storage permission. Without it, the click only requests permission,
     * and the user must tap again after granting. A null currentFrame also makes the click do
     * nothing.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean returnNow = false;
            if (!hasStoragePermission()) {
                requestStoragePermission(Constants.STORAGE_PERMISSION_CODE);
                returnNow = true;
            }
            if (!returnNow && currentFrame != null) {
                if (v == deleteFrame) {
                    if (currentFrame.path != null && currentFrame.path.length() > 0) {
                        File file = new File(currentFrame.path);
                        // After the file is removed, mode 1 reloads the list and then lets
                        // advanceOrFinish choose the next picture from the new count.
                        AppUtils.removeFromDownloads(getHostActivity(), file);
                        reloadFrameImages(1);
                    } else {
                        messageHelper.showToast(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (v == wallpaperFrame) {
                    onSetWallpaperClick();
                } else if (v == shareFrame) {
                    onShareClick();
                }
            }

        }
    };

    /**
     * Runs after a delete, once totalCount holds the new list size but currentIndex still holds
     * the old position. For example, deleting index 2 of 3 gives totalCount 2, which equals
     * currentIndex, so showPrevious moves to index 1. Deleting index 1 of 3 also steps back, to
     * index 0. Deleting index 0 reloads index 0, which now holds the next picture. Deleting the
     * only picture leaves totalCount 0 with currentIndex 0, which leaves the screen.
     */
    private void advanceOrFinish() {
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                getHostActivity().onBackPressed();
            } else {
                showPrevious();
            }
        } else {
            // Both of these branches reload the same index, because after deleting at index 0 the
            // following picture has moved into that slot.
            if (totalCount == 1 && currentIndex == 0) {
                loadCurrentFrame();
            } else if (totalCount > 1 && currentIndex == 0) {
                loadCurrentFrame();
            } else {
                showPrevious();
            }

        }
    }

    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextFrame) {
                showNext();
            } else if (v == previousFrame) {
                showPrevious();
            }
        }
    };

    /**
     * Ad teardown is wrapped in its own try, so a failure there is logged and the call to
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            hideAdView(true);
        } catch (Exception e) {
            Logger.logError(e);
        }
        super.onDestroy();
    }

    /**
     * Any earlier dialog is closed first, so at most one share dialog is referenced at a time. The
     * context parameter is not used; getHostActivity supplies the context instead.
     */
    public void showShareDialog(final Activity context, final String path) {
        try {
            this.dismissShareDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils
                    .getDialogTheme(getHostActivity()));
            View v = getHostActivity().getLayoutInflater().inflate(
                    R.layout.dialog_share_photo_layout, null);
            builder.setView(v);
            ImageView image = (ImageView) v.findViewById(R.id.crop_photo);
            // The cached copies for this file URI are evicted from both the memory cache and the
            // disk cache. This makes the preview reload the file as it is now, rather than an
            // older cached version.
            MemoryCacheUtils.removeFromCache("file://" + path, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + path, imageLoader.getDiskCache());
            imageLoader.displayImage("file://" + path, image);
            ImageView share_facebook = (ImageView) v.findViewById(R.id.share_facebook);
            // Each target button follows the same steps: close the dialog, show progress, then
            // hand the path to the package named in the call. onActivityResult hides the progress
            // again when the user comes back.
            share_facebook.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        AdConstants.shareImageToPackage(getHostActivity(), path,
                                getString(R.string.app_name),
                                "com.facebook.katana");
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            ImageView share_whatup = (ImageView) v.findViewById(R.id.share_whatup);
            share_whatup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        AdConstants.shareImageToPackage(getHostActivity(), path,
                                getString(R.string.app_name),
                                "com.whatsapp");
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            ImageView share_instagram = (ImageView) v.findViewById(R.id.share_instagram);
            share_instagram.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        AdConstants.shareImageToPackage(getHostActivity(), path,
                                getString(R.string.app_name),
                                "com.instagram.android");
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            ImageView share_gplus = (ImageView) v.findViewById(R.id.share_gplus);
            share_gplus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        AdConstants.shareImageToPackage(getHostActivity(), path,
                                getString(R.string.app_name),
                                "com.google.android.apps.plus");
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            ImageView share_twitter = (ImageView) v.findViewById(R.id.share_twitter);
            share_twitter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        AdConstants.shareImageToPackage(getHostActivity(), path,
                                getString(R.string.app_name),
                                "com.twitter.android");
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });

            ImageView share_other = (ImageView) v.findViewById(R.id.share_other);
            // The remaining button opens the system chooser instead of a fixed package. Unlike the
            // other buttons, only the dismiss step is inside the try here.
            share_other.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                    toggleProgressView(true);
                    AdConstants.shareImageChooser(getHostActivity(), path,
                            getString(R.string.app_name));
                }
            });
            // A target button is shown only when its package is installed; otherwise it is removed
            // from the layout with GONE.
            if (AppUtils.isPackageInstalled(getHostActivity(),
                    "com.facebook.katana")) {
                share_facebook.setVisibility(View.VISIBLE);
            } else {
                share_facebook.setVisibility(View.GONE);
            }
            if (AppUtils.isPackageInstalled(getHostActivity(),
                    "com.whatsapp")) {
                share_whatup.setVisibility(View.VISIBLE);
            } else {
                share_whatup.setVisibility(View.GONE);
            }
            if (AppUtils.isPackageInstalled(getHostActivity(),
                    "com.instagram.android")) {
                share_instagram.setVisibility(View.VISIBLE);
            } else {
                share_instagram.setVisibility(View.GONE);
            }
            if (AppUtils.isPackageInstalled(getHostActivity(),
                    "com.google.android.apps.plus")) {
                share_gplus.setVisibility(View.VISIBLE);
            } else {
                share_gplus.setVisibility(View.GONE);
            }
            if (AppUtils.isPackageInstalled(getHostActivity(),
                    "com.twitter.android")) {
                share_twitter.setVisibility(View.VISIBLE);
            } else {
                share_twitter.setVisibility(View.GONE);
            }

            // The dialog must be shown before getButton is called. The button color comes from the
            // stored theme preference, with a fallback default.
            shareDialog = builder.create();
            shareDialog.show();
            String colorStr = AppUtils.getStringPreference(getHostActivity(), "APP_COLOR_THEME",
                    "#424242");
            int intColor = Color.parseColor(colorStr);
            shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(intColor);
            shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(intColor);

        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Does nothing unless the path points to an existing regular file. The file is scanned first
     * so that the media store supplies a content URI to hand to other apps.
     */
    public void setAsWallpaper(String path) {

        try {
            File myFile = new File(path);
            if (myFile.isFile()) {
                MediaScannerConnection.scanFile(getHostActivity(),
                        new String[]{myFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            // The scan callback does not run on the UI thread, so the progress
                            // view and the activity launch are posted to it.
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    getHostActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleProgressView(false);
                                            Logger.logDebug(tag, "picUri : " + uri);
                                            try {
                                                // First tries the system's attach-data flow, which
                                                // lets the user choose an app to set the picture as.
                                                // If starting it throws, the code falls back to
                                                // opening the picture in a viewer.
                                                Intent intent = new Intent(
                                                        Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent
                                                        .createChooser(intent, "Set as:"));

                                            } catch (Exception e) {
                                                Logger.logError(e);
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception ex) {
                                                    Logger.logError(ex);
                                                }

                                            }

                                        }
                                    });

                                } catch (Exception e) {
                                    Logger.logError(e);
                                    toggleProgressView(false);
                                    messageHelper.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
                                }

                            }
                        });
            }

        } catch (Exception e) {
            Logger.logError(e);
            toggleProgressView(false);
            messageHelper.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
        }

    }

    /**
     * The mode argument selects the follow-up step: 0 only refreshes the list, and 1 also calls
     * advanceOrFinish. The work is posted to handler2, so it runs later on that handler's thread,
     * after the caller returns.
     */
    public void reloadFrameImages(final int mode) {

        handler2.post(new Runnable() {
            @Override
            public void run() {
                frameImages.clear();
                // Without storage permission the list stays empty, so totalCount becomes 0.
                if (hasStoragePermission()) {
                    frameImages.addAll(AppUtils.getSavedPictures());
                }
                totalCount = frameImages.size();
                if (mode == 1) {
                    advanceOrFinish();
                }

            }
        });

    }

    public void initArrowColor() {
        try {
            int nextcolor = Color.parseColor("#FFFFFF");
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Needs a non-empty file path, because the share dialog builds file URIs from it and the share
     * helpers use it.
     */
    public void onShareClick() {
        if (currentFrame.path != null && currentFrame.path.length() > 0) {
            showShareDialog(getHostActivity(), currentFrame.path);
        } else {
            messageHelper.showToast(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Created during construction, so its looper is the thread that built the activity. Reloads
     * posted here run in the order they were queued.
     */
    Handler handler2 = new Handler();

}
