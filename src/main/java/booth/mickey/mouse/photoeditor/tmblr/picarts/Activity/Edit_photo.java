/*
 * Runs the photo editing screen: it shows the photo passed in as image_uri, lays sticker bitmaps
 * over it and, on Next or Save, renders the frame to a file that it opens in CropActivity. When
 * the screen is created it copies the sticker asset folder to storage and then unzips the sticker
 * archive there, with a progress view shown across both background tasks. Stickers arrive as file
 * paths in an ACTION_DASH broadcast and are decoded by Universal Image Loader before being added
 * to canvasView. Only one sticker is in edit mode at a time, tracked by currentSticker, and most
 * touches and clicks clear that mode. Any button click sets saveRequested, which makes Back ask
 * whether to save before leaving.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.SpacesItemDecoration;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.multitouch.MultiTouchListener;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.multitouch.TouchCallback;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.sticker.StickerView;
import booth.mickey.mouse.photoeditor.tmblr.picarts.adapters.EmojiAdapter;
import booth.mickey.mouse.photoeditor.tmblr.picarts.model.ToolState;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Handles its own button clicks through onClick, so every view registered with
 * setOnClickListener(this) goes through the single switch there.
 */
public class Edit_photo extends AdBaseActivity implements View.OnClickListener {
    /**
     * The sticker now in edit mode, or null before the first sticker is added; deselectSticker and
     * setCurrentSticker read and replace it.
     */
    private StickerView currentSticker;
    private AlertDialog alertDialog;
    private Dialog stickerDialog;
    RelativeLayout canvasView, mainFrame;
    ImageLoader imageLoader;
    Uri stickerUri;
    /**
     * mainImage starts with no touch listener, matching locked being true, until the lock button
     * is tapped.
     */
    ImageView lockButton, mainImage, celebrityButton, menButton, womenButton, kidsButton, otherButton, nextButton;
    /**
     * stickerFolder and assetFolder share the name "sticker", so zipPath is STORAGE_PATH plus
     * "sticker.zip", which is where a file named sticker.zip in that asset folder is copied to.
     */
    String imagePath, zipPath, outputDir, stickerFolder = "sticker",
            assetFolder = "sticker";
    /**
     * saveRequested starts false, so Back leaves straight away until a button click sets it.
     */
    boolean locked = true, saveRequested = false;
    /**
     * Toggles whether the main image can be dragged. While locked, mainImage has no touch
     * listener, so gestures on it do nothing. Only taps on lockButton change the state.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            deselectSticker();
            if (v == lockButton) {
                if (locked) {
                    locked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    mainImage.setOnTouchListener(new MultiTouchListener(stickerTouchCallback));
                } else {
                    locked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    mainImage.setOnTouchListener(null);
                }
            }
        }
    };
    /**
     * Given to every MultiTouchListener built here; any touch it reports clears edit mode on the
     * current sticker, so dragging the frame or image never leaves a sticker selected.
     */
    TouchCallback stickerTouchCallback = new TouchCallback() {
        @Override
        public void onTouchCallback(View view, MotionEvent event) {
            deselectSticker();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };
    /**
     * Quality, format and base name handed to AppUtils.savePicture by SaveFilesTask when the frame
     * is written out.
     */
    private int imageQuality = 100;
    private String imageFormat = "png", tempName = "temp";
    /**
     * Stickers now on canvasView; a sticker's delete callback removes it from here and from the
     * layout together.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Receives the file path of a finished sticker; it is registered in onCreate and unregistered
     * in onDestroy, so paths arrive only while this screen exists.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits ACTION_DASH, but the action is checked again before the
            // extras are read.
            if (intent.getAction().equals("ACTION_DASH")) {

                Bundle extras = intent.getExtras();
                if (extras != null
                        && extras.containsKey("sticker_path")) {

                    // imageLoader stays null until this runs, and loadStickerPath dereferences it,
                    // so the singleton has to be fetched first.
                    initImageLoader();
                    final String sticker_path = extras.getString("sticker_path");
                    Logger.log(logTag, "sticker_path:--NEW " + sticker_path);
                    loadStickerPath(sticker_path);
                }
            }
        }
    };
    /**
     * Both lists are filled in the background by loadEmojiLists; the sticker dialog shows
     * emojiList2 but resolves a click through emojiList1.
     */
    ArrayList<ToolState> emojiList1 = new ArrayList<>();
    ArrayList<ToolState> emojiList2 = new ArrayList<>();

    /**
     * Registration errors are printed rather than thrown, so onCreate carries on even if the
     * receiver cannot be registered.
     */
    private void registerStickerReceiver() {
        try {
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException; the
     * catch keeps onDestroy from failing in that case.
     */
    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses, cancels and clears the save dialog so a new one can be built without two being
     * shown at once; a null field means nothing is open.
     */
    private void dismissAlertDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // cancel runs even when the dialog was not showing, and the field is cleared
                // afterwards so a later call does nothing.
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Lists the emoji asset folder on a background thread and turns each file name into a
     * ToolState whose assetPath is the folder plus the name, for example a.png giving
     * "emoji1/a.png".
     */
    private void loadEmojiLists() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // emoji1 and emoji6 both list the "emoji1" folder, so the two lists end up
                    // with the same entries in the same order and a position in one names the same
                    // file in the other.
                    String[] emoji1 = getAssets().list("emoji1");
                    getAssets().list("emoji2");
                    getAssets().list("emoji3");
                    getAssets().list("emoji4");
                    getAssets().list("emoji5");
                    String[] emoji6 = getAssets().list("emoji1");

                    // Clearing first means a second run replaces the entries rather than appending
                    // duplicates.
                    emojiList1.clear();
                    for (int i = 0; i < emoji1.length; i++) {
                        ToolState tb = new ToolState();
                        tb.assetPath = "emoji1/" + emoji1[i];
                        emojiList1.add(tb);
                    }

                    emojiList2.clear();
                    for (int i = 0; i < emoji6.length; i++) {
                        ToolState tb = new ToolState();
                        tb.assetPath = "emoji1/" + emoji6[i];
                        emojiList2.add(tb);
                    }

                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Moves edit mode from the previous sticker to the given one; with a null argument the field
     * becomes null and the resulting exception is logged, not thrown.
     */
    private void setCurrentSticker(StickerView selected) {
        try {
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            currentSticker = selected;
            selected.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Copies until read returns -1, at most 1024 bytes per pass; it neither flushes nor closes, so
     * the caller owns both streams.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) != -1) {
            os.write(buffer, 0, length);
        }

    }

    /**
     * First of two chained tasks: the progress view shown here stays up until unzipStickerPack
     * hides it after the archive has been extracted.
     */
    private void extractAssetZip() {
        new AsyncTask() {


            @Override
            protected void onPostExecute(Object result) {

                Logger.log(logTag, "##extractZIP START");

                // Runs on the main thread only after the asset copy has finished, so the archive
                // being unzipped is already on storage.
                unzipStickerPack();

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.log(logTag, "##COPYAZIP");
                // Not hidden in this task; unzipStickerPack's onPostExecute turns it off.
                toggleProgressView(true);
            }

            @Override
            protected void onProgressUpdate(Object... values) {

            }

            @Override
            protected Object doInBackground(Object... params) {

                try {
                    // Errors are logged and the result is null either way, so onPostExecute always
                    // goes on to the unzip step.
                    copyAssetsToStorage();
                } catch (Exception e) {
                    Logger.logException(e);
                }

                return null;
            }
        }.execute();
    }

    /**
     * Copies each file in the sticker asset folder to AdConstants.STORAGE_PATH under the same
     * name, overwriting any file already there.
     */
    private void copyAssetsToStorage() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(assetFolder);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        // Each file is copied inside its own try, so one failed copy is logged and the loop moves
        // on to the next name.
        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in;
            OutputStream out;
            try {
                in = assetManager.open(assetFolder + "/" + filename);
                Log.e(logTag, "assets Path : " + assetFolder + "/" + filename);
                // The target is STORAGE_PATH joined directly to the file name, so STORAGE_PATH has
                // to end with a separator for the file to land inside that folder.
                out = new FileOutputStream(AdConstants.STORAGE_PATH
                        + filename);
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }

    }


    /**
     * Fetches the Universal Image Loader singleton; its configuration is not set here, so it must
     * already have been initialised elsewhere before the loader is used.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Set-up order: load the emoji lists, read image_uri, register the receiver, bind views and
     * listeners, load the photo with Glide, start ads when online, then copy and unzip the
     * stickers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);


        loadEmojiLists();

        // The photo path comes only from the image_uri extra; without it the activity asks to
        // finish.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            Logger.log(logTag, "file_path:" + imagePath);

        } else {
            // finish does not return from onCreate, so the set-up below still runs with imagePath
            // left null.
            finish();
        }

        registerStickerReceiver();

        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockClickListener);

        outputDir = AdConstants.STORAGE_PATH;
        // outputDir and zipPath are derived from the same STORAGE_PATH, so the archive is
        // extracted alongside the copied asset files.
        zipPath = AdConstants.STORAGE_PATH + stickerFolder
                + ".zip";

        // Creates STORAGE_PATH plus "sticker", including any missing parent folders, if that
        // directory does not exist yet.
        File outDir = new File(AdConstants.STORAGE_PATH
                + stickerFolder);
        if (!outDir.isDirectory()) {
            outDir.mkdirs();
        }

        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        // The frame always has a touch listener, unlike mainImage, whose listener depends on the
        // lock state.
        mainFrame.setOnTouchListener(new MultiTouchListener(
                stickerTouchCallback));
        celebrityButton = (ImageView) findViewById(R.id.img_celebrity);
        mainImage = (ImageView) findViewById(R.id.img_main);
        mainImage.setOnClickListener(this);
        menButton = (ImageView) findViewById(R.id.img_men);
        womenButton = (ImageView) findViewById(R.id.img_women);
        kidsButton = (ImageView) findViewById(R.id.img_kids);
        otherButton = (ImageView) findViewById(R.id.img_other);
        nextButton = (ImageView) findViewById(R.id.img_next);

        // Glide loads and shows the photo asynchronously; the frame later saved by SaveFilesTask
        // is rendered from mainFrame.
        Glide.with(getHostActivity()).load(imagePath).into(mainImage);
        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Ad set-up is skipped when AppUtils reports no network, and is tried again in onResume.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }

        // Started last, so the screen is already built when the progress view appears.
        extractAssetZip();

    }

    /**
     * Opens a full-screen emoji picker as a two-column grid; choosing an item starts StikerEdit
     * with that emoji's asset path and closes the picker.
     */
    public void showStickerDialog(Context context) {
        // Any picker still held is dismissed and dropped, so repeated taps never stack two
        // dialogs.
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }
        stickerDialog = new Dialog(this,
                android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);

        stickerDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        stickerDialog.setCanceledOnTouchOutside(false);

        RecyclerView rv = (RecyclerView) stickerDialog
                .findViewById(R.id.recyclerViewEmojie);

        // Two columns; the decoration spaces items by inline_padding and the RecyclerView gets
        // half that value on its left and right edges.
        GridLayoutManager mgr = new GridLayoutManager(this, 2);
        rv.setLayoutManager(mgr);
        rv.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        rv.setPadding(
                getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0,
                getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        // The grid is filled from emojiList2; if loadEmojiLists has not finished yet the list may
        // still be empty or partly filled.
        EmojiAdapter adp = new EmojiAdapter(Edit_photo.this, emojiList2);
        rv.setAdapter(adp);

        adp.setOnItemClickListener(new EmojiAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                                        // The click position is looked up in emojiList1, which
                                        // holds the same entries as emojiList2, and is prefixed
                                        // with /android_asset/, for example
                                        // "/android_asset/emoji1/a.png".
                                        stickerUri = Uri.parse("/android_asset/"
                                                + emojiList1.get(position).assetPath);
                                        final String stickerPath = "/android_asset/"
                                              +emojiList1.get(position).assetPath;
                System.out.println("stiker_path--------1" + stickerUri.toString());

                try {

                    // StikerEdit receives the asset path under sticker_path; the picker is
                    // dismissed only after startActivity returns without throwing.
                    Intent intent = new Intent(
                            getApplicationContext(),
                            StikerEdit.class);
                    intent.putExtra("sticker_path", stickerPath.toString());
                    startActivity(intent);
                    stickerDialog.dismiss();

                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });

        ImageView btnBack = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        btnBack.setImageResource(R.drawable.ic_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                stickerDialog.dismiss();

            }
        });
        stickerDialog.show();
    }

    /**
     * Wraps a decoded bitmap in a StickerView, adds it to canvasView and stickerViews, and makes
     * it the one in edit mode; a null bitmap adds nothing.
     */
    public void addStickerBitmap(Bitmap bl) {
        try {
            if (bl != null) {
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bl);

                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        stickerViews.remove(sticker);
                        canvasView.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView sticker) {
                        currentSticker.setInEdit(false);
                        currentSticker = sticker;
                        currentSticker.setInEdit(true);
                    }
                });

                // Each sticker view fills canvasView and is centered, so stickers stack in the
                // order they were added, with the newest on top.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(sticker, lp);
                stickerViews.add(sticker);
                setCurrentSticker(sticker);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Decodes the sticker file at the given absolute path with Universal Image Loader and adds the
     * resulting bitmap as a new sticker; the progress view is shown while it loads.
     */
    public void loadStickerPath(String stickerPathAvatars) {

        Logger.log(logTag, "sticker_path OLD:" + stickerPathAvatars);

        // Removing the memory and disk cache entries first makes a file rewritten at the same path
        // be decoded again instead of served from cache.
        MemoryCacheUtils.removeFromCache("file://" + stickerPathAvatars, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + stickerPathAvatars, imageLoader.getDiskCache());

        imageLoader.loadImage("file://" + stickerPathAvatars, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                toggleProgressView(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                toggleProgressView(false);
                if (loadedImage != null) {
                    Logger.log(logTag,
                            " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.log(logTag, "photoImg.getWidth():" + loadedImage.getWidth());
                    addStickerBitmap(loadedImage);
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                toggleProgressView(false);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                toggleProgressView(false);

            }
        });
    }

    /**
     * Extracts every entry of the zip file into the target folder, keeping each entry's relative
     * path; any exception stops the extraction and is logged with its message only.
     */
    public void unzip(String _zipFile, String _targetLocation) {

        // create target location folder if not exist
        try {
            File zipFile = new File(_zipFile);
            ZipFile zfile = new ZipFile(zipFile);
            /* we will get directory for zip file */
            File unzipDestinationDirectory = new File(_targetLocation);
            unzipDestinationDirectory.mkdir();
            // The canonical root ends with a separator, so a sibling folder whose name merely
            // starts with the same characters does not pass the prefix check below.
            String destinationRoot = unzipDestinationDirectory.getCanonicalPath() + File.separator;

            /* Now get all the entries from zip file */
            Enumeration zipFileEntries = zfile.entries();

            /* Now lets start Loop over all zip file entries */
            while (zipFileEntries.hasMoreElements()) {
                //store current zip entry in variable
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();

                // lets create desination file object Of unzipped file
                File destFile = new File(unzipDestinationDirectory, currentEntry);

                // skip entries that would land outside the target folder
                if (!destFile.getCanonicalPath().startsWith(destinationRoot)) {
                    continue;
                }

                //if entry is directory then create a directory
                if (entry.isDirectory()) {
                    //create directory
                    destFile.getParentFile().mkdirs();
                } else {
                    //else create the file
                    destFile.getParentFile().mkdirs();

                    //first create input stream for zip entry
                    BufferedInputStream is = new BufferedInputStream(zfile.getInputStream(entry));
                    // For a directory entry only its parent is created, so the directory itself
                    // appears once a file inside it is written; files are copied 2048 bytes at a
                    // time.
                    byte[] buffer = new byte[2048];

                    //create fileoutput stream
                    FileOutputStream fos = new FileOutputStream(destFile);

                    //create buffered output stream
                    BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
                    int count;
                    while ((count = is.read(buffer, 0, 2048)) != -1) {
                        //write current content to destination file
                        bos.write(buffer, 0, count);
                    }
                    bos.flush();
                    bos.close();
                    is.close();
                }
            }
            // Reached only when every entry was handled; an exception jumps straight to the catch.
            zfile.close();
        } catch (Exception e) {
            // Failures are only logged, so callers cannot tell a partial extraction from a
            // complete one.
            Logger.log(logTag, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Unzips zipPath into outputDir on a background thread. Then, on
     * the main thread, it deletes the zip and hides the progress view that extractAssetZip showed.
     */
    public void unzipStickerPack() {
        new AsyncTask() {
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // If the plain delete leaves the file in place, the name is also deleted from the
                // app's private files folder and the canonical path is tried once more.
                File file = new File(zipPath);
                file.delete();
                if (file.exists()) {
                    try {
                        getApplicationContext().deleteFile(file.getName());
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Closes the progress view opened in extractAssetZip's onPreExecute, ending the
                // start-up copy-and-unzip sequence.
                toggleProgressView(false);
                Logger.log(logTag, "##extractZIP DONE");

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected Object doInBackground(Object... params) {

                try {
                    unzip(zipPath, outputDir);
                } catch (Exception e) {
                    Logger.logException(e);
                }

                return null;
            }
        }.execute();
    }

    /**
     * Only clears edit mode; currentSticker is kept, so the same sticker is still the one switched
     * off when another is selected.
     */
    public void deselectSticker() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }

    /**
     * Save saves the frame and opens it in CropActivity, as Next does, and clears saveRequested so
     * the next back leaves. Discard finishes the activity.
     */
    public void showSaveDialog() {
        try {
            // Any earlier save dialog is closed and dropped before the new one is built.
            dismissAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.getDialogTheme(getHostActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        saveRequested = false;
                        new SaveFilesTask(true, false).execute(mainFrame);

                        Toast.makeText(getApplicationContext(),"GO Ahed",Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            });

            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        getHostActivity().finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            });

            // getButton returns the buttons only after show, so the colours are applied after the
            // dialog is on screen.
            alertDialog = builder.create();
            alertDialog.show();

            // The positive button takes the colour saved under APP_COLOR_THEME, or "#424242" by
            // default; a string parseColor cannot read throws and is logged by the outer catch.
            int appColor = Color.parseColor(AppUtils
                    .getStringPreference(getHostActivity(),
                            "APP_COLOR_THEME",
                            "#424242"));
            Button negButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negButton.setTextColor(getResources().getColor(
                    R.color.txt_light_gray));
            Button posButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            posButton.setTextColor(appColor);

        } catch (Exception e) {
            Logger.logException(e);

        }
    }

    /**
     * Back asks to save only after a button click has set saveRequested; otherwise it behaves as
     * the default Back.
     */
    @Override
    public void onBackPressed() {
        deselectSticker();
        if (saveRequested) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // Set before the switch, so any click, even a tap on the main image, makes the next Back
        // show the save dialog.
        saveRequested = true;
        deselectSticker();
        showInterstitialAd();
        showRotatingAd();

        // Next saves the frame; the category buttons open the emoji picker or StickerList with the
        // asset folders for that category.
        switch (v.getId()) {

            case R.id.img_next:
            {
                try {


                    new SaveFilesTask(true, false).execute(mainFrame);



                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            break;
            case R.id.img_main:

                deselectSticker();
                break;
            case R.id.img_celebrity:
                deselectSticker();
                showStickerDialog(getHostActivity());
                break;
            // StickerList gets a category key c and folder paths c1 to c16; keys c17 to c20 carry
            // the string NO/NO/NO, so all twenty keys are always set.
            case R.id.img_men: {
                Intent intent = new Intent(getApplicationContext(), StickerList.class);
                intent.putExtra("c", "one");
                intent.putExtra("c1", "sticker/men/hair_style/");
                intent.putExtra("c2", "sticker/men/mustache/");
                intent.putExtra("c3", "sticker/men/beard/");
                intent.putExtra("c4", "sticker/men/goggles/");
                intent.putExtra("c5", "sticker/men/caps/");
                intent.putExtra("c6", "sticker/men/turben/");
                intent.putExtra("c7", "sticker/men/tie/");
                intent.putExtra("c8", "sticker/men/eye_lence/");
                intent.putExtra("c9", "sticker/men/suit/");
                intent.putExtra("c10", "sticker/men/jacket/");
                intent.putExtra("c11", "sticker/men/kurta/");
                intent.putExtra("c12", "sticker/men/shirt/");
                intent.putExtra("c13", "sticker/men/sherwani/");
                intent.putExtra("c14", "sticker/men/tshirt/");
                intent.putExtra("c15", "sticker/men/police_suit/");
                intent.putExtra("c16", "sticker/men/six_pack/");
                intent.putExtra("c17", "NO/NO/NO");
                intent.putExtra("c18", "NO/NO/NO");
                intent.putExtra("c19", "NO/NO/NO");
                intent.putExtra("c20", "NO/NO/NO");
                startActivity(intent);
            }
            break;
            case R.id.img_women: {
                Intent intent = new Intent(getApplicationContext(), StickerList.class);
                intent.putExtra("c", "two");
                intent.putExtra("c1", "sticker/women/hairstyle/");
                intent.putExtra("c2", "sticker/women/flower_crown/");
                intent.putExtra("c3", "sticker/women/gold_crown/");
                intent.putExtra("c4", "sticker/women/chain/");
                intent.putExtra("c5", "sticker/women/neckless/");
                intent.putExtra("c6", "sticker/women/bindi/");
                intent.putExtra("c7", "sticker/women/eyebrow/");
                intent.putExtra("c8", "sticker/women/eyelashes/");
                intent.putExtra("c9", "sticker/women/earing/");
                intent.putExtra("c10", "sticker/women/piercing/");
                intent.putExtra("c11", "sticker/women/lips/");
                intent.putExtra("c12", "sticker/women/caps/");
                intent.putExtra("c13", "sticker/women/goggles/");
                intent.putExtra("c14", "sticker/women/short_dress/");
                intent.putExtra("c15", "sticker/women/long_dress/");
                intent.putExtra("c16", "sticker/women/shari/");
                intent.putExtra("c17", "sticker/women/sweatshirt/");
                intent.putExtra("c18", "sticker/women/tshirt/");
                intent.putExtra("c19", "NO/NO/NO");
                intent.putExtra("c20", "NO/NO/NO");
                startActivity(intent);
            }
            break;
            // Unlike the other categories, kids passes only sticker_type and no c keys.
            case R.id.img_kids: {
                Intent intent = new Intent(getApplicationContext(), StickerList.class);
                intent.putExtra("sticker_type", "kid");

                startActivity(intent);
            }
            break;
            // Ten folders go in c1 to c10, and c11 to c20 carry NO/NO/NO.
            case R.id.img_other: {
                Intent intent = new Intent(getApplicationContext(), StickerList.class);
                intent.putExtra("c", "three");
                intent.putExtra("c1", "sticker/other/birthday/");
                intent.putExtra("c2", "sticker/other/love/");
                intent.putExtra("c3", "sticker/other/monstar/");
                intent.putExtra("c4", "sticker/other/text/");
                intent.putExtra("c5", "sticker/other/dogy_face/");
                intent.putExtra("c6", "sticker/other/emoji/");
                intent.putExtra("c7", "sticker/other/flower/");
                intent.putExtra("c8", "sticker/other/creackers/");
                intent.putExtra("c9", "sticker/other/animal/");
                intent.putExtra("c10", "sticker/other/girl/");
                intent.putExtra("c11", "NO/NO/NO");
                intent.putExtra("c12", "NO/NO/NO");
                intent.putExtra("c13", "NO/NO/NO");
                intent.putExtra("c14", "NO/NO/NO");
                intent.putExtra("c15", "NO/NO/NO");
                intent.putExtra("c16", "NO/NO/NO");
                intent.putExtra("c17", "NO/NO/NO");
                intent.putExtra("c18", "NO/NO/NO");
                intent.putExtra("c19", "NO/NO/NO");
                intent.putExtra("c20", "NO/NO/NO");
                startActivity(intent);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Unregistering here matches the registration in onCreate, so broadcasts stop once the screen
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterStickerReceiver();
    }

    /**
     * Runs after onCreate as well as on every return to the screen, re-running the ad set-up
     * whenever a network is available.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * Renders a layout to a bitmap on a background thread, saves it through AppUtils.savePicture,
     * and on the main thread opens CropActivity with the saved path.
     */
    private class SaveFilesTask extends AsyncTask<RelativeLayout, Integer, String> {
        final boolean flagA, flagB;

        public SaveFilesTask(boolean a, boolean b) {
            flagA = a;
            flagB = b;
        }

        /**
         * Uses only the first layout passed in; the result is null when the bitmap is null or
         * saving throws, and a throw is reported through Logger.
         */
        @Override
        protected String doInBackground(RelativeLayout... params) {
            String saved = null;

            try {
                // A null bitmap skips saving and leaves the result null, which onPostExecute shows
                // as a failed save.
                Bitmap bmp = AppUtils.getLayoutBitmap(params[0]);
                if (bmp != null) {

                    saved = AppUtils.savePicture(getHostActivity(), bmp,
                            tempName, imageQuality, imageFormat);
                }

            } catch (Exception e) {
                Logger.reportException(getHostActivity(), "SaveFilesTask", e);
            }

            return saved;
        }

        /**
         * The progress view is hidden before the result is checked, so it closes on both success
         * and failure.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                toggleProgressView(false);

                // A null or empty result opens nothing and shows the failure toast, as does a
                // throw in this block.
                if (result != null && result.length() != 0) {
                    Intent intent = new Intent(getApplicationContext(), CropActivity.class);
                    intent.putExtra("image_uri", result);
                    startActivity(intent);
                } else {
                    Toast.makeText(getHostActivity(), R.string.failed_to_save,
                            Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(getHostActivity(), R.string.failed_to_save,
                        Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }

        }

        /**
         * Shows the progress view on the main thread before the frame is rendered; onPostExecute
         * hides it again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            toggleProgressView(true);

        }

    }

}
