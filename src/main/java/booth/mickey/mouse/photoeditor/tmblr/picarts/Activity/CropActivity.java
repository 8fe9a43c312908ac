/*
 * Lets the user choose a crop frame over an image whose path arrives in the "image_uri" extra,
 * then saves the crop and passes a saved copy's path to MagicActivity under the same key. onCreate
 * reads the path, wires the views and starts loading: the file is media-scanned for a content Uri,
 * and that Uri is loaded into the crop view on the UI thread. One shared click listener serves the
 * done button and six ratio buttons, and every click first checks storage permission. Saving runs
 * in an AsyncTask that writes a PNG into app files, copies it into a public Pictures subfolder and
 * hands that copy's path (outputPath) on.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Constants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CropActivity extends AdBaseActivity {

    private CropImageView cropImageView;
    /**
     * Log tag for this screen; getSimpleName gives the bare class name, here CropActivity.
     */
    String tag = getClass().getSimpleName();




    Button            doneButton;
    private TextView  freeCropButton;
    private TextView  crop11Button;
    private TextView  crop43Button;
    private TextView  crop169Button;
    private TextView  crop34Button;
    private TextView  crop916Button;


    /**
     * Path of the public copy in Pictures; saveCroppedImage sets it, and the done task then reads
     * it for the next screen's extra.
     */
    String outputPath;
    private String imagePath;
    /**
     * App-storage target of the crop; the done task must assign it before calling
     * saveCroppedImage, which writes into it.
     */
    File croppedFile;




    /**
     * Handles the done button and all six ratio buttons; views are told apart by reference
     * equality with the fields set in initViews.
     */
    View.OnClickListener cropClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays false only when permission is already granted, so a click that triggers the
            // permission request does nothing else.
            boolean isPermissionDenined = false;

            // Every action needs storage access; ask for it first and do nothing else on this click.
            if (!hasStoragePermission()) {
                isPermissionDenined = true;
                // The progress view shown during saving or loading is hidden again in
                // onActivityResult, whatever the result.
                requestStoragePermission(Constants.STORAGE_PERMISSION_REQUEST);
            }

            if (!isPermissionDenined) {


                if (v == doneButton) {

                    try {

                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                try {
                                    // The name carries the current time in whole seconds, e.g.
                                    // cropped_1234567890.png.
                                    croppedFile = new File(getFilesDir(), "cropped_" + (System.currentTimeMillis() / 1000) + ".png");

                                    // Must follow the croppedFile assignment above; an IOException
                                    // from the public copy lands in the catch below and makes this
                                    // task return false.
                                    saveCroppedImage();

                                    Intent intent = new Intent(getApplicationContext(), MagicActivity.class);
                                    // The next screen gets the public Pictures copy, not the
                                    // app-storage file.
                                    intent.putExtra("image_uri", outputPath);
                                    startActivity(intent);
                                    finish();
                                    return true;

                                } catch (Exception e) {
                                    // When saving fails, onPostExecute hides the progress view,
                                    // says so and keeps this screen open for another try.
                                    Logger.logException(getHostActivity(), "cropped_", e);

                                }
                                return false;
                            }

                            @Override
                            protected void onPostExecute(Boolean saved) {
                                super.onPostExecute(saved);
                                toggleProgressView(false);

                                // true only when saving and starting MagicActivity both finished
                                // without an exception.
                                if (saved) {
                                    finish();
                                } else {
                                    alertDialogManager.showMessage(getHostActivity(), getString(R.string.failed_to_save));
                                }
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Runs on the UI thread before doInBackground, so the progress
                                // view is visible for the whole save.
                                toggleProgressView(true);
                            }
                        }.execute();


                    } catch (Exception e) {
                        Logger.logException(getHostActivity(), "cropped_", e);

                    }

                } else if (v == freeCropButton) {

                    try {
                        // Each of these branches only switches the crop frame's aspect; initViews
                        // starts it at SQUARE, and any library exception is logged and ignored.
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception e) {
                        Logger.logException(e);

                    }


                } else if (v == crop11Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    } catch (Exception e) {
                        Logger.logException(e);

                    }

                } else if (v == crop43Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception e) {
                        Logger.logException(e);

                    }

                } else if (v == crop169Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } catch (Exception e) {
                        Logger.logException(e);

                    }

                } else if (v == crop34Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception e) {
                        Logger.logException(e);

                    }


                } else if (v == crop916Button) {

                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    } catch (Exception e) {
                        Logger.logException(e);

                    }

                }

            }
        }
    };

    /**
     * Creates missing parent folders and an empty target, then transfers all of src's bytes from
     * position 0; both channels are closed in finally even when the transfer throws. An existing
     * dst is truncated by FileOutputStream before the copy.
     */
    public static void copyFile(File src, File dst) throws IOException {

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            dst.createNewFile();
        }

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());

        } finally {
            if (inChannel != null)
                inChannel.close();

            if (outChannel != null)
                outChannel.close();
        }
    }


    /**
     * Takes the path from the "image_uri" extra. An absent or empty value calls finish(), which
     * does not stop onCreate: initViews still runs, new File(null) throws, and loadImage's catch
     * shows the load-failure message.
     */
    private void readImagePath() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("image_uri")) {
            imagePath = bundle.getString("image_uri");

            Logger.log(tag, "file_path:" + imagePath);
        }

        if (imagePath == null || imagePath.length() == 0) {
            Logger.log(tag, "finish!!!");
            finish();
        }
    }


    /**
     * Finds and configures the crop view and buttons, and only then calls loadImage, which needs
     * the crop view ready.
     */
    private void initViews() {
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(cropClickListener);


        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        // Default frame is square; the ratio buttons change it later.
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        // Handles stay visible, while guide lines appear only while the frame is touched.
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        cropImageView.setFrameColor(ContextCompat.getColor(getHostActivity(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getHostActivity(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getHostActivity(), R.color.guide));

        freeCropButton = (TextView) findViewById(R.id.free_crop_btn);
        crop11Button = (TextView) findViewById(R.id.crop_11_btn);
        crop43Button = (TextView) findViewById(R.id.crop_43_btn);
        crop169Button = (TextView) findViewById(R.id.crop_169_btn);
        crop34Button = (TextView) findViewById(R.id.crop_34_btn);
        crop916Button = (TextView) findViewById(R.id.crop_916_btn);


        freeCropButton.setOnClickListener(cropClickListener);
        crop11Button.setOnClickListener(cropClickListener);
        crop43Button.setOnClickListener(cropClickListener);
        crop169Button.setOnClickListener(cropClickListener);
        crop34Button.setOnClickListener(cropClickListener);
        crop916Button.setOnClickListener(cropClickListener);


        loadImage();
    }

    // Writes the crop into app storage, then copies it into the public Pictures folder. A failed
    // copy is thrown on, so no path to a missing copy is handed to the next screen.
    private String saveCroppedImage() throws IOException {
        // Takes only the area inside the current crop frame.
        Bitmap bitmap = cropImageView.getCroppedBitmap();
        try {
            FileOutputStream out = new FileOutputStream(croppedFile);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Registers the app-storage file with the media store.
        AppUtils.scanFile(getHostActivity(), croppedFile);
        Logger.log(tag, "crop_path:" + croppedFile.getAbsolutePath());
        // Public copy under Pictures/Micky Mouse Photo Editor, named like the app-storage file
        // with the current time in seconds.
        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Micky Mouse Photo Editor/cropped" +
                "_" + System.currentTimeMillis() / 1000 + ".png";

        File cropfile = new File(outputPath);
        try {
            copyFile(croppedFile, cropfile);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }


        // Returns the app-storage path; the caller reads outputPath instead.
        return croppedFile.getAbsolutePath();
    }


    /**
     * Shows the progress view first. It is hidden by the load callbacks, by a catch block, or with
     * the failure message when the path is no file or the scan gives no Uri.
     */
    private void loadImage() {
        Logger.log(tag, "file_path:" + imagePath);


        try {
            toggleProgressView(true);

            File pictureFile = new File(imagePath);
            // Only regular files are scanned; a directory or a missing path fails to load.
            if (pictureFile.isFile()) {

                // Scan the file first so a content Uri is available for the crop view.
                MediaScannerConnection.scanFile(getHostActivity(), new String[]{pictureFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, final Uri picUri) {
                                // A null Uri means the scan did not register the file; that branch
                                // hides the progress view and shows the failure message.
                                if (picUri != null) {
                                    try {
                                        // View and dialog work from the scanner callback is posted
                                        // to the UI thread.
                                        getHostActivity().runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Logger.log(tag, "picUri : " + picUri);
                                                try {
                                                    // Loads asynchronously; the callbacks end the
                                                    // progress view, adding the failure message on
                                                    // error.
                                                    cropImageView.startLoad(picUri, new LoadCallback() {

                                                        @Override
                                                        public void onError() {
                                                            toggleProgressView(false);
                                                            alertDialogManager.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
                                                        }

                                                        @Override
                                                        public void onSuccess() {
                                                            toggleProgressView(false);
                                                        }

                                                    });
                                                } catch (Exception e) {
                                                    Logger.logException(getHostActivity(), tag, e);

                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        Logger.logException(getHostActivity(), tag, e);
                                        toggleProgressView(false);
                                        alertDialogManager.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
                                    }

                                } else {
                                    getHostActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleProgressView(false);
                                            alertDialogManager.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
                                        }
                                    });
                                }
                            }
                        });

            } else {
                // The path is a directory or does not exist, so nothing is scanned.
                toggleProgressView(false);
                alertDialogManager.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
            }
        } catch (Exception e) {
            Logger.logException(getHostActivity(), tag, e);
            toggleProgressView(false);
            alertDialogManager.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers the return from the permission request, so no spinner is left behind.
        toggleProgressView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the crop screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        // Must run before initViews, because loadImage reads imagePath.
        readImagePath();
        initViews();


        // Ads are set up only when a network is reachable.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            initAdView(R.id.adLayout);
            showRotatingAd();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Errors from hiding the ad are logged so super.onDestroy still runs.
            hideAdView(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }


}
