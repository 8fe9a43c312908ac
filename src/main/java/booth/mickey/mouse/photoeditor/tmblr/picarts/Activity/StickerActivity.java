/*
 * Shows a paged grid of emoji stickers read from the app's asset folders, twelve per page, across
 * five categories, and opens the tapped sticker in the StikerEdit screen. A category change goes
 * through one of the select methods: it sets one category flag and calls reloadCategory, which
 * resets paging and calls changePage. changePage fills stickerNames from cached folder listings,
 * listing all five folders in a background task the first time, then calls showPage to bind each
 * slot to an image load. The page buttons move within a category and, past either end, roll into
 * the neighbouring category, landing on its last page when going back. The selected flag,
 * currentPage, itemCount, stickerNames and emojiFolder are the state shared across these paths.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.utils.UriUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Extends AdBaseActivity, which supplies the ad and progress helpers called here:
 * showInterstitialAd, showRotatingAd, initAdView, hideAdView, toggleProgressView and
 * getHostActivity.
 */
public class StickerActivity extends AdBaseActivity {

    /**
     * Shared loader, set in onCreate before initViews, because the first page load already calls
     * cancelDisplayTask and displayImage on it.
     */
    ImageLoader imageLoader;
    /**
     * Log tag passed to Logger.log, taken from the runtime class's simple name.
     */
    private String logTag2;
    private AlertDialogManager stickerState;
    /**
     * The twelve grid slots; slot n shows stickerNames entry currentPage * 12 + (n - 1) and keeps
     * that name as its tag, which stickerClickListener reads to know what to open.
     */
    private ImageView stickerImage1, stickerImage2, stickerImage3, stickerImage4, stickerImage5, stickerImage6,
            stickerImage7, stickerImage8, stickerImage9, stickerImage10, stickerImage11, stickerImage12;
    /**
     * Per-slot spinners, made visible when that slot's load starts and hidden again on completion,
     * cancel or failure.
     */
    private ProgressBar stickerProgress1, stickerProgress2, stickerProgress3, stickerProgress4, stickerProgress5, stickerProgress6,
            stickerProgress7, stickerProgress8, stickerProgress9, stickerProgress10, stickerProgress11, stickerProgress12;
    /**
     * Icons that are colour-filtered to show which category is selected and whether a page button
     * is dimmed.
     */
    private ImageView nextIcon, previousIcon, smileyIcon, symbolsIcon, objectsIcon, placesIcon, natureIcon;
    /**
     * Clickable containers; the shared listeners tell them apart by comparing the clicked view
     * against these fields.
     */
    private FrameLayout nextButton, previousButton, smileyTab, symbolsTab, objectsTab, placesTab, natureTab;
    /**
     * pageSize matches the twelve slots; currentPage is zero-based; itemCount is the number of
     * names in the selected category and is 0 until that category's list has been filled.
     */
    private int pageSize, currentPage, itemCount;
    /**
     * File names of the selected category only; emptied on every category switch and refilled from
     * the matching cached array.
     */
    private ArrayList<String> stickerNames;
    /**
     * Asset folder of the selected category, with a trailing slash once changePage has run; used
     * both for the image URI and for the sticker_path extra.
     */
    private String emojiFolder;
    /**
     * One of these is true after initViews; changePage, applyIconColors and both category-rolling
     * methods test them in a fixed order and act on the first true one.
     */
    private boolean smileySelected, placesSelected, objectsSelected, symbolsSelected, natureSelected;
    /**
     * Cached folder listings; an empty array means the folders have not been listed yet and makes
     * changePage start loadAssetLists.
     */
    private String smileyFiles[], symbolFiles[], placeFiles[], objectFiles[], natureFiles[];

    /**
     * Runs before onCreate, so it only sets plain fields; the starting emojiFolder has no trailing
     * slash, but changePage sets each category's folder before showPage or openSticker read it.
     */
    public StickerActivity() {
        logTag2 = getClass().getSimpleName();
        stickerState = new AlertDialogManager();
        pageSize = 12;
        currentPage = 0;
        itemCount = 0;
        stickerNames = new ArrayList<String>();
        emojiFolder = "emoji/smiley";
        smileySelected = false;
        placesSelected = false;
        objectsSelected = false;
        symbolsSelected = false;
        natureSelected = false;
        smileyFiles = new String[]{};
        symbolFiles = new String[]{};
        placeFiles = new String[]{};
        objectFiles = new String[]{};
        // Empty, not null, arrays are what changePage treats as "not listed yet".
        natureFiles = new String[]{};

    }

