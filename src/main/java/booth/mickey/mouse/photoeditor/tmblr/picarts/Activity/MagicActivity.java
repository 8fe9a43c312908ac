/*
 * Runs a one-image editor screen. A background photo, full-size sticker views, a brush overlay,
 * lookup-table effects and live colour adjustments are stacked inside mainFrame, which is rendered
 * to a bitmap when saving. The starting path comes in the "image_uri" extra and is loaded through
 * the image loader. The crop, picker, text and sticker screens are started for a result, and their
 * output returns through onActivityResult or the "ACTION_DASH" broadcast. originalBitmap is the
 * base every effect starts from, while an adjustment stays a colour filter on the ImageView until
 * SaveEffect copies it into the shown bitmap. Which adjustment is active is recorded only by which
 * indicator view is visible, and hasUnsavedChanges decides whether leaving first asks to save.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.Brusheffect.BrushPresetManager;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Constants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import booth.mickey.mouse.photoeditor.tmblr.picarts.adapters.BrushAdapter;
import booth.mickey.mouse.photoeditor.tmblr.picarts.adapters.EffectAdapter;
import booth.mickey.mouse.photoeditor.tmblr.picarts.model.ToolItem;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.sticker.StickerView;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.multitouch.MultiTouchListener;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.multitouch.TouchCallback;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.filter.HueFilter;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.dto.AppDataDTO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Calls such as getHostActivity, toggleProgressView, hasStoragePermission, hideAdView and
 * startActivityWithInterstitial are not declared here and are inherited through AdBaseActivity.
 */
public class MagicActivity extends AdBaseActivity {
    /**
     * Created in registerUpdateReceiver and still null if that step threw, which is why
     * unregisterUpdateReceiver checks it before unregistering.
     */
    private UpdateDataReceiver updateReceiver;
    /**
     * Evaluated per instance from the runtime class, so log lines carry the simple class name.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * The save/discard dialog built in showDiscardDialog.
     */
    private AlertDialog discardDialog;

    /**
     * Set in initImageLoader, which onCreate calls before initViews, because initViews ends with
     * loadImage and that method reads both caches of this loader.
     */
    ImageLoader imageLoader;
    /**
     * Path of the file now on screen. It starts as the "image_uri" extra and is replaced by a
     * successful pick (292) or crop (393). startCropSelected reads it, and the sticker-remove
     * branch reloads it when originalBitmap is null.
     */
    private String imagePath;
    RelativeLayout mainFrame, canvasLayout;
    ImageView backgroundImage, magicBrushButton;
    LinearLayout bottomMenu, brightnessLayout, contrastLayout, saturationLayout, exposureLayout, hueLayout, tempLayout, adjustSeekBarLayout, colorBottomView;
    SeekBar adjustSeekBar;
    ColorSeekBar tempSeekBar;
    View brightnessIndicator, contrastIndicator, saturationIndicator, exposureIndicator, hueIndicator, tempIndicator;
    ImageView cropButton, addPhotoButton, emojiButton, textButton, emojiRemoveButton,
            effectButton, saveButton, adjustButton, lockButton, brightnessButton, contrastButton, saturationButton, exposureButton, hueButton, tempButton, cancelButton, saveEffectButton, backButton;
    HorizontalScrollView adjustScrollView;
    private LinearLayout effectsContainer;
    RecyclerView effectsRecycler;
    private ArrayList<ToolItem> filters;
    /**
     * originalBitmap is the last image passed to setBackgroundBitmap and is the input of every
     * effect. currentBitmap is the last effect output, or originalBitmap itself after a new load
     * or when effect 0 is chosen.
     */
    private Bitmap originalBitmap, currentBitmap;
    private AlertDialogManager dialogHelper = new AlertDialogManager();
    /**
     * Null until the first sticker is added. After that it points at the one sticker whose edit
     * frame may be on, and clearActiveSticker turns that frame off before most clicks.
     */
    private StickerView activeSticker;
    /**
     * Mirrors the sticker views inside canvasLayout. A sticker's own delete removes it from both,
     * and the remove-all button clears both together.
     */
    private ArrayList<View> stickerViews;
    /**
     * hasUnsavedChanges becomes true on any load, sticker, effect or unlocked-image touch, and
     * false only after a successful save. touchLocked starts true, so the background image ignores
     * drags until the lock button is pressed.
     */
    boolean hasUnsavedChanges, touchLocked = true;
    /**
     * Passed with saveFormat to AppUtils.savePicture. 100 is the top of the usual 0 to 100 quality
     * scale.
     */
    private int saveQuality = 100;
    /**
     * The file-name suffix is whole seconds since the epoch, taken once when the activity object
     * is built, so every save from one instance passes the same name to savePicture.
     */
    private String saveFormat = "png", saveFileName = "Micky Mouse Photo Editor_" + System.currentTimeMillis() / 1000;
    /**
     * The drawing layer above the image. Its brushLocked flag is cleared when a brush is picked
     * and set again by the Done button.
     */
    private OverlayBrushView brushOverlay;
    private BrushPresetManager brushManager;
    private LinearLayout brushEffectsContainer, adjustMenu, brushMenu, brushDeleteLayout, brushUndoLayout, brushDoneLayout;
    private RecyclerView brushEffectsRecycler;
    /**
     * Result of the last image pick. It is reset to null at the start of every successful 292
     * result before the new path is resolved.
     */
    File selectedFile;


