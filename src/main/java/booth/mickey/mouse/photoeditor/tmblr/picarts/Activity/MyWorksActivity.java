/*
 * Shows the pictures returned by AppUtils.getSavedPictures as a grid of nine thumbnails per page,
 * with next and previous controls, and opens a tapped picture in ImageViewsActivity. reloadData
 * refills the shared frameList through reloadHandler. changePage then moves pageIndex, blanks
 * every slot through resetViews and fills the page in loadThumbnails, which also copies the list
 * size into totalCount. Thumbnail and page clicks read pageIndex, pageSize and totalCount to work
 * out a list position or to decide whether to move. onCreate sets the layout and the image loader
 * before initViews, which finds every view, tints the progress bars and schedules the first load.
 * Returning from the viewer reloads the list and steps back a page if the current one has emptied.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Constants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.utils.UriUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.model.FileItem;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Permission checks, ad display and getHostActivity are inherited rather than defined here. The
 * nine slots are handled by per-index code, not a loop. Adding or removing a slot means changing
 * loadThumbnails, resetViews, clearImages, tintProgressBars, initViews and the offset chain in
 * thumbClickListener together.
 */
public class MyWorksActivity extends AdBaseActivity {
    /**
     * The shared Universal Image Loader instance, set in initImageLoader. loadThumbnails uses it
     * to start each slot's load and resetViews uses it to cancel pending ones.
     */
    ImageLoader imageLoader;
    private FrameLayout previousFrame;
    private FrameLayout nextFrame;
    /**
     * Created together with the activity, so Runnables posted by reloadData run later on that
     * thread, after the work it is currently doing.
     */
    private Handler reloadHandler = new Handler();
    /**
     * Pictures from the latest reload, in the order AppUtils.getSavedPictures returns them. A
     * picture's index in this list is the start position sent to the viewer. It is cleared and
     * refilled by every reload.
     */
    private ArrayList<FileItem> frameList = new ArrayList<>();
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private ImageView imageView6;
    private ImageView imageView7;
    private ImageView imageView8;
    private TextView pageText;
    private ImageView previousImage;
    private ImageView nextImage;
    private TextView noMediaText;
    /**
     * Slots per page, matching the nine image views. Every position is computed as pageIndex *
     * pageSize plus a slot offset from 0 to 8.
     */
    private int pageSize = 9;
    /**
     * Zero-based page shown now. Only changePage alters it, and it does not bound the value
     * itself.
     */
    private int pageIndex = 0;
    /**
     * Copy of frameList.size() from the last loadThumbnails run; a value of zero makes
     * pageClickListener do nothing. Between reloadData refilling the list and loadThumbnails
     * running, it still holds the previous load's count.
     */
    private int totalCount = 0;
    private ImageView imageView9;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private ProgressBar progressBar5;
    private ProgressBar progressBar6;

    private ProgressBar progressBar7;
    private ProgressBar progressBar8;
    private ProgressBar progressBar9;

    /**
     * Used as the tag for every log line written by this screen.
     */
    private String className = getClass().getSimpleName();
    private AlertDialogManager frameStore = new AlertDialogManager();