    /**
     * Finds all views and wires their listeners, then tints them and opens the places category on
     * page 0. tintButtonsAndProgressBars must follow the lookups because it uses the nav icons
     * and progress bars.
     */
    private void initViews() {
        smileyIcon = (ImageView) findViewById(R.id.img_smiley_emoji);
        smileyTab = (FrameLayout) findViewById(R.id.frm_smiley_emoji);
        // categoryClickListener identifies the tab by reference, so each tab field must be
        // assigned before it can be clicked.
        smileyTab.setOnClickListener(categoryClickListener);
        natureIcon = (ImageView) findViewById(R.id.img_nature_emoji);
        natureTab = (FrameLayout) findViewById(R.id.frm_nature_emoji);
        natureTab.setOnClickListener(categoryClickListener);
        objectsIcon = (ImageView) findViewById(R.id.img_objects_emoji);
        objectsTab = (FrameLayout) findViewById(R.id.frm_objects_emoji);
        objectsTab.setOnClickListener(categoryClickListener);
        placesIcon = (ImageView) findViewById(R.id.img_places_emoji);
        placesTab = (FrameLayout) findViewById(R.id.frm_places_emoji);
        placesTab.setOnClickListener(categoryClickListener);
        symbolsIcon = (ImageView) findViewById(R.id.img_symbols_emoji);
        symbolsTab = (FrameLayout) findViewById(R.id.frm_symbols_emoji);
        symbolsTab.setOnClickListener(categoryClickListener);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        // Next and previous share pageNavListener, which checks which of the two containers was
        // clicked.
        nextButton.setOnClickListener(pageNavListener);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageNavListener);
        // All twelve slots share stickerClickListener; the sticker to open comes from the tapped
        // slot's tag, not from its position.
        stickerImage1 = (ImageView) findViewById(R.id.image01);
        stickerImage1.setOnClickListener(stickerClickListener);
        stickerImage2 = (ImageView) findViewById(R.id.image02);
        stickerImage2.setOnClickListener(stickerClickListener);
        stickerImage3 = (ImageView) findViewById(R.id.image03);
        stickerImage3.setOnClickListener(stickerClickListener);
        stickerImage4 = (ImageView) findViewById(R.id.image04);
        stickerImage4.setOnClickListener(stickerClickListener);
        stickerImage5 = (ImageView) findViewById(R.id.image05);
        stickerImage5.setOnClickListener(stickerClickListener);
        stickerImage6 = (ImageView) findViewById(R.id.image06);
        stickerImage6.setOnClickListener(stickerClickListener);
        stickerImage7 = (ImageView) findViewById(R.id.image07);
        stickerImage7.setOnClickListener(stickerClickListener);
        stickerImage8 = (ImageView) findViewById(R.id.image08);
        stickerImage8.setOnClickListener(stickerClickListener);
        stickerImage9 = (ImageView) findViewById(R.id.image09);
        stickerImage9.setOnClickListener(stickerClickListener);
        stickerImage10 = (ImageView) findViewById(R.id.image10);
        stickerImage10.setOnClickListener(stickerClickListener);
        stickerImage11 = (ImageView) findViewById(R.id.image11);
        stickerImage11.setOnClickListener(stickerClickListener);
        stickerImage12 = (ImageView) findViewById(R.id.image12);
        stickerImage12.setOnClickListener(stickerClickListener);
        // Spinners start GONE and become visible only through a load's onLoadingStarted callback.
        stickerProgress1 = (ProgressBar) findViewById(R.id.progressBar01);
        stickerProgress1.setVisibility(ProgressBar.GONE);
        stickerProgress2 = (ProgressBar) findViewById(R.id.progressBar02);
        stickerProgress2.setVisibility(ProgressBar.GONE);
        stickerProgress3 = (ProgressBar) findViewById(R.id.progressBar03);
        stickerProgress3.setVisibility(ProgressBar.GONE);
        stickerProgress4 = (ProgressBar) findViewById(R.id.progressBar04);
        stickerProgress4.setVisibility(ProgressBar.GONE);
        stickerProgress5 = (ProgressBar) findViewById(R.id.progressBar05);
        stickerProgress5.setVisibility(ProgressBar.GONE);
        stickerProgress6 = (ProgressBar) findViewById(R.id.progressBar06);
        stickerProgress6.setVisibility(ProgressBar.GONE);
        stickerProgress7 = (ProgressBar) findViewById(R.id.progressBar07);
        stickerProgress7.setVisibility(ProgressBar.GONE);
        stickerProgress8 = (ProgressBar) findViewById(R.id.progressBar08);
        stickerProgress8.setVisibility(ProgressBar.GONE);
        stickerProgress9 = (ProgressBar) findViewById(R.id.progressBar09);
        stickerProgress9.setVisibility(ProgressBar.GONE);
        stickerProgress10 = (ProgressBar) findViewById(R.id.progressBar10);
        stickerProgress10.setVisibility(ProgressBar.GONE);
        stickerProgress11 = (ProgressBar) findViewById(R.id.progressBar11);
        stickerProgress11.setVisibility(ProgressBar.GONE);
        stickerProgress12 = (ProgressBar) findViewById(R.id.progressBar12);
        stickerProgress12.setVisibility(ProgressBar.GONE);
        // Must follow the lookups above, since it dereferences the nav icons and all twelve
        // spinners.
        tintButtonsAndProgressBars();
        // Same five values that selectPlaces would set, followed by the same reloadCategory(-2)
        // call.
        smileySelected = false;
        placesSelected = true;
        objectsSelected = false;
        symbolsSelected = false;
        natureSelected = false;
        // -2 leaves currentPage at the 0 that reloadCategory has just set, so the grid opens on
        // page 0 of places.
        reloadCategory(-2);
    }

    /**
     * The last page index is (itemCount - 1) / pageSize, for example 29 / 12 = 2 for 30 stickers
     * and 23 / 12 = 1 for 24. On the last or first
     * page the matching icon stays full white, because that button then moves to the neighbouring
     * category.
     */
    private void updateNavButtons() {
        // Java integer division truncates, so with 1 to 12 stickers page 0 is both first and last
        // and both icons are set white.
        if (currentPage == ((itemCount - 1) / pageSize))
            enableNextButton();
        if (currentPage == 0)
            enablePreviousButton();
    }

    /**
     * Multiplying by this grey darkens the next icon; only nextCategory calls it, and only when no
     * category flag is set.
     */
    private void dimNextButton() {
        int buttonColor = Color.parseColor("#4D4D4D");
        nextIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Multiplying by white keeps every pixel's own colour, so this restores the icon after a dim.
     */
    private void enableNextButton() {
        int buttonColor = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Only previousCategory calls this, in its branch for no category flag set.
     */
    private void dimPreviousButton() {
        int buttonColor = Color.parseColor("#4D4D4D");
        previousIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousButton() {
        int buttonColor = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Resets all twelve slots before a page is drawn: each gets the transparent drawable and loses
     * its tag, so tapping it logs instead of opening a stale sticker. Its pending load is
     * cancelled, so a late callback from the previous page cannot paint over the new one. Slots
     * that showPage leaves unfilled keep this cleared state.
     */
    private void clearStickerImages() {
        try {
            if (stickerImage1 != null) {
                stickerImage1.invalidate();
                stickerImage1.setImageBitmap(null);
                stickerImage1.setImageResource(R.drawable.transperent_full);
                stickerImage1.setTag(null);
                // If imageLoader is null this throws, the catch below logs it, and the remaining
                // slots are left as they were.
                imageLoader.cancelDisplayTask(stickerImage1);
            }
            if (stickerImage2 != null) {
                stickerImage2.invalidate();
                stickerImage2.setImageBitmap(null);
                stickerImage2.setImageResource(R.drawable.transperent_full);
                stickerImage2.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage2);
            }
            if (stickerImage3 != null) {
                stickerImage3.invalidate();
                stickerImage3.setImageBitmap(null);
                stickerImage3.setImageResource(R.drawable.transperent_full);
                stickerImage3.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage3);
            }
            if (stickerImage4 != null) {
                stickerImage4.invalidate();
                stickerImage4.setImageBitmap(null);
                stickerImage4.setImageResource(R.drawable.transperent_full);
                stickerImage4.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage4);
            }
            if (stickerImage5 != null) {
                stickerImage5.invalidate();
                stickerImage5.setImageBitmap(null);
                stickerImage5.setImageResource(R.drawable.transperent_full);
                stickerImage5.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage5);
            }
            if (stickerImage6 != null) {
                stickerImage6.invalidate();
                stickerImage6.setImageBitmap(null);
                stickerImage6.setImageResource(R.drawable.transperent_full);
                stickerImage6.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage6);
            }
            if (stickerImage7 != null) {
                stickerImage7.invalidate();
                stickerImage7.setImageBitmap(null);
                stickerImage7.setImageResource(R.drawable.transperent_full);
                stickerImage7.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage7);
            }
            if (stickerImage8 != null) {
                stickerImage8.invalidate();
                stickerImage8.setImageBitmap(null);
                stickerImage8.setImageResource(R.drawable.transperent_full);
                stickerImage8.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage8);
            }
            if (stickerImage9 != null) {
                stickerImage9.invalidate();
                stickerImage9.setImageBitmap(null);
                stickerImage9.setImageResource(R.drawable.transperent_full);
                stickerImage9.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage9);
            }
            if (stickerImage10 != null) {
                stickerImage10.invalidate();
                stickerImage10.setImageBitmap(null);
                stickerImage10.setImageResource(R.drawable.transperent_full);
                stickerImage10.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage10);
            }
            if (stickerImage11 != null) {
                stickerImage11.invalidate();
                stickerImage11.setImageBitmap(null);
                stickerImage11.setImageResource(R.drawable.transperent_full);
                stickerImage11.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage11);
            }
            if (stickerImage12 != null) {
                stickerImage12.invalidate();
                stickerImage12.setImageBitmap(null);
                stickerImage12.setImageResource(R.drawable.transperent_full);
                stickerImage12.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage12);
            }
            // setStickerProgress1Visible and setStickerProgress2Visible only switch progress bars 1 and 2, so
            // here they hide those bars like the other ten.
            if (stickerProgress1 != null)
                setStickerProgress1Visible(false);
            // Progress bars are hidden even if a load was in flight; the cancelled load's own
            // callback would hide them too.
            if (stickerProgress2 != null)
                setStickerProgress2Visible(false);
            if (stickerProgress3 != null)
                setStickerProgress3Visible(false);
            if (stickerProgress4 != null)
                setStickerProgress4Visible(false);
            if (stickerProgress5 != null)
                setStickerProgress5Visible(false);
            if (stickerProgress6 != null)
                setStickerProgress6Visible(false);
            if (stickerProgress7 != null)
                setStickerProgress7Visible(false);
            if (stickerProgress8 != null)
                setStickerProgress8Visible(false);
            if (stickerProgress9 != null)
                setStickerProgress9Visible(false);
            if (stickerProgress10 != null)
                setStickerProgress10Visible(false);
            if (stickerProgress11 != null)
                setStickerProgress11Visible(false);
            if (stickerProgress12 != null)
                setStickerProgress12Visible(false);


        } catch (Exception e) {
            // Any exception ends the reset early; the method itself does not throw.
            Logger.printException(e);
        }
    }

    /**
     * Starts StikerEdit with sticker_path set to "/android_asset/" + emojiFolder + the tag, for
     * example emoji/places/ and tag T give /android_asset/emoji/places/T, relying on the trailing
     * slash changePage put on emojiFolder.
     */
    private void openSticker(String tagName) {
        try {
            Intent mediaIntent = new Intent(getApplicationContext(), StikerEdit.class);
            mediaIntent.putExtra("sticker_path",
                    "/android_asset/" + emojiFolder + tagName);
            startActivity(mediaIntent);
            // Finishing removes the grid from the back stack once the editor has been started.
            finish();
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * Makes smiley the only selected category and reloads; direction is -2 from a tab click or
     * nextCategory and -3 from previousCategory.
     */
    private void selectSmiley(int direction) {
        smileySelected = true;
        placesSelected = false;
        objectsSelected = false;
        symbolsSelected = false;
        natureSelected = false;
        reloadCategory(direction);
    }

    /**
     * Nature follows symbols when rolling forward and precedes smiley when rolling back.
     */
    private void selectNature(int direction) {
        smileySelected = false;
        placesSelected = false;
        objectsSelected = false;
        symbolsSelected = false;
        natureSelected = true;
        reloadCategory(direction);
    }

    /**
     * Objects follows places when rolling forward and is reached from symbols when rolling back.
     */
    private void selectObjects(int direction) {
        smileySelected = false;
        placesSelected = false;
        objectsSelected = true;
        symbolsSelected = false;
        natureSelected = false;
        reloadCategory(direction);
    }

    /**
     * Places is the category initViews opens, and follows smiley when rolling forward.
     */
    private void selectPlaces(int direction) {
        smileySelected = false;
        placesSelected = true;
        objectsSelected = false;
        symbolsSelected = false;
        natureSelected = false;
        reloadCategory(direction);
    }

    /**
     * Symbols sits between objects and nature in both rolling orders.
     */
    private void selectSymbols(int direction) {
        smileySelected = false;
        placesSelected = false;
        objectsSelected = false;
        symbolsSelected = true;
        natureSelected = false;
        reloadCategory(direction);
    }

    /**
     * Shared entry for every category change: forgets the old paging and names, whites both page
     * icons, highlights the new tab and asks changePage for a page. Because stickerNames is
     * emptied here, changePage always takes its refill branch next, which also sets emojiFolder
     * for the new category.
     */
    private void reloadCategory(int direction) {
        currentPage = 0;
        itemCount = 0;
        stickerNames.clear();
        enablePreviousButton();
        enableNextButton();
        // Reads the flags, so the select method must set them before this call.
        applyIconColors();
        // direction here is -2 or -3, neither of which moves currentPage inside changePage.
        changePage(direction);
    }

    /**
     * Lists the emoji asset folders in the background, then shows the requested page.
     */
    private void loadAssetLists(final int direction) {
        // doInBackground runs off the UI thread while onPreExecute and onPostExecute run on it, so
        // changePage is re-entered on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Lists all five folders in one pass, so afterwards later category switches
                    // find a non-empty array and skip this task; an IOException stops the pass and
                    // leaves any array not yet reached at its previous value.
                    smileyFiles = getAssets().list("emoji/smiley");
                    symbolFiles = getAssets().list("emoji/symbols");
                    placeFiles = getAssets().list("emoji/places");
                    objectFiles = getAssets().list("emoji/objects");
                    natureFiles = getAssets().list("emoji/nature");
                } catch (IOException e) {
                    Logger.printException(e);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Progress view is shown for the whole listing and hidden before changePage runs
                // again.
                toggleProgressView(true);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                toggleProgressView(false);
                // Re-runs changePage with the same direction now that the arrays are filled; the
                // directions that can reach this task are -2, -3 and 0, none of which steps
                // currentPage, so running changePage twice does not shift the page.
                changePage(direction);
            }
        }.execute();
    }

    /**
     * Binds the current page to the twelve slots: slot i, from 0 to 11, gets entry offset + i when
     * it exists. With 30 names on page 2 the offset is 24, slots 1 to 6 get entries 24 to 29 and
     * slots 7 to 12 stay cleared. Does nothing while the list is empty, as it is while the folder
     * listing is still loading.
     */
    private void showPage(int direction) {
        if (stickerNames.size() > 0) {
            // -3 comes from previousCategory and jumps to the last page. For example, 30 stickers
            // with pageSize 12 give last page 29 / 12 = 2, which holds stickers 24 to 29.
            if (direction == -3) {
                // Adjusted before updateNavButtons so the icons reflect the final page.
                currentPage = ((itemCount - 1) / pageSize);
                Logger.log(logTag2, "page number:" + currentPage);
            }
            // offset is never reassigned, which lets the anonymous listeners below capture it and
            // use it later in onLoadingFailed.
            int offset = currentPage * pageSize;
            updateNavButtons();
            // Each slot checks its own index, so a partial last page fills slots from the first
            // one and stops at the end of the list.
            if (stickerNames.size() > offset) {
                // The tag is set before the load starts, so the slot can be tapped while its image
                // is still loading or after it fails.
                stickerImage1.setTag(stickerNames.get(offset));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset)), stickerImage1, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // setStickerProgress1Visible only switches progress bar 1 here.
                        setStickerProgress1Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Spinner hides on every terminal callback: complete, cancelled or failed.
                        setStickerProgress1Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress1Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress1Visible(false);
                        // On failure the same URI is requested once more without a listener, so a
                        // second failure does not retry again and the spinner stays hidden.
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset)), stickerImage1);
                    }
                });
            }
            // With 25 names on page 2, offset 24, this test fails and slot 2 keeps its cleared
            // state.
            if (stickerNames.size() > offset + 1) {
                stickerImage2.setTag(stickerNames.get(offset + 1));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset + 1)), stickerImage2, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // setStickerProgress2Visible only switches progress bar 2 here.
                        setStickerProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setStickerProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress2Visible(false);
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset + 1)), stickerImage2);
                    }
                });
            }
            // Slot 3 follows the same pattern with entry offset + 2 and spinner 3.
            if (stickerNames.size() > offset + 2) {
                stickerImage3.setTag(stickerNames.get(offset + 2));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset + 2)), stickerImage3, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setStickerProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setStickerProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress3Visible(false);
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset + 2)), stickerImage3);
                    }
                });
            }
            // With 15 names on page 1, offset 12, entries 12 to 14 fill slots 1 to 3 and this is
            // the first test that fails.
            if (stickerNames.size() > offset + 3) {
                stickerImage4.setTag(stickerNames.get(offset + 3));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset + 3)), stickerImage4, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setStickerProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setStickerProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress4Visible(false);
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset + 3)), stickerImage4);
                    }
                });
            }
            // Slot 5 uses entry offset + 4; on page 0 that is index 4.
            if (stickerNames.size() > offset + 4) {
                stickerImage5.setTag(stickerNames.get(offset + 4));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset + 4)), stickerImage5, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setStickerProgress5Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setStickerProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress5Visible(false);
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset + 4)), stickerImage5);
                    }
                });
            }
            // Slot 6 closes the first half of the grid with entry offset + 5.
            if (stickerNames.size() > offset + 5) {
                stickerImage6.setTag(stickerNames.get(offset + 5));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset + 5)), stickerImage6, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setStickerProgress6Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setStickerProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress6Visible(false);
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset + 5)), stickerImage6);
                    }
                });
            }
            // Slot 7 uses entry offset + 6; with 30 names on page 2 this is entry 30, which does
            // not exist, so the slot stays empty.
            if (stickerNames.size() > offset + 6) {
                stickerImage7.setTag(stickerNames.get(offset + 6));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset + 6)), stickerImage7, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setStickerProgress7Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setStickerProgress7Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress7Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress7Visible(false);
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset + 6)), stickerImage7);
                    }
                });
            }
            // Slot 8 uses entry offset + 7 and spinner 8.
            if (stickerNames.size() > offset + 7) {
                stickerImage8.setTag(stickerNames.get(offset + 7));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset + 7)), stickerImage8, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setStickerProgress8Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setStickerProgress8Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress8Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress8Visible(false);
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset + 7)), stickerImage8);
                    }
                });
            }
            // Slot 9 uses entry offset + 8 and spinner 9.
            if (stickerNames.size() > offset + 8) {
                stickerImage9.setTag(stickerNames.get(offset + 8));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset + 8)), stickerImage9, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setStickerProgress9Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setStickerProgress9Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress9Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress9Visible(false);
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset + 8)), stickerImage9);
                    }
                });
            }
            // Slot 10 uses entry offset + 9 and spinner 10.
            if (stickerNames.size() > offset + 9) {
                stickerImage10.setTag(stickerNames.get(offset + 9));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset + 9)), stickerImage10, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setStickerProgress10Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setStickerProgress10Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress10Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress10Visible(false);
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset + 9)), stickerImage10);
                    }
                });
            }
            // Slot 11 uses entry offset + 10 and spinner 11.
            if (stickerNames.size() > offset + 10) {
                stickerImage11.setTag(stickerNames.get(offset + 10));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset + 10)), stickerImage11, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setStickerProgress11Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setStickerProgress11Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress11Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress11Visible(false);
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset + 10)), stickerImage11);
                    }
                });
            }
            // Slot 12 holds the last entry of a full page, offset + 11, which is index 11 on page
            // 0 and 23 on page 1.
            if (stickerNames.size() > offset + 11) {
                stickerImage12.setTag(stickerNames.get(offset + 11));
                imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                        stickerNames.get(offset + 11)), stickerImage12, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setStickerProgress12Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setStickerProgress12Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setStickerProgress12Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setStickerProgress12Visible(false);
                        // Single retry without a listener, as for the other slots.
                        imageLoader.displayImage(UriUtils.getAssetUri(getHostActivity(), emojiFolder,
                                stickerNames.get(offset + 11)), stickerImage12);
                    }
                });
            }
        }
    }

    /**
     * getInstance only returns the library's shared instance; the library requires init with a
     * configuration before displayImage, and this method does not configure it.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();

        } catch (Exception e) {
            Logger.printException(e);
        }

    }

    // UI handlers
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tagName = (String) v.getTag();
            if (tagName != null) {
                openSticker(tagName);
            } else {
                Logger.log(logTag2, "No photo");
            }
        }
    };
    /**
     * Each tab opens page 0 of its category, even when that tab is already selected, after the
     * interstitial call.
     */
    View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInterstitialAd();
            if (v == smileyTab) {
                selectSmiley(-2);
            } else if (v == natureTab) {
                selectNature(-2);
            } else if (v == objectsTab) {
                selectObjects(-2);
            } else if (v == placesTab) {
                selectPlaces(-2);
            } else if (v == symbolsTab) {
                selectSymbols(-2);
            }
        }
    };
    /**
     * Moves one page within the category, or past an end into the neighbouring category, then
     * calls both ad methods. With 30 names the last page is 29 / 12 = 2: next on page 1 calls
     * changePage(1) and lands on page 2, while next on page 2 calls nextCategory.
     */
    View.OnClickListener pageNavListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // itemCount is 0 while the selected category has not been filled; a tap then asks
            // changePage for page 0, which starts the listing again if the arrays are still empty.
            if (itemCount != 0) {
                // Logs itemCount / pageSize, for example 2 for 30 names, rather than currentPage.
                Logger.log(logTag2, "page number:" + (itemCount / pageSize));
                if (v == nextButton) {
                    // Same last-page formula as updateNavButtons, so the button rolls over exactly
                    // where the icon was left white.
                    if (currentPage == ((itemCount - 1) / pageSize)) {
                        enableNextButton();
                        nextCategory();
                        showInterstitialAd();
                        showRotatingAd();
                    } else {
                        enablePreviousButton();
                        enableNextButton();
                        changePage(1);
                        showInterstitialAd();
                        showRotatingAd();
                    }
                } else if (v == previousButton) {
                    // On page 0, previous rolls into the preceding category and shows its last
                    // page.
                    if (currentPage == 0) {
                        previousCategory();
                        showInterstitialAd();
                        showRotatingAd();
                    } else {
                        enableNextButton();
                        enablePreviousButton();
                        changePage(-1);
                        showInterstitialAd();
                        showRotatingAd();
                    }
                }
            } else {
                Logger.log(logTag2, "total page is " + itemCount);
                // 0 sets currentPage back to 0 rather than stepping it.
                changePage(0);
            }
        }
    };

    /**
     * @param direction 1 next page, -1 previous page, 0 first page,
     *                  -2 keep the current page, -3 last page of the category
     */
    public void changePage(int direction) {
        try {
            // Clearing first means every path, including the one that waits for the async listing,
            // starts from empty slots with no pending loads.
            clearStickerImages();
            if (direction == 1) // Next
                currentPage++;
            else if (direction == -1) // prev
                currentPage--;
            else if (direction == 0) // init
                currentPage = 0;
            // arraySize is the number of names a full current page needs, for example 24 on page
            // 1; a shorter list can still be drawn by the next branch when it is the whole
            // category.
            int arraySize = currentPage * pageSize + pageSize;
            if (stickerNames.size() >= arraySize) {
                showPage(direction);
            } else if (itemCount != 0 && itemCount == stickerNames.size()) {

                showPage(direction);
            } else {

                // Refill branch, reached right after reloadCategory emptied the list: an empty
                // cached array starts loadAssetLists, which calls back into this method, while a
                // filled one is appended to stickerNames.
                if (smileySelected) {
                    // The trailing slash matters because openSticker appends the tag directly
                    // after emojiFolder.
                    emojiFolder = "emoji/smiley/";
                    if (smileyFiles != null && smileyFiles.length == 0) {
                        loadAssetLists(direction);
                    } else {
                        // Appends in the order returned by the folder listing; slot positions
                        // follow that order.
                        Collections.addAll(stickerNames, smileyFiles);
                    }
                } else if (placesSelected) {
                    emojiFolder = "emoji/places/";
                    if (placeFiles != null && placeFiles.length == 0) {
                        loadAssetLists(direction);
                    } else {
                        Collections.addAll(stickerNames, placeFiles);
                    }
                } else if (objectsSelected) {
                    emojiFolder = "emoji/objects/";
                    if (objectFiles != null && objectFiles.length == 0) {
                        loadAssetLists(direction);
                    } else {
                        Collections.addAll(stickerNames, objectFiles);
                    }
                } else if (symbolsSelected) {
                    emojiFolder = "emoji/symbols/";
                    if (symbolFiles != null && symbolFiles.length == 0) {
                        loadAssetLists(direction);
                    } else {
                        Collections.addAll(stickerNames, symbolFiles);
                    }
                } else if (natureSelected) {
                    emojiFolder = "emoji/nature/";
                    if (natureFiles != null && natureFiles.length == 0) {
                        loadAssetLists(direction);
                    } else {
                        Collections.addAll(stickerNames, natureFiles);
                    }
                }
                // While the async listing runs nothing has been added, so itemCount stays 0 and no
                // page is drawn until onPostExecute re-enters.
                itemCount = stickerNames.size();
                // itemCount was just set from the list size, so only itemCount != 0 decides
                // whether the page is drawn.
                if (itemCount != 0 && itemCount == stickerNames.size()) {
                    showPage(direction);
                }
            }

        } catch (Exception e) {
            // Exceptions from any branch, including showPage and the refill, are logged here and
            // not rethrown.
            Logger.printException(e);
        }
    }

    /**
     * GONE rather than INVISIBLE also removes the spinner from layout; like the other setters it
     * dereferences the bar without a null check, so initViews must have run.
     */
    public void setStickerProgress1Visible(boolean firstload) {
        if (firstload) {
            stickerProgress1.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress1.setVisibility(ProgressBar.GONE);
        }
    }

    public void setStickerProgress2Visible(boolean status) {
        if (status) {
            stickerProgress2.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress2.setVisibility(ProgressBar.GONE);
        }
    }

    public void setStickerProgress3Visible(boolean status) {
        if (status) {
            stickerProgress3.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress3.setVisibility(ProgressBar.GONE);
        }
    }

    public void setStickerProgress4Visible(boolean status) {
        if (status) {
            stickerProgress4.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress4.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Whitens both page icons and tints all twelve spinners with the theme colour from the
     * APP_COLOR_THEME preference, defaulting to #424242; a stored value Color.parseColor cannot
     * read throws IllegalArgumentException, which the catch logs, leaving the spinners untinted.
     */
    public void tintButtonsAndProgressBars() {
        try {
            int buttonColor = Color.parseColor("#FFFFFF");
            nextIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            buttonColor = Color.parseColor(AppUtils.getStringPreference(getHostActivity(),
                    "APP_COLOR_THEME", "#424242"));
            stickerProgress1.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            stickerProgress2.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            stickerProgress3.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            stickerProgress4.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            stickerProgress5.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            stickerProgress6.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            stickerProgress7.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            stickerProgress8.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            stickerProgress9.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            stickerProgress10.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            stickerProgress11.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
            stickerProgress12.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    public void setStickerProgress5Visible(boolean status) {
        if (status) {
            stickerProgress5.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress5.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Whitening all five icons first clears the previous highlight; then only the first true flag,
     * in the order smiley, places, objects, symbols, nature, gets the theme colour.
     */
    public void applyIconColors() {
        int buttonColor = Color.parseColor("#FFFFFF");
        smileyIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        symbolsIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        objectsIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        placesIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        natureIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        // There is no catch in this method, so a parse failure of the stored colour reaches the
        // caller.
        buttonColor = Color.parseColor(AppUtils.getStringPreference(getHostActivity(),
                "APP_COLOR_THEME", "#424242"));
        if (smileySelected) {
            smileyIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        } else if (placesSelected) {
            placesIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        } else if (objectsSelected) {
            objectsIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        } else if (symbolsSelected) {
            symbolsIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        } else if (natureSelected) {
            natureIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setStickerProgress6Visible(boolean status) {
        if (status) {
            stickerProgress6.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress6.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Past the last page, switches to the next category:
     * places, objects, symbols, nature, smiley, then places again.
     */
    public void nextCategory() {
        // Forward order is places, objects, symbols, nature, smiley, then back to places.
        if (placesSelected) {
            Logger.log(logTag2, "places_emojis_loaded:");
            // -2 opens the following category on page 0.
            selectObjects(-2);
        } else if (objectsSelected) {
            Logger.log(logTag2, "objects_emojis_loaded:");
            selectSymbols(-2);
        } else if (symbolsSelected) {
            Logger.log(logTag2, "symbols_emojis_loaded:");
            selectNature(-2);
        } else if (natureSelected) {
            Logger.log(logTag2, "nature_emojis_loaded:");
            selectSmiley(-2);
        } else if (smileySelected) {
            Logger.log(logTag2, "smiley_emojis_loaded:");
            selectPlaces(-2);
        } else {
            // Reached only when no category flag is set; the next icon is dimmed and nothing is
            // loaded.
            dimNextButton();
        }
    }

    public void setStickerProgress7Visible(boolean status) {
        if (status) {
            stickerProgress7.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress7.setVisibility(ProgressBar.GONE);
        }
    }

    public void setStickerProgress8Visible(boolean status) {
        if (status) {
            stickerProgress8.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress8.setVisibility(ProgressBar.GONE);
        }
    }

    public void setStickerProgress9Visible(boolean status) {
        if (status) {
            stickerProgress9.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress9.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Hides the progress view on return from any started activity; request and result codes are
     * not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleProgressView(false);
    }

    /**
     * initImageLoader must run before initViews, because initViews ends in reloadCategory and
     * changePage, which use imageLoader for the first page; ads are set up only when a network is
     * available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before initViews, since every findViewById there depends on it.
        setContentView(R.layout.activity_sticker);
        initImageLoader();
        initViews();
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * Ads are hidden first, then pending loads are cancelled and the slots cleared, then
     * releaseImages drops every drawable, all before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        hideAdView(true);
        clearStickerImages();
        releaseImages();
        super.onDestroy();
    }

    public void setStickerProgress10Visible(boolean status) {
        if (status) {
            stickerProgress10.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress10.setVisibility(ProgressBar.GONE);
        }
    }

    public void setStickerProgress11Visible(boolean status) {
        if (status) {
            stickerProgress11.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress11.setVisibility(ProgressBar.GONE);
        }
    }

    public void setStickerProgress12Visible(boolean status) {
        if (status) {
            stickerProgress12.setVisibility(ProgressBar.VISIBLE);
        } else {
            stickerProgress12.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Before the first page, switches to the previous category and shows its last page.
     */
    public void previousCategory() {

        // Backward order is places, smiley, nature, symbols, objects, then back to places.
        if (placesSelected) {
            Logger.log(logTag2, "places_emojis_loaded:");
            // -3 makes showPage jump to the last page once the names are in; for example 30 smiley
            // names open on page 2.
            selectSmiley(-3);
        } else if (objectsSelected) {
            Logger.log(logTag2, "objects_emojis_loaded:");
            selectPlaces(-3);
        } else if (symbolsSelected) {
            Logger.log(logTag2, "symbols_emojis_loaded:");
            selectObjects(-3);
        } else if (natureSelected) {
            Logger.log(logTag2, "nature_emojis_loaded:");
            selectSymbols(-3);
        } else if (smileySelected) {
            Logger.log(logTag2, "smiley_emojis_loaded:");
            selectNature(-3);
        } else {
            // Reached only when no category flag is set; the previous icon is dimmed and nothing
            // is loaded.
            dimPreviousButton();
        }

    }

    /**
     * Drops the slot images in three passes, bitmap, resource id 0, then drawable, each in its own
     * try so a throw in one pass still lets the next pass run.
     */
    public void releaseImages() {
        try {
            stickerImage1.setImageBitmap(null);
            stickerImage2.setImageBitmap(null);
            stickerImage3.setImageBitmap(null);
            stickerImage4.setImageBitmap(null);
            stickerImage5.setImageBitmap(null);
            stickerImage6.setImageBitmap(null);
            stickerImage7.setImageBitmap(null);
            stickerImage8.setImageBitmap(null);
            stickerImage9.setImageBitmap(null);
            stickerImage10.setImageBitmap(null);
            stickerImage11.setImageBitmap(null);
            stickerImage12.setImageBitmap(null);
        } catch (Exception e) {
            Logger.printException(e);
        }
        try {
            // A throw here, such as from a null slot, skips the rest of this pass only.
            stickerImage1.setImageResource(0);
            stickerImage2.setImageResource(0);
            stickerImage3.setImageResource(0);
            stickerImage4.setImageResource(0);
            stickerImage5.setImageResource(0);
            stickerImage6.setImageResource(0);
            stickerImage7.setImageResource(0);
            stickerImage8.setImageResource(0);
            stickerImage9.setImageResource(0);
            stickerImage10.setImageResource(0);
            stickerImage11.setImageResource(0);
            stickerImage12.setImageResource(0);
        } catch (Exception e1) {
            Logger.printException(e1);
        }
        try {
            // The final pass sets every slot's drawable to null, whatever the earlier passes left.
            stickerImage1.setImageDrawable(null);
            stickerImage2.setImageDrawable(null);
            stickerImage3.setImageDrawable(null);
            stickerImage4.setImageDrawable(null);
            stickerImage5.setImageDrawable(null);
            stickerImage6.setImageDrawable(null);
            stickerImage7.setImageDrawable(null);
            stickerImage8.setImageDrawable(null);
            stickerImage9.setImageDrawable(null);
            stickerImage10.setImageDrawable(null);
            stickerImage11.setImageDrawable(null);
            stickerImage12.setImageDrawable(null);
        } catch (Exception e1) {
            Logger.printException(e1);
        }
    }
}