    /**
     * Only takes the loader's shared instance; the try block means a failure is logged and
     * imageLoader stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Binds every view and connects the buttons to the shared clickListener. It also sets up the
     * two horizontal lists and ends by loading imagePath scaled to the screen width, so
     * imageLoader and imagePath must be ready before it runs.
     */
    private void initViews() {
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasView);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);

        cropButton = (ImageView) findViewById(R.id.img_crop);
        cropButton.setOnClickListener(clickListener);
        addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoButton.setOnClickListener(clickListener);
        emojiButton = (ImageView) findViewById(R.id.img_emoji);
        emojiButton.setOnClickListener(clickListener);
        textButton = (ImageView) findViewById(R.id.img_textplus);
        textButton.setOnClickListener(clickListener);
        effectButton = (ImageView) findViewById(R.id.img_effect);
        effectButton.setOnClickListener(clickListener);
        emojiRemoveButton = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveButton.setOnClickListener(clickListener);
        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(clickListener);
        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(clickListener);
        adjustButton = (ImageView) findViewById(R.id.img_adj);
        adjustButton.setOnClickListener(clickListener);
        magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushButton.setOnClickListener(clickListener);

        adjustScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        brightnessButton = (ImageView) findViewById(R.id.img_brightness);
        contrastButton = (ImageView) findViewById(R.id.img_contrast);
        saturationButton = (ImageView) findViewById(R.id.img_saturation);
        exposureButton = (ImageView) findViewById(R.id.img_exposure);
        hueButton = (ImageView) findViewById(R.id.img_hue);
        tempButton = (ImageView) findViewById(R.id.img_temp);
        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(clickListener);
        saveEffectButton = (ImageView) findViewById(R.id.img_saveEffect);
        saveEffectButton.setOnClickListener(clickListener);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(clickListener);

        // Both bars have one listener each, and each listener branches on the visible indicator
        // rather than on which bar fired.
        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);
        adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);
        tempSeekBar.setOnColorChangeListener(colorChangeListener);


        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);

        brightnessLayout.setOnClickListener(clickListener);
        contrastLayout.setOnClickListener(clickListener);
        saturationLayout.setOnClickListener(clickListener);
        exposureLayout.setOnClickListener(clickListener);
        hueLayout.setOnClickListener(clickListener);
        tempLayout.setOnClickListener(clickListener);

        //Adjust Effects Indicator
        brightnessIndicator = findViewById(R.id.indicator_brightness);
        contrastIndicator = findViewById(R.id.indicator_contrast);
        saturationIndicator = findViewById(R.id.indicator_saturation);
        exposureIndicator = findViewById(R.id.indicator_exposure);
        hueIndicator = findViewById(R.id.indicator_hue);
        tempIndicator = findViewById(R.id.indicator_temp);
        adjustSeekBarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        colorBottomView = (LinearLayout) findViewById(R.id.bottom_view_color);
        adjustMenu = (LinearLayout) findViewById(R.id.ll_adj);
        brushMenu = (LinearLayout) findViewById(R.id.ll_bursh);


        // The manager is asked for a brush by list position in the brush list's click handler, so
        // its order must match the thumbnail order built in loadBrushThumbs.
        brushManager = BrushPresetManager.getInstance(getHostActivity());
        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);

        brushDeleteLayout = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteLayout.setOnClickListener(clickListener);

        brushUndoLayout = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoLayout.setOnClickListener(clickListener);

        brushDoneLayout = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneLayout.setOnClickListener(clickListener);

        //region ------------- Brush Effects ---------------
        brushEffectsContainer = (LinearLayout) findViewById(R.id.brush_effects_hor);
        // The brush list scrolls horizontally and gets its adapter only after loadBrushThumbs
        // finishes.
        brushEffectsRecycler = (RecyclerView) findViewById(R.id.brush_effects_layout);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsRecycler.setLayoutManager(mLayoutManager);
        brushEffectsRecycler.setItemAnimator(new DefaultItemAnimator());
        //endregion
        //region------------filters------------
        effectsContainer = (LinearLayout) findViewById(R.id.effects_hor);
        adjustMenu = (LinearLayout) findViewById(R.id.ll_adj);
        // Effect thumbnails scroll horizontally as well; their adapter is attached in
        // loadFilterThumbs, on the first press of the effect button.
        effectsRecycler = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager effectLayoutManager = new LinearLayoutManager(this);
        effectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsRecycler.setLayoutManager(effectLayoutManager);
        effectsRecycler.setItemAnimator(new DefaultItemAnimator());
        //endregion
        //load initial background image
        loadImage(imagePath, true);
    }

    /**
     * Builds the brush thumbnail list in the background, then attaches the adapter and click
     * handler on the UI thread. The progress view stays shown from onPreExecute until
     * onPostExecute.
     */
    private void loadBrushThumbs() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressView(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Clearing first keeps a repeated run from doubling the list; the
                    // brushesLoaded flag normally stops a second run anyway.
                    brushPaths.clear();


                    brushPaths.add("assets://brushthumb/b1.png");

                    brushPaths.add("assets://brushthumb/b2.png");

                    brushPaths.add("assets://brushthumb/b3.png");

                    brushPaths.add("assets://brushthumb/b4.png");

                    brushPaths.add("assets://brushthumb/b5.png");

                    brushPaths.add("assets://brushthumb/b6.png");

                    brushPaths.add("assets://brushthumb/b7.png");

                    brushPaths.add("assets://brushthumb/b8.png");

                    brushPaths.add("assets://brushthumb/b9.png");

                    brushPaths.add("assets://brushthumb/b10.png");

                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The adapter shares imageLoader with the rest of the screen to decode the asset
                // thumbnails.
                BrushAdapter brushAdapter = new BrushAdapter(MagicActivity.this, brushPaths, imageLoader);
                brushEffectsRecycler.setAdapter(brushAdapter);

                brushAdapter.setOnItemClickListener(new BrushAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // The brush change runs 500 ms after the tap on a new main-thread Handler,
                        // not during the click callback itself.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The brush comes from the preset manager by the tapped position,
                                // so tapping the third thumbnail selects getBrush(2).
                                brushOverlay.setBrush(brushManager.getBrush(position));

                                // Unlocking the overlay lets it accept strokes with the new brush
                                // until Done sets brushLocked back to true.
                                brushOverlay.brushLocked = false;
                            }
                        }, 500);

                    }
                });
                // Hides the progress view that onPreExecute showed, after the adapter and listener
                // are in place.
                toggleProgressView(false);
            }
        };
        task.execute();
    }

    /**
     * Opening the adjust menu always closes the brush and effect panels first, so only one bottom
     * panel is open. A second press hides the adjust menu with the fade in hideView.
     */
    private void toggleAdjustMenu() {
        brushMenu.setVisibility(View.GONE);
        hideView(effectsContainer);
        if (adjustMenu.getVisibility() == View.VISIBLE)
            hideView(adjustMenu);
        else
            showView(adjustMenu);
    }

    /**
     * Listens through LocalBroadcastManager, so only broadcasts sent inside this app process
     * arrive. The action is the package name plus ".UPDATE_ACTION".
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateDataReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // UpdateDataReceiver builds the same package-based action string again and ignores any
            // intent whose action differs.
            intentFilter.addAction(getHostActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onDestroy. A null receiver means registration never happened, so there is
     * nothing to remove.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses the dialog if it is showing, cancels it, then drops the reference, so
     * showDiscardDialog always starts with no dialog held. Failures are logged and swallowed.
     */
    private void dismissDialog() {
        try {
            if (discardDialog != null) {
                if (discardDialog.isShowing())
                    discardDialog.dismiss();

                discardDialog.cancel();
                discardDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Makes 21 unselected entries, filter_0 to filter_20. A list position is later passed straight
     * to ApplyFilterTask as the effect index, so entry 0 means the original image.
     */
    private void buildFilters() {
        filters.clear();
        String prefix = "filter_";
        for (int i = 0; i < 21; i++) {
            filters.add(new ToolItem(prefix + i, false));
        }
    }

    /**
     * Set as soon as the thumbnail task starts, not when it ends, so a second tap while it is
     * still loading does not start another task.
     */
    boolean effectsLoaded = false;

    /**
     * Builds the effect list in the background, then on the UI thread marks entry 0 as selected
     * and attaches the adapter and its click handler.
     */
    private void loadFilterThumbs() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressView(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    buildFilters();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The size check keeps an empty list, for example after buildFilters threw, from
                // failing here.
                if (filters.size() > 0) {
                    filters.get(0).selected = true;
                }
                final EffectAdapter effectAdapter = new EffectAdapter(MagicActivity.this, filters);
                effectsRecycler.setAdapter(effectAdapter);
                //set click listener
                effectAdapter.setOnItemClickListener(new EffectAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Clears every flag and then sets the tapped one, so exactly one entry is
                        // marked before the adapter redraws.
                        for (int i = 0; i < filters.size(); i++) {
                            filters.get(i).selected = false;
                        }
                        filters.get(position).selected = true;
                        effectAdapter.notifyDataSetChanged();
                        hasUnsavedChanges = true;
                        // Each tap starts a new task that works from originalBitmap, so effects
                        // never stack: choosing entry 3 and then entry 5 shows only entry 5's
                        // result.
                        new ApplyFilterTask(position).execute();
                    }
                });
                toggleProgressView(false);
            }
        };
        task.execute();
    }

    /**
     * One listener serves every button on the screen and dispatches by comparing the clicked view
     * with each field. The order of the branches has no effect because each view matches only one
     * branch.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both ad calls run on every click, before the permission check.
            showInterstitialAd();
            showRotatingAd();
            boolean isPermitted = true;
            // Without storage permission the click only requests it (code
            // Constants.PERMISSION_STORAGE) and returns, so no branch below runs, the lock toggle
            // included, until permission is granted.
            if (!hasStoragePermission()) {
                requestStoragePermission(Constants.PERMISSION_STORAGE);
                isPermitted = false;
            }
            if (!isPermitted)
                return;
            // Any sticker edit frame is turned off before every action, so it is not drawn into a
            // saved image and does not stay on while panels change.
            clearActiveSticker();

            // Cropping works on the image shown now (imagePath): the one passed in at start, the
            // last picked one or the last cropped one.
            if (view == cropButton) {
                // crop image

                adjustMenu.setVisibility(View.GONE);
                // Crop, emoji and text close the adjust and brush panels directly, without the
                // fade, before leaving the screen.
                brushMenu.setVisibility(View.GONE);
                try {
                    if (effectsContainer.getVisibility() == View.VISIBLE) {
                        hideView(effectsContainer);
                    }
                    // Crops the current imagePath; the file must exist or startCropSelected only
                    // shows a toast.
                    startCropSelected();

                } catch (Exception e) {
                    Logger.logException(e);
                }


            } else if (view == addPhotoButton) {
                //add photo
                try {
                    if (effectsContainer.getVisibility() == View.VISIBLE) {
                        hideView(effectsContainer);
                    }
                    // Opens the system picker; the result comes back to onActivityResult under
                    // request code 292.
                    pickImage();

                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == emojiButton) {
                //emoji
                adjustMenu.setVisibility(View.GONE);
                brushMenu.setVisibility(View.GONE);
                try {
                    if (effectsContainer.getVisibility() == View.VISIBLE) {
                        hideView(effectsContainer);
                    }
                    // Hides the ad view before starting the sticker screen. Request code 333 has
                    // no branch in onActivityResult, because the chosen sticker comes back through
                    // stickerReceiver.
                    hideAdView(false);
                    Intent intent = new Intent(getHostActivity(), StickerActivity.class);
                    if (AppUtils.isNetworkAvailable(getHostActivity())) {
                        // The online path uses startActivityWithInterstitial with the same request
                        // code, so both paths lead back to onActivityResult the same way.
                        startActivityWithInterstitial(getHostActivity(), intent, 333);
                    } else {
                        startActivityForResult(intent, 333);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == textButton) {
                //text
                adjustMenu.setVisibility(View.GONE);
                brushMenu.setVisibility(View.GONE);
                try {
                    if (effectsContainer.getVisibility() == View.VISIBLE) {
                        hideView(effectsContainer);
                    }
                    hideAdView(false);
                    // The text screen returns a saved file path under "text_path" for request code
                    // 444, which onActivityResult turns into a sticker.
                    Intent intent = new Intent(getHostActivity(), TextActivity.class);
                    if (AppUtils.isNetworkAvailable(getHostActivity())) {
                        startActivityWithInterstitial(getHostActivity(), intent, 444);
                    } else {
                        startActivityForResult(intent, 444);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == effectButton) {
                //effect
                adjustMenu.setVisibility(View.GONE);
                brushMenu.setVisibility(View.GONE);
                try {
                    // The effect list is built only on the first press; after that the button just
                    // shows or hides the panel.
                    if (!effectsLoaded) {
                        loadFilterThumbs();
                        effectsLoaded = true;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                try {
                    // hideView leaves the panel INVISIBLE rather than GONE, which is why the
                    // checks across this screen compare with VISIBLE.
                    if (effectsContainer.getVisibility() == View.VISIBLE) {
                        hideView(effectsContainer);
                    } else {
                        showView(effectsContainer);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == emojiRemoveButton) {
                //remove stickers
                try {
                    if (effectsContainer.getVisibility() == View.VISIBLE) {
                        hideView(effectsContainer);
                    }
                    // Clears every sticker view and its list entry, then shows originalBitmap
                    // again. That drops any effect and any adjustment saved into the shown bitmap,
                    // and setBackgroundBitmap marks the image unsaved again.
                    canvasLayout.removeAllViews();
                    stickerViews.clear();
                    if (originalBitmap != null) {
                        setBackgroundBitmap(originalBitmap);
                    } else {
                        // The reload goes through loadImage unscaled, so the image is shown at the
                        // loader's decoded size, not fitted to the screen width.
                        loadImage(imagePath, false);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == saveButton) {
                // Saves the whole of mainFrame: image, stickers and brush layer. share=true and
                // finish=false means a successful save goes on to the share screen.
                brushMenu.setVisibility(View.GONE);
                //save changes
                try {
                    if (effectsContainer.getVisibility() == View.VISIBLE) {
                        hideView(effectsContainer);
                    }
                    new SaveImageTask(true, false).execute(mainFrame);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == lockButton) {
                // Unlocking attaches a MultiTouchListener to the image with touchListener as its
                // callback; locking removes the listener so the image no longer moves. The icon
                // shows the new state.
                if (touchLocked) {
                    touchLocked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    backgroundImage.setOnTouchListener(new MultiTouchListener(touchListener));

                } else {
                    touchLocked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    backgroundImage.setOnTouchListener(null);
                }
            } else if (view == adjustButton) {
                //adjustments
                toggleAdjustMenu();
            } else if (view == magicBrushButton) {
                // Brush mode hides the bottom menu and every other panel, and only Done brings the
                // bottom menu back. The brush list is loaded only on the first press.
                clearActiveSticker();
                hideView(effectsContainer);
                adjustMenu.setVisibility(View.GONE);
                brushMenu.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.GONE);
                //loadMagicBrush
                try {
                    if (!brushesLoaded) {
                        loadBrushThumbs();
                        brushesLoaded = true;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == brushDeleteLayout) {
                // Delete and Undo only forward to the overlay; they do not change
                // hasUnsavedChanges.
                brushOverlay.clear();
            } else if (view == brushUndoLayout) {
                brushOverlay.undo();
            } else if (view == brushDoneLayout) {
                // Done locks the overlay again so later touches do not draw, and restores the
                // bottom menu.
                brushOverlay.brushLocked = true;
                brushMenu.setVisibility(View.GONE);
                bottomMenu.setVisibility(View.VISIBLE);
            } else if (view == brightnessLayout) {
//Brightness
                hideAdjustIndicators();
                // Each adjust branch first hides every indicator and shows its own, so exactly one
                // is visible. resetAdjustSeekBar must run after that, since it reads the
                // indicators to choose the range.
                brightnessIndicator.setVisibility(View.VISIBLE);
                // Asks the horizontal scroll view to bring the chosen item into view.
                adjustScrollView.requestChildFocus(brightnessLayout, brightnessLayout);
                resetAdjustSeekBar();
                tempSeekBar.setVisibility(View.GONE);
                adjustSeekBar.setVisibility(View.VISIBLE);
                // The bar row is only made visible here; Cancel and SaveEffect hide it again.
                if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                    makeVisible(adjustSeekBarLayout);
                }
            } else if (view == contrastLayout) {
//Contrast
                hideAdjustIndicators();
                contrastIndicator.setVisibility(View.VISIBLE);
                adjustScrollView.requestChildFocus(contrastIndicator, contrastIndicator);

                resetAdjustSeekBar();
                tempSeekBar.setVisibility(View.GONE);
                adjustSeekBar.setVisibility(View.VISIBLE);

                if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                    makeVisible(adjustSeekBarLayout);
                }
            } else if (view == saturationLayout) {
//Saturation
                hideAdjustIndicators();
                saturationIndicator.setVisibility(View.VISIBLE);
                adjustScrollView.requestChildFocus(saturationIndicator, saturationIndicator);

                resetAdjustSeekBar();
                tempSeekBar.setVisibility(View.GONE);
                adjustSeekBar.setVisibility(View.VISIBLE);
                if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                    makeVisible(adjustSeekBarLayout);
                }
            } else if (view == exposureLayout) {
//Exposure
                hideAdjustIndicators();
                exposureIndicator.setVisibility(View.VISIBLE);
                adjustScrollView.requestChildFocus(exposureIndicator, exposureIndicator);

                resetAdjustSeekBar();
                tempSeekBar.setVisibility(View.GONE);
                adjustSeekBar.setVisibility(View.VISIBLE);
                if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                    makeVisible(adjustSeekBarLayout);
                }
            } else if (view == hueLayout) {
//Hue
                hideAdjustIndicators();
                hueIndicator.setVisibility(View.VISIBLE);
                adjustScrollView.requestChildFocus(hueIndicator, hueIndicator);

                resetAdjustSeekBar();
                tempSeekBar.setVisibility(View.GONE);
                adjustSeekBar.setVisibility(View.VISIBLE);
                if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                    makeVisible(adjustSeekBarLayout);
                }
            } else if (view == tempLayout) {
//Temp
                hideAdjustIndicators();
                tempIndicator.setVisibility(View.VISIBLE);
                adjustScrollView.requestChildFocus(tempIndicator, tempIndicator);

                resetAdjustSeekBar();
                // Temperature is the one branch that swaps the bars: the colour bar is shown and
                // the 0 to 200 bar is hidden.
                tempSeekBar.setVisibility(View.VISIBLE);
                adjustSeekBar.setVisibility(View.GONE);

                if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                    makeVisible(adjustSeekBarLayout);
                }
            } else if (view == cancelButton) {
//Cancel
                backgroundImage.setColorFilter(Color.TRANSPARENT);
                // The bar row closes first; the branches below reset the active adjustment, chosen
                // by which indicator is visible.
                makeGone(adjustSeekBarLayout);
                // Clearing the filter and then calling setProgress(100) re-enters seekBarListener
                // whenever the progress actually changes, so the matching HueFilter is applied
                // again at value 0.
                if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                    backgroundImage.setColorFilter(null);
                    adjustSeekBar.setProgress(100);
                } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                    backgroundImage.setColorFilter(null);
                    adjustSeekBar.setProgress(100);
                } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                    backgroundImage.setColorFilter(null);
                    adjustSeekBar.setProgress(100);
                } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                    backgroundImage.setColorFilter(null);
                    adjustSeekBar.setProgress(100);
                } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                    backgroundImage.setColorFilter(null);
                    adjustSeekBar.setProgress(100);
                } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                    backgroundImage.setColorFilter(null);
                    // With the temperature indicator visible, seekBarListener has no matching
                    // branch, so this progress change applies no filter.
                    adjustSeekBar.setProgress(70);
                }
            } else if (view == saveEffectButton) {
//SaveEffect
                if (colorBottomView.getVisibility() == View.VISIBLE) {
                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                        // The adjusted image is read back as a bitmap, the colour filter is
                        // removed, and that bitmap is shown, so the change stays without a live
                        // filter. originalBitmap is not updated, so choosing an effect later
                        // starts again from the unadjusted image.
                        Bitmap adjustedBitmap = AppUtils.getImageViewBitmap(backgroundImage);
                        backgroundImage.setColorFilter(null);
                        backgroundImage.setImageBitmap(adjustedBitmap);
                        makeGone(adjustSeekBarLayout);

                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                        Bitmap adjustedBitmap = AppUtils.getImageViewBitmap(backgroundImage);
                        backgroundImage.setColorFilter(null);
                        backgroundImage.setImageBitmap(adjustedBitmap);
                        makeGone(adjustSeekBarLayout);

                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                        Bitmap adjustedBitmap = AppUtils.getImageViewBitmap(backgroundImage);
                        backgroundImage.setColorFilter(null);
                        backgroundImage.setImageBitmap(adjustedBitmap);
                        makeGone(adjustSeekBarLayout);

                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                        Bitmap adjustedBitmap = AppUtils.getImageViewBitmap(backgroundImage);
                        backgroundImage.setColorFilter(null);
                        backgroundImage.setImageBitmap(adjustedBitmap);
                        makeGone(adjustSeekBarLayout);

                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                        Bitmap adjustedBitmap = AppUtils.getImageViewBitmap(backgroundImage);
                        backgroundImage.setColorFilter(null);
                        backgroundImage.setImageBitmap(adjustedBitmap);
                        makeGone(adjustSeekBarLayout);

                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                        // Temperature is saved the same way as the other five adjustments.
                        Bitmap adjustedBitmap = AppUtils.getImageViewBitmap(backgroundImage);
                        backgroundImage.setColorFilter(null);

                        backgroundImage.setImageBitmap(adjustedBitmap);

                        makeGone(adjustSeekBarLayout);
                    }
                }
            } else if (view == backButton) {
                // Same rule as onBackPressed: unsaved work opens the save/discard dialog,
                // otherwise the activity just finishes.
                if (hasUnsavedChanges) {
                    clearActiveSticker();
                    showDiscardDialog();
                } else {
                    finish();
                }
            }
        }
    };




    /**
     * Filled by loadBrushThumbs and handed to BrushAdapter; its order must match the brush
     * manager's indices.
     */
    private ArrayList<String> brushPaths = new ArrayList<>();
    /**
     * Guards loadBrushThumbs in the magic-brush branch and is set straight after that task starts.
     */
    private boolean brushesLoaded;

    /**
     * The bar runs from 0 to 200 with 100 at rest (see resetAdjustSeekBar), and each branch moves
     * that to a signed value. Progress 150 gives +50, progress 30 gives -70, and progress 100
     * gives 0.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The value-100 case is split out, but value - 100 would also give 0 there, so every
            // branch maps progress p to p - 100.
            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(TAG, "Brightness Adjust Seekbar");
                int value = progress;

                if (value != 100) {
                    value = value - 100;
                } else {
                    value = 0;
                }
                // The filter is applied to the ImageView only; the bitmap itself is unchanged
                // until SaveEffect copies the filtered view.
                backgroundImage.setColorFilter(HueFilter.adjustBrightness(value));
            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(TAG, "Contrast Adjust Seekbar");
                int value = progress;

                if (value != 100) {
                    value = value - 100;
                } else {
                    value = 0;
                }
                backgroundImage.setColorFilter(HueFilter.adjustContrast(value));

            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(TAG, "Saturation Adjust Seekbar");
                int value = progress;

                if (value != 100) {
                    value = value - 100;
                } else {
                    value = 0;
                }
                backgroundImage.setColorFilter(HueFilter.adjustSaturation(value));
            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(TAG, "Exposure Adjust Seekbar");
                int value = progress;

                if (value != 100) {
                    value = value - 100;
                } else {
                    value = 0;
                }
                // Exposure and hue take a float, so the signed integer is widened.
                backgroundImage.setColorFilter(HueFilter.adjustExposure((float) value));
            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(TAG, "Hue Adjust Seekbar");
                int value = progress;

                if (value != 100) {
                    value = value - 100;
                } else {
                    value = 0;
                }
                backgroundImage.setColorFilter(HueFilter.adjustHue((float) value));
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }


    };
    /**
     * Works only while the temperature indicator is visible. The chosen colour's red, green and
     * blue values go to HueFilter.adjustTemperature, and the result is shown as a live colour
     * filter on the image.
     */
    ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChange(int position, int value, int color) {
            if (tempIndicator.getVisibility() == View.VISIBLE) {
                Logger.debug(TAG, "Tempature Adjust Seekbar");
                backgroundImage.setColorFilter(HueFilter.adjustTemperature(Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
    };

    // Starts edit mode when the unlocked background image is touched
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onTouchCallback(View view, MotionEvent event) {
            // Only touch-down matters. It marks the image as changed, whether or not it then
            // moves, and turns off any sticker edit frame so moving the photo does not leave a
            // sticker selected.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hasUnsavedChanges = true;
                clearActiveSticker();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };

    /**
     * Loads the file through the image loader. The scaleToScreenWidth flag selects scaling to the
     * screen width instead of using the bitmap as loaded.
     */
    private void loadImage(String file_path, final boolean scaleToScreenWidth) {
        // load image
        Logger.log(TAG, "file_path:" + file_path);
        MemoryCacheUtils.removeFromCache("file://" + file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + file_path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + file_path, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

                Logger.log(TAG, "onLoadingStarted");
                // The progress view shown here is hidden by each of the three ending callbacks:
                // complete, failed and cancelled.
                toggleProgressView(true);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                          Bitmap loadedImage) {

                Logger.log(TAG, "Image Loaded");

                toggleProgressView(false);
                // Scaling is used for the first load and for crop results; picks and reloads keep
                // the bitmap at its decoded size.
                if (scaleToScreenWidth) {
                    float scale = computeScale(loadedImage);
                    Bitmap scaledBitmap = scaleBitmap(loadedImage, scale);
                    // setBackgroundBitmap makes the scaled bitmap the new originalBitmap, so later
                    // effects work at the on-screen size.
                    setBackgroundBitmap(scaledBitmap);
                } else {
                    setBackgroundBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                          FailReason failReason) {
                // A failed load leaves the previous image and originalBitmap in place and only
                // logs the failure.
                Logger.log(TAG, "onLoadingFailed");
                toggleProgressView(false);
            }


            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.log(TAG, "onLoadingCancelled");
                toggleProgressView(false);
            }


        });
    }

    /**
     * Gets the ratio that fits the image to the screen width less the image view's left and right
     * margins. For example, a 1080-pixel-wide screen with 16-pixel margins leaves 1048, and a
     * 2096-pixel-wide image gives 1048 / 2096 = 0.5.
     */
    private float computeScale(Bitmap loadedImage) {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        // The cast assumes the image view sits in a RelativeLayout; other layout params would
        // throw a ClassCastException here.
        screenWidth = screenWidth - (params.leftMargin + params.rightMargin);
        // Float division keeps the fraction; an image narrower than the space gives a ratio above
        // 1 and is scaled up.
        return screenWidth / (float) loadedImage.getWidth();
    }

    private void makeVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    private void makeGone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Sends the path as "image_uri" to the crop screen with request code 393. When the device is
     * online the start goes through startActivityWithInterstitial.
     */
    private void openCrop(String file_path) {
        hideAdView(false);
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image_uri", file_path);
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            startActivityWithInterstitial(getHostActivity(), intent, 393);
        } else {
            startActivityForResult(intent, 393);
        }
    }

    /**
     * Null is ignored. Otherwise the bitmap becomes both originalBitmap and currentBitmap and is
     * shown, and hasUnsavedChanges is set, including on the first load from initViews.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            hasUnsavedChanges = true;
            originalBitmap = bitmap;
            currentBitmap = originalBitmap;
            backgroundImage.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Both sides are scaled by the same ratio and cut down to whole pixels, so at 0.5 a 2096x1500
     * bitmap becomes 1048x750. A side of 1 pixel at a ratio below 1 becomes 0, which
     * Bitmap.createScaledBitmap rejects.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        int width = (int) (ratio * bitmap.getWidth());
        int height = (int) (ratio * bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Wraps the bitmap in a new StickerView, adds it to the canvas and the list, and makes it the
     * active sticker. A null bitmap is ignored, and errors are logged rather than thrown.
     */
    public void addStickerBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                hasUnsavedChanges = true;
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bitmap);
                // The callbacks capture this sticker, so its delete removes exactly this view from
                // both the list and the canvas.
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView sticker) {
                        // Editing another sticker moves the edit frame: the old active sticker
                        // leaves edit mode and the tapped one enters it.
                        activeSticker.setInEdit(false);
                        activeSticker = sticker;
                        hasUnsavedChanges = true;
                        activeSticker.setInEdit(true);
                    }
                });

                // Each sticker fills the whole canvas and is centred in it; placing the bitmap
                // inside that area is left to StickerView.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.addView(sticker, params);
                stickerViews.add(sticker);
                setActiveSticker(sticker);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Turns off the previous sticker's edit frame, if there is one, before the new one is marked,
     * so only one frame shows.
     */
    private void setActiveSticker(StickerView sticker) {
        try {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = sticker;
            activeSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Opens the share screen with the saved file's path as "image_uri" and finishes this editor,
     * so going back from sharing does not return here.
     */
    public void shareImage(String uri) {
        Intent intent = new Intent(this.getApplicationContext(),
                SharePhoto.class);
        intent.putExtra("image_uri", uri);
        this.startActivity(intent);
        finish();
    }

    /**
     * From Jelly Bean on, it fades to transparent over 100 ms and sets INVISIBLE only when the
     * fade ends, so a visibility check in that window still reads the old state. Older versions
     * hide at once.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(0f).setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades alpha to 1 over 100 ms and sets VISIBLE at the end, so a view that was INVISIBLE
     * appears only when the fade completes. Before Jelly Bean it shows at once with its alpha
     * unchanged.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1f).setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all six adjustment indicators. The visible indicator is
     * the only record of which adjustment is active: the seek-bar listeners, Cancel and SaveEffect
     * all branch on it. So every adjust branch calls this first, leaving exactly one indicator
     * visible afterwards.
     */
    public void hideAdjustIndicators() {
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the single visible indicator. The five bar-based adjustments get a 0 to 200 range
     * resting at 100, and temperature puts the colour bar at position 50. Because setProgress
     * calls the change listener when the value moves, the newly chosen adjustment is applied at
     * value 0.
     */
    public void resetAdjustSeekBar() {
        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);

        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);

            adjustSeekBar.setProgress(100);

        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);

            adjustSeekBar.setProgress(100);

        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);

            adjustSeekBar.setProgress(100);

        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (tempIndicator.getVisibility() == View.VISIBLE) {


            // The temperature case leaves adjustSeekBar alone, since that bar is hidden for
            // temperature.
            tempSeekBar.setColorBarPosition(50);


        }
    }

    /**
     * Only turns off the edit frame; activeSticker keeps its value.
     */
    public void clearActiveSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Handles the screens started for a result. Each branch refreshes the banner when online and
     * acts only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress view is hidden on every return, since pickImage shows it before the picker
        // opens.
        toggleProgressView(false);
        Logger.log(TAG, "requestCode: " + requestCode);
        Logger.log(TAG, "resultCode : " + resultCode);
        // Request codes: 444 is text, 292 is the image picker and 393 is crop. 333 (stickers) needs
        // no branch here: its sticker comes back through stickerReceiver.
        if (requestCode == 444) {
            //text
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                refreshBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        if (data.getExtras().containsKey("text_path")) {
                            String textPath = data.getStringExtra("text_path");
                            if (textPath != null && textPath.length() != 0) {
                                try {
                                    // The text screen's output file is decoded in full; a null
                                    // decode adds nothing, and an exception is logged.
                                    Bitmap textBitmap = BitmapFactory.decodeFile(textPath);
                                    if (textBitmap != null) {
                                        Logger.log(TAG, "decodeFile getHeight is " + textBitmap.getHeight());
                                        Logger.log(TAG, "decodeFile getHeight is " + textBitmap.getWidth());
                                        addStickerBitmap(textBitmap);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                            }
                        }
                    }
                }
            }
        } else if (requestCode == 292) {
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                refreshBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                // The interstitial call runs only for a successful pick, before the chosen file is
                // checked.
                showInterstitialAd();
                selectedFile = null;
                if (data != null && data.getData() != null) {
                    final Uri pickedUri = data.getData();
                    Logger.log(TAG, "tmp_fileUri : " + pickedUri.getPath());
                    final String selectedImagePath = FileUtils.getPath(getHostActivity(), pickedUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(TAG, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        Logger.log(TAG, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }
                // Loads the picked file unscaled. The existence check covers both a missing file
                // and a URI that gave no path; an earlier pick is not reused.
                if (selectedFile != null && selectedFile.exists()) {
                    // The picked file becomes the shown path, so a following crop starts from it.
                    imagePath = selectedFile.getAbsolutePath();
                    Logger.log(TAG, "file_path::" + imagePath);
                    loadImage(imagePath, false);
                } else {
                    dialogHelper.showToast(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            }
        } else if (requestCode == 393) {
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                refreshBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        // The crop result comes back under "cropp_path". It replaces imagePath and
                        // is loaded scaled to the screen width, like the first image.
                        if (data.getExtras().containsKey("cropp_path")) {
                            String file_path = data.getStringExtra("cropp_path");
                            if (file_path != null && file_path.length() != 0) {
                                imagePath = file_path;
                                loadImage(file_path, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An open effect panel is closed first and nothing else happens. Otherwise unsaved work opens
     * the save/discard dialog, and only a clean state runs the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (effectsContainer.getVisibility() == View.VISIBLE) {
            hideView(effectsContainer);
        } else {
            if (hasUnsavedChanges) {
                clearActiveSticker();
                showDiscardDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Reads the start path, then sets up in order: the loader, both receivers, the GPU filter
     * objects, the two lists and finally the views. initViews comes last because it loads the
     * image through imageLoader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);

        // The path is taken only from the "image_uri" extra; a missing extra or missing extras
        // bundle calls finish().
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        initImageLoader();
        registerUpdateReceiver();
        // Registered with the context, not the local manager, for the plain "ACTION_DASH" action,
        // and removed again in onDestroy.
        registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        // One lookup filter and one GPUImage are built here and reused by every ApplyFilterTask,
        // which swaps the lookup bitmap and input image on each run.
        lookupFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getHostActivity());
        filters = new ArrayList<>();
        stickerViews = new ArrayList<>();
        initViews();
    }

    /**
     * Created in onCreate and shared by ApplyFilterTask runs.
     */
    GPUImageLookupFilter lookupFilter;
    GPUImage gpuImage;


    /**
     * Hides the ad view and removes both receivers inside one try, so if an early step throws, the
     * later ones are skipped; super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            hideAdView(true);
            unregisterUpdateReceiver();
            // Pairs with the registerReceiver call in onCreate.
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * A sticker picked through the emoji button comes back as StikerEdit's "ACTION_DASH" broadcast
     * with the saved file under "sticker_path"; it is added like a text sticker.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing path is ignored. A path that BitmapFactory cannot decode gives null, which
            // addStickerBitmap also ignores.
            String stickerPath = intent.getStringExtra("sticker_path");
            if (stickerPath != null) {
                addStickerBitmap(BitmapFactory.decodeFile(stickerPath));
            }
        }
    };

    /**
     * Reads the "<package>.SPLASH_DATA" JSON extra into AppDataDTO with Gson and updates stored
     * preferences from fields a, b and c. Depending on those values it may call loadAds or show a
     * dialog.
     */
    private class UpdateDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            Logger.log(TAG, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            String packageName = getHostActivity().getPackageName();
            // The action is checked again here even though the filter allows only this action.
            if ((packageName + ".UPDATE_ACTION").equals(intent.getAction())) {
                Logger.log(TAG, "UpdateAppData UPDATE_ACTION Call:");
                Bundle bundleExtras = intent.getExtras();
                if (bundleExtras != null) {
                    if (bundleExtras.containsKey(packageName + ".SPLASH_DATA")) {
                        String splashData = bundleExtras.getString(packageName + ".SPLASH_DATA");
                        if (splashData != null && splashData.length() > 0) {
                            Logger.log(TAG, "UpdateAppData response:" + splashData);
                            Type type = new TypeToken<AppDataDTO>() {
                            }.getType();
                            // Gson parses the whole string. Malformed JSON throws here, and
                            // nothing inside onReceive catches it.
                            final AppDataDTO appDataDTO = new Gson().fromJson(splashData, type);
                            if (appDataDTO != null) {

                                // When a is 1 or 2, PREF_SERVICE_UNAVAILABLE is cleared; c equal
                                // to 1 sets PREF_SHOW_ADS and calls loadAds, and any other c
                                // clears it.
                                if (appDataDTO.a == 1 || appDataDTO.a == 2) {

                                    AppUtils.putBooleanPreference(getHostActivity(), Constants.PREF_SERVICE_UNAVAILABLE, false);

                                    if (appDataDTO.c == 1) {
                                        AppUtils.putBooleanPreference(getHostActivity(), Constants.PREF_SHOW_ADS, true);
                                        loadAds();
                                    } else {
                                        AppUtils.putBooleanPreference(getHostActivity(), Constants.PREF_SHOW_ADS, false);
                                    }
                                    // The update dialog needs a non-null b, with b.b equal to 1 or
                                    // 2 and b.a greater than the installed version code. b.b and
                                    // b.c are then passed to showUpdateDialog.
                                    if (appDataDTO.b != null) {
                                        if (appDataDTO.b.b == 1 || appDataDTO.b.b == 2) {
                                            if (appDataDTO.b.a > AppUtils.getAppVersionCode(getHostActivity())) {
                                                dialogHelper.showUpdateDialog(getHostActivity(), appDataDTO.b.b, appDataDTO.b.c);
                                            }
                                        }
                                    }
                                } else if (appDataDTO.a == 3) {
                                    // When a is 3, the unavailable flag is stored and the
                                    // no-service message dialog is shown; other values of a change
                                    // nothing.
                                    AppUtils.putBooleanPreference(getHostActivity(), Constants.PREF_SERVICE_UNAVAILABLE, true);
                                    dialogHelper.showMessageDialog(getHostActivity(), getString(R.string.no_service_available), false, true);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Any earlier dialog is closed first, so only one is held in discardDialog.
     */
    public void showDiscardDialog() {
        // Any failure while building or styling the dialog is logged, and the screen stays open.
        try {
            dismissDialog();
            // The dialog theme comes from AppUtils, so the dialog follows the app's stored theme.
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogTheme(getHostActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // share=true and finish=true, and SaveImageTask checks finish first, so
                        // saving from this dialog finishes the screen without opening the share
                        // screen.
                        new SaveImageTask(true, true).execute(mainFrame);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Discard closes the editor without saving; nothing is reset first.
                        getHostActivity().finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            // The buttons are coloured only after show(), because an AlertDialog's getButton
            // returns null until the dialog has been shown.
            discardDialog = builder.create();
            discardDialog.show();
            // The positive button takes the colour string stored under "APP_COLOR_THEME", or
            // "#424242" when none is stored. A string Color.parseColor cannot read throws into the
            // catch below, after the dialog is already showing.
            int themeColor = Color.parseColor(AppUtils.getStringPreference(getHostActivity(), "APP_COLOR_THEME", "#424242"));
            discardDialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            discardDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void pickImage() {

        try {
            hideAdView(false);
            // The progress view stays up while the picker is open and is hidden in
            // onActivityResult.
            toggleProgressView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // setFlags replaces any flags on the intent with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            // alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                startActivityWithInterstitial(getHostActivity(), intent, 292);
            } else {
                startActivityForResult(intent, 292);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    /**
     * Shows a toast instead when the shown image's file does not exist.
     */
    public void startCropSelected() {
        // Both a null path and a path whose file is gone lead to the toast, so the crop screen
        // only ever gets an existing file.
        if (imagePath != null && new File(imagePath).exists()) {
            Logger.log(TAG, "file_path::" + imagePath);
            openCrop(imagePath);
        } else {
            dialogHelper.showToast(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }

    }

    /**
     * Runs one effect on originalBitmap in the background and shows the result. It stores the
     * output in currentBitmap as well as returning it.
     */
    private class ApplyFilterTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The default of 1 is always replaced by the constructor argument.
         */
        int effectIndex = 1;

        public ApplyFilterTask(int index) {
            effectIndex = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressView(true);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // Index 0 shows originalBitmap itself. Any other index k loads drawable "lookup" +
                // (k - 1), so index 5 uses lookup4, sets it as the lookup image, and renders
                // originalBitmap through GPUImage.
                if (effectIndex == 0) {
                    currentBitmap = originalBitmap;
                } else {
                    // getIdentifier returns 0 for a missing name, and decodeResource then has no
                    // image to read; any exception this causes is caught below.
                    lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup" + (effectIndex - 1), "drawable", getPackageName())));
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(lookupFilter);
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // After a caught exception this returns whatever currentBitmap already held, so the
            // screen shows the previous result again.
            return currentBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            toggleProgressView(false);
            // The progress view is hidden first, so it closes even when there is no bitmap to
            // show.
            if (bitmap != null) {
                backgroundImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Renders the given layout to one bitmap in the background, saves it through
     * AppUtils.savePicture, and on success either finishes or shares.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {
        /**
         * finishAfterSave wins over shareAfterSave: (true, false) saves and shares, and (true,
         * true) saves and closes.
         */
        final boolean shareAfterSave, finishAfterSave;

        public SaveImageTask(boolean share, boolean finish) {
            shareAfterSave = share;
            finishAfterSave = finish;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressView(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... relativeLayouts) {
            String result = null;
            try {
                // The first layout passed to execute() is captured, which is mainFrame at both
                // call sites, so stickers and the brush layer are included.
                Bitmap bitmap = AppUtils.getLayoutBitmap(relativeLayouts[0]);
                if (bitmap != null) {
                    // savePicture's returned path becomes the result; a null or empty string
                    // counts as a failure in onPostExecute.
                    result = AppUtils.savePicture(getHostActivity(), bitmap, saveFileName, saveQuality, saveFormat);
                }
            } catch (Exception e) {
                // Errors go to Logger.reportException with the label "SaveFilesTask", and the
                // result stays null.
                Logger.reportException(getHostActivity(), "SaveFilesTask", e);

            }
            return result;
        }




        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                toggleProgressView(false);
                // A null or empty result leaves hasUnsavedChanges as it was and shows the failure
                // toast, as does a throw in this block.
                if (result != null && result.length() != 0) {
                    hasUnsavedChanges = false;
                    // Only a non-empty path clears hasUnsavedChanges, so backing out after a
                    // successful save does not ask again.
                    if (finishAfterSave) {
                        getHostActivity().finish();
                    } else if (shareAfterSave) {
                        shareImage(result);
                    }
                } else {
                    Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }
    }

}