    /**
     * Shared by all nine thumbnail views; it finds which slot was tapped by comparing the clicked
     * view against each field.
     */
    View.OnClickListener thumbClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Set to 1 when storage permission is missing. The tap then only requests permission
            // and opens nothing, so the user has to tap again after granting it.
            int pernissionDenaid = 0;
            if (!hasStoragePermission()) {
                pernissionDenaid = 1;
                requestStoragePermission(Constants.STORAGE_PERMISSION_REQUEST);
            }
            if (pernissionDenaid == 0) {
                FileItem item = null;
                // The tag is the FileItem that loadThumbnails set and resetViews clears. A blank
                // slot on a partial last page therefore has no tag and only logs.
                Object tag = v.getTag();
                if (tag != null) {
                    item = ((FileItem) tag);
                    // Position in frameList is the page start plus the slot offset added below.
                    // Tapping the fifth slot while pageIndex is 2 gives 2 * 9 + 4 = 22.
                    int position = pageIndex * pageSize;
                    if (v == imageView1) {
                        position += 0;
                    } else if (v == imageView2) {
                        position += 1;
                    } else if (v == imageView3) {
                        position += 2;
                    } else if (v == imageView4) {
                        position += 3;
                    } else if (v == imageView5) {
                        position += 4;
                    } else if (v == imageView6) {
                        position += 5;
                    } else if (v == imageView7) {
                        position += 6;
                    } else if (v == imageView8) {
                        position += 7;
                    } else if (v == imageView9) {
                        position += 8;
                    }
                    // The position and the item both go to the viewer; position is not checked
                    // against the list size here.
                    openFrame(item, position);
                } else {
                    Logger.log(className, "No photo");
                }
            }

        }
    };
    /**
     * This listener handles both next and previous. Every branch, including those that stay on the
     * same page, calls showInterstitialAd and showRotatingAd.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // totalCount is zero before the first picture has loaded and after the list empties,
            // so neither page button acts then.
            if (totalCount != 0) {
                if (v == nextFrame) {

                    Logger.log(className, "page number:" + (totalCount / pageSize));
                    // Last page by integer division: with 20 pictures, 20 / 9 = 2, so pages 0 to 2
                    // exist and next stops once pageIndex reaches 2.
                    if (pageIndex == (totalCount / pageSize)) {
                        disableNext();
                        showInterstitialAd();
                        showRotatingAd();
                    } else {
                        // The division above does not catch an exact multiple of nine. With 18
                        // pictures, 18 / 9 = 2, yet page 2 would be empty; on page 1, (1 + 1) * 9
                        // = 18 equals the size, so next stays on page 1.
                        int position = (pageIndex + 1) * pageSize;
                        if (frameList.size() == position) {
                            disableNext();
                            showInterstitialAd();
                            showRotatingAd();
                        } else {
                            // Both enable calls come before changePage so they run ahead of the
                            // redraw.
                            enableNext();
                            enablePrevious();
                            changePage(1);
                            showInterstitialAd();
                            showRotatingAd();
                        }
                    }
                } else if (v == previousFrame) {
                    // Page 0 is the first page, so previous never drives pageIndex below zero
                    // through this listener.
                    if (pageIndex == 0) {
                        disablePrevious();
                        showInterstitialAd();
                        showRotatingAd();
                    } else {
                        enableNext();
                        enablePrevious();
                        // changePage(-1) blanks the slots, decrements pageIndex and redraws the
                        // earlier page.
                        changePage(-1);
                        showInterstitialAd();
                        showRotatingAd();
                    }
                }
            } else {
                Logger.log(className, "total page is " + totalCount);
            }
        }
    };

    private void disableNext() {
        String colorCodeD = "#4D4D4D";
        int colorCode = Color.parseColor(colorCodeD);
    }

    private void enableNext() {
        String colorCodeD = "#424242";
        int colorCode = Color.parseColor(colorCodeD);
    }

    private void disablePrevious() {
        String colorCodeD = "#4D4D4D";
        int colorCode = Color.parseColor(colorCodeD);
    }

    private void enablePrevious() {
        String colorCodeD = "#424242";
        int colorCode = Color.parseColor(colorCodeD);
    }


    /**
     * Draws the page at pageIndex from frameList into the nine slots. It sets totalCount, and
     * then, only when there are pictures, sets the page label and, for each slot i from 0 to 8
     * whose pStart + i is inside the list, the slot's tag and an image load. Slots past the list
     * end keep what resetViews left, so changePage calls resetViews before this. For example, 20
     * pictures on page 2 give pStart 18, so only slots 1 and 2 receive pictures 18 and 19.
     */
    private void loadThumbnails() {
        boolean hasPictures = false;
        int size = frameList.size();
        if (size > 0) {
            hasPictures = true;
        }
        // Also on an empty list, so page clicks stop once the last picture is gone.
        totalCount = size;

        if (hasPictures) {

            Logger.log(className, "total images :" + totalCount);
            // pageIndex is zero-based, so page 0 is labelled 1.
            String page = (pageIndex + 1) + "";
            pageText.setText(page);

            // pStart is never reassigned, which lets the listeners below capture it.
            int pStart = pageIndex * pageSize;
            // Runs after totalCount has been updated above, because its last-page test divides
            // totalCount.
            updateNavButtons();
            if (frameList.size() > pStart) {
                // The tag is set before the load starts, so the slot opens its picture even while
                // the image is still loading or after it fails.
                imageView1.setTag(frameList.get(pStart));
                // Slot 1's progress bar is switched through setProgress1Visible, slot 2's through
                // setProgress2Visible, and the others through setProgressNVisible. Each listener
                // hides its bar on complete, fail or cancel.
                imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart)),
                        imageView1, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress1Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                setProgress1Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                // On failure the same index is displayed again with no listener.
                                // The bar stays hidden and a second failure starts no further
                                // attempt. frameList is read again here, at failure time, not when
                                // the load began.
                                setProgress1Visible(false);
                                imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart)), imageView1);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress1Visible(false);
                            }
                        });
            }

            // Slots 2 to 9 repeat slot 1 with offsets 1 to 8. Each is guarded by its own size
            // check, so a partial last page stops filling at the end of the list.
            if (frameList.size() > pStart + 1) {
                imageView2.setTag(frameList.get(pStart + 1));
                imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 1)), imageView2, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        setProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        setProgress2Visible(false);
                        imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 1)), imageView2);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress2Visible(false);
                    }
                });
            }

            if (frameList.size() > pStart + 2) {
                imageView3.setTag(frameList.get(pStart + 2));
                imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 2)), imageView3, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        setProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        setProgress3Visible(false);
                        imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 2)), imageView3);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress3Visible(false);
                    }
                });
            }

            if (frameList.size() > pStart + 3) {
                imageView4.setTag(frameList.get(pStart + 3));
                imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 3)), imageView4, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        setProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        setProgress4Visible(false);
                        imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 3)), imageView4);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress4Visible(false);
                    }
                });
            }

            if (frameList.size() > pStart + 4) {
                imageView5.setTag(frameList.get(pStart + 4));
                imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 4)), imageView5, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress5Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        setProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        setProgress5Visible(false);
                        imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 4)), imageView5);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress5Visible(false);
                    }
                });
            }

            if (frameList.size() > pStart + 5) {
                imageView6.setTag(frameList.get(pStart + 5));
                imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 5)), imageView6, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress6Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        setProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        setProgress6Visible(false);
                        imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 5)), imageView6);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress6Visible(false);
                    }
                });
            }

            if (frameList.size() > pStart + 6) {
                imageView7.setTag(frameList.get(pStart + 6));
                imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 6)), imageView7, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress7Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        setProgress7Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        setProgress7Visible(false);
                        imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 6)), imageView7);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress7Visible(false);
                    }
                });
            }

            if (frameList.size() > pStart + 7) {
                imageView8.setTag(frameList.get(pStart + 7));
                imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 7)), imageView8, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress8Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        setProgress8Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        setProgress8Visible(false);
                        imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 7)), imageView8);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress8Visible(false);
                    }
                });
            }

            if (frameList.size() > pStart + 8) {
                imageView9.setTag(frameList.get(pStart + 8));
                imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 8)), imageView9, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress9Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        setProgress9Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        setProgress9Visible(false);
                        imageLoader.displayImage(UriUtils.getUri(getHostActivity(), frameList.get(pStart + 8)), imageView9);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress9Visible(false);
                    }
                });
            }
        }

    }

    /**
     * Blanks all nine slots before each page is drawn and on destroy. Each slot gets the
     * transparent drawable and loses its tag, so thumbClickListener ignores it. Its pending load
     * is cancelled so a late image from the previous page cannot land in it. All progress bars are
     * then hidden. Everything runs in one try block, so an exception part-way leaves the remaining
     * slots as they were and is only logged.
     */
    private void resetViews() {

        try {
            // The null checks skip any slot whose view has not been looked up yet.
            if (imageView1 != null) {
                imageView1.invalidate();
                imageView1.setImageBitmap(null);
                imageView1.setImageResource(R.drawable.transperent_full);
                imageView1.setTag(null);
                // Cancelling here is what stops a slower earlier load from overwriting the slot
                // after the page has changed.
                imageLoader.cancelDisplayTask(imageView1);
            }

            if (imageView2 != null) {
                imageView2.invalidate();
                imageView2.setImageBitmap(null);
                imageView2.setImageResource(R.drawable.transperent_full);
                imageView2.setTag(null);
                imageLoader.cancelDisplayTask(imageView2);
            }

            if (imageView3 != null) {
                imageView3.invalidate();
                imageView3.setImageBitmap(null);
                imageView3.setImageResource(R.drawable.transperent_full);
                imageView3.setTag(null);
                imageLoader.cancelDisplayTask(imageView3);
            }

            if (imageView4 != null) {
                imageView4.invalidate();
                imageView4.setImageBitmap(null);
                imageView4.setImageResource(R.drawable.transperent_full);
                imageView4.setTag(null);
                imageLoader.cancelDisplayTask(imageView4);
            }

            if (imageView5 != null) {
                imageView5.invalidate();
                imageView5.setImageBitmap(null);
                imageView5.setImageResource(R.drawable.transperent_full);
                imageView5.setTag(null);
                imageLoader.cancelDisplayTask(imageView5);
            }

            if (imageView6 != null) {
                imageView6.invalidate();
                imageView6.setImageBitmap(null);
                imageView6.setImageResource(R.drawable.transperent_full);
                imageView6.setTag(null);
                imageLoader.cancelDisplayTask(imageView6);
            }

            if (imageView7 != null) {
                imageView7.invalidate();
                imageView7.setImageBitmap(null);
                imageView7.setImageResource(R.drawable.transperent_full);
                imageView7.setTag(null);
                imageLoader.cancelDisplayTask(imageView7);
            }

            if (imageView8 != null) {
                imageView8.invalidate();
                imageView8.setImageBitmap(null);
                imageView8.setImageResource(R.drawable.transperent_full);
                imageView8.setTag(null);
                imageLoader.cancelDisplayTask(imageView8);
            }

            if (imageView9 != null) {
                imageView9.invalidate();
                imageView9.setImageBitmap(null);
                imageView9.setImageResource(R.drawable.transperent_full);
                imageView9.setTag(null);
                imageLoader.cancelDisplayTask(imageView9);
            }

            // Each bar is hidden only if it was found, matching the slot checks above.
            if (progressBar1 != null) {
                setProgress1Visible(false);
            }
            if (progressBar2 != null) {
                setProgress2Visible(false);
            }
            if (progressBar3 != null) {
                setProgress3Visible(false);
            }
            if (progressBar4 != null) {
                setProgress4Visible(false);
            }
            if (progressBar5 != null) {
                setProgress5Visible(false);
            }
            if (progressBar6 != null) {
                setProgress6Visible(false);
            }
            if (progressBar7 != null) {
                setProgress7Visible(false);
            }
            if (progressBar8 != null) {
                setProgress8Visible(false);
            }
            if (progressBar9 != null) {
                setProgress9Visible(false);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * open the selected picture in the image viewer
     */
    private void openFrame(FileItem frameItem, int position) {
        // start and total travel as strings and the item as Gson JSON. Request code 555 is the
        // value onActivityResult checks before reloading. Any exception on the way is logged and
        // no screen opens.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(frameItem);
            Logger.log(className, "FrameCategory::" + json);
            Intent intent = new Intent(this, ImageViewsActivity.class);
            // The list-wide position from thumbClickListener, for example "22" for the fifth slot
            // on page 2.
            intent.putExtra("start", position + "");
            intent.putExtra("total", totalCount + "");
            intent.putExtra("FrameCategory", json);
            startActivityForResult(intent, 555);
        } catch (Exception ex) {
            Logger.log(ex);
        }

    }

    /**
     * Fetches the shared ImageLoader instance; an exception is logged and imageLoader then stays
     * null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.log(ex);
        }

    }

    /**
     * initialize all views of the screen
     */
    private void initViews() {

        // The no-media text starts hidden; updateEmptyState shows it once a reload finds no
        // pictures.
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);
        pageText = (TextView) findViewById(R.id.txt_page);

        // INVISIBLE, unlike GONE, keeps the page label's space in the layout while it is hidden.
        pageText.setVisibility(View.INVISIBLE);

        nextImage = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        // Both page frames share pageClickListener, which tells them apart by comparing the
        // clicked view with these fields.
        nextFrame.setOnClickListener(pageClickListener);
        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pageClickListener);

        imageView1 = (ImageView) findViewById(R.id.image01);
        // The nine slots share thumbClickListener, whose offset chain matches these fields one for
        // one.
        imageView1.setOnClickListener(thumbClickListener);

        imageView2 = (ImageView) findViewById(R.id.image02);
        imageView2.setOnClickListener(thumbClickListener);
        imageView3 = (ImageView) findViewById(R.id.image03);
        imageView3.setOnClickListener(thumbClickListener);

        imageView4 = (ImageView) findViewById(R.id.image04);
        imageView4.setOnClickListener(thumbClickListener);
        imageView5 = (ImageView) findViewById(R.id.image05);
        imageView5.setOnClickListener(thumbClickListener);
        imageView6 = (ImageView) findViewById(R.id.image06);
        imageView6.setOnClickListener(thumbClickListener);
        imageView7 = (ImageView) findViewById(R.id.image07);
        imageView7.setOnClickListener(thumbClickListener);

        imageView8 = (ImageView) findViewById(R.id.image08);
        imageView8.setOnClickListener(thumbClickListener);
        imageView9 = (ImageView) findViewById(R.id.image09);
        imageView9.setOnClickListener(thumbClickListener);

        // Each bar starts hidden and is shown only while its slot's image is loading.
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar1.setVisibility(View.GONE);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar2.setVisibility(View.GONE);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar3.setVisibility(View.GONE);
        progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar4.setVisibility(View.GONE);
        progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar5.setVisibility(View.GONE);
        progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar6.setVisibility(View.GONE);
        progressBar7 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar7.setVisibility(View.GONE);
        progressBar8 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar8.setVisibility(View.GONE);
        progressBar9 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar9.setVisibility(View.GONE);
        // Tinting and the first load come after the lookups because both dereference the views
        // found above.
        tintProgressBars();
        // -2 matches no action in changePage, so pageIndex stays at 0 and the first page is drawn.
        // The load is posted, so it runs after the rest of onCreate.
        reloadData(-2);

    }

    /**
     * Runs after every reload, with or without storage permission. Because the list was cleared
     * first, a missing permission also leads to the no-media text. The text's visibility is
     * changed only when it differs from the wanted state.
     */
    private void updateEmptyState() {

        if (frameList != null && frameList.isEmpty()) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }

            disablePrevious();
            disableNext();
        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same integer-division last-page test as the next button, so totalCount has to be
     * current before this runs.
     */
    private void updateNavButtons() {
        if (pageIndex == (totalCount / pageSize)) {
            disableNext();
        }
        if (pageIndex == 0) {
            disablePrevious();
        }
    }

    /**
     * reload all images data
     */
    public void reloadData(final int pageAction) {
        // The refill runs later through reloadHandler instead of inline. The list is always
        // cleared first. Without storage permission it stays empty and changePage is skipped, so
        // the slots and totalCount keep their earlier state and only the empty-state text changes.
        reloadHandler.post(new Runnable() {
            @Override
            public void run() {
                frameList.clear();
                if (hasStoragePermission()) {
                    frameList.addAll(AppUtils.getSavedPictures());
                    // pageAction is passed straight on: -2 from initViews and 2 after the viewer
                    // returns.
                    changePage(pageAction);
                }
                updateEmptyState();
            }
        });

    }

    /**
     * moves to the next (1), previous (-1) or first (0) page, or checks that the
     * current page still has pictures (2), then reloads the thumbnails
     */
    public void changePage(int pageAction) {
        // Any other pageAction, such as the -2 used at start-up, leaves pageIndex unchanged and only
        // redraws the current page. This method does not bound pageIndex, so callers check the
        // first and last page before passing 1 or -1.
        try {
            // Slots are blanked before pageIndex moves, so loadThumbnails only has to fill slots
            // that have pictures.
            resetViews();
            if (pageAction == 1) {
                pageIndex++;
            } else if (pageAction == -1) {
                pageIndex--;
            } else if (pageAction == 0) {
                pageIndex = 0;
            } else if (pageAction == 2) {
                // Used after returning from the viewer with pageAction 2. If the current page now
                // starts past the end of the list, the previous button is clicked in code. For
                // example, 9 pictures on page 1 give start 9, which is not below the size. That
                // click runs pageClickListener synchronously and steps back only one page. The
                // loadThumbnails below then runs again for the page already stepped back to.
                if (frameList.size() > 0) {
                    // An empty list skips this check; pageIndex stays where it was and
                    // loadThumbnails then sets totalCount to zero.
                    int start = pageIndex * pageSize;
                    Logger.log(className, "frameData.size():" + frameList.size());
                    Logger.log(className, "start:" + start);
                    if (frameList.size() > start) {
                        Logger.log(className, "No Need previous click");
                    } else {
                        Logger.log(className, "Need previous click");
                        // totalCount still holds the previous load's count here, since
                        // loadThumbnails has not run yet, and the click acts only if that count is
                        // nonzero. pageIndex 0 never reaches this branch, because start 0 is below
                        // any nonzero size.
                        previousFrame.performClick();
                    }
                }
            }
            // Runs for every pageAction, including a second time after the step back above.
            loadThumbnails();
        } catch (Exception ex) {
            // Any exception from the redraw is logged; the page may then be left partly blank.
            Logger.log(ex);
        }

    }

    /*
     * shows or hides the progress bar of the first thumbnail
     */
    public void setProgress1Visible(boolean isShow) {
        if (isShow) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, as in every slot setter, so a hidden bar takes no layout
            // space.
            progressBar1.setVisibility(View.GONE);
        }

    }

    /**
     * Called from slot 2's load listener and from resetViews; the setters for slots 3 to 9 follow
     * the same pattern.
     */
    public void setProgress2Visible(boolean isShow) {
        if (isShow) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgress3Visible(boolean isShow) {
        if (isShow) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    public void setProgress4Visible(boolean isShow) {
        if (isShow) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the nine spinners with the APP_COLOR_THEME preference read through AppUtils, with
     * #424242 as the fallback argument. The stored string is parsed before any bar is touched, so
     * a value that Color.parseColor rejects is logged and leaves every bar untinted. MULTIPLY
     * combines the color with the drawable's own pixels instead of painting over them.
     */
    public void tintProgressBars() {
        try {
            String colorCodeD = "#424242";
            int colorCodeDark = Color.parseColor(colorCodeD);
            colorCodeD = AppUtils.getStringPreference(getHostActivity(), "APP_COLOR_THEME", colorCodeD);
            int colorCode = Color.parseColor(colorCodeD);
            progressBar1.getIndeterminateDrawable().setColorFilter(colorCode, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar2.getIndeterminateDrawable().setColorFilter(colorCode, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar3.getIndeterminateDrawable().setColorFilter(colorCode, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar4.getIndeterminateDrawable().setColorFilter(colorCode, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar5.getIndeterminateDrawable().setColorFilter(colorCode, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar6.getIndeterminateDrawable().setColorFilter(colorCode, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar7.getIndeterminateDrawable().setColorFilter(colorCode, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar8.getIndeterminateDrawable().setColorFilter(colorCode, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar9.getIndeterminateDrawable().setColorFilter(colorCode, android.graphics.PorterDuff.Mode.MULTIPLY);
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    public void setProgress5Visible(boolean isShow) {
        if (isShow) {
            progressBar5.setVisibility(View.VISIBLE);
        } else {
            progressBar5.setVisibility(View.GONE);
        }
    }

    /**
     * Drops every slot's image on destroy through three different calls, each pass in its own try
     * block, so an exception in one pass still lets the next pass run. A view that was never found
     * throws inside its pass, which is logged and ends that pass.
     */
    public void clearImages() {

        try {
            imageView1.setImageBitmap(null);
            imageView2.setImageBitmap(null);
            imageView3.setImageBitmap(null);
            imageView4.setImageBitmap(null);
            imageView5.setImageBitmap(null);
            imageView6.setImageBitmap(null);
            imageView7.setImageBitmap(null);
            imageView8.setImageBitmap(null);
            imageView9.setImageBitmap(null);
        } catch (Exception ex) {
            Logger.log(ex);
        }
        try {
            imageView1.setImageResource(0);
            imageView2.setImageResource(0);
            imageView3.setImageResource(0);
            imageView4.setImageResource(0);
            imageView5.setImageResource(0);
            imageView6.setImageResource(0);
            imageView7.setImageResource(0);
            imageView8.setImageResource(0);
            imageView9.setImageResource(0);
        } catch (Exception ex) {
            Logger.log(ex);
        }
        try {
            imageView1.setImageDrawable(null);
            imageView2.setImageDrawable(null);
            imageView3.setImageDrawable(null);
            imageView4.setImageDrawable(null);
            imageView5.setImageDrawable(null);
            imageView6.setImageDrawable(null);
            imageView7.setImageDrawable(null);
            imageView8.setImageDrawable(null);
            imageView9.setImageDrawable(null);
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    public void setProgress6Visible(boolean isShow) {
        if (isShow) {
            progressBar6.setVisibility(View.VISIBLE);
        } else {
            progressBar6.setVisibility(View.GONE);
        }
    }

    public void setProgress7Visible(boolean isShow) {
        if (isShow) {
            progressBar7.setVisibility(View.VISIBLE);
        } else {
            progressBar7.setVisibility(View.GONE);
        }
    }

    public void setProgress8Visible(boolean isShow) {
        if (isShow) {
            progressBar8.setVisibility(View.VISIBLE);
        } else {
            progressBar8.setVisibility(View.GONE);
        }
    }

    public void setProgress9Visible(boolean isShow) {
        if (isShow) {
            progressBar9.setVisibility(View.VISIBLE);
        } else {
            progressBar9.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base activity's progress view is switched off for every result, not only the
        // viewer's.
        toggleProgressView(false);
        // 555 is the request code openFrame uses when starting the viewer.
        if (requestCode == 555) {
            try {
                // Any result code, including a cancel, triggers a reload. Page action 2 makes
                // changePage step back a page if the reloaded list no longer reaches the current
                // one.
                reloadData(2);
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews looks up views, and imageLoader before the
        // posted first load draws thumbnails.
        setContentView(R.layout.activity_gallary);
        initImageLoader();
        initViews();
        // The banner and the interstitial are set up only when AppUtils reports a network; the
        // gallery itself works either way.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            initAdView(R.id.adLayout);

            maybeShowInterstitial();
        }
    }


    @Override
    public void onDestroy() {
        // Ads are hidden first. Then resetViews cancels pending image loads and clearImages drops
        // the drawables, all before super.onDestroy.
        hideAdView(true);
        resetViews();
        clearImages();
        super.onDestroy();
    }

}
