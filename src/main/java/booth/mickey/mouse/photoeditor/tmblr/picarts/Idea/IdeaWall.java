/*
 * Displays one image at a time from a numbered online series and lets the user step through it,
 * download it, share it or pass it to a set-as chooser. Each image URL is the prefix from the
 * launching intent, then the position, a closing parenthesis and .jpg. onCreate picks the series
 * length from the prefix and loads the first image, and onClick either moves imagePosition with
 * wrap-around or starts a DownloadTask. The download buttons set pendingAction, which
 * onPostExecute reads once the file is written to choose between nothing further, scanAndOpen or a
 * share chooser. saveDir, fileName, outputFile and savedFilePath are set by downloadImage and
 * shared with the task and the delete button.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.AdBaseActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends AdBaseActivity implements View.OnClickListener{
	/**
	 * What follows a successful download: 0 nothing more, 1 the set-as chooser via scanAndOpen, 2
	 * the share chooser; it is reset to 0 once acted on.
	 */
	int pendingAction = 0;
	ImageView fullPhotoView,setWallpaperView,downloadView,shareView,previousView,nextView,downloadIconView;
	/**
	 * Position in the series once checkPosition has run; the same number goes into each image URL
	 * and saved file name.
	 */
	int imagePosition = 0;
	String currentUrl, urlPrefix;
    /**
     * Number of images in the current series; onCreate may replace the default of 90 based on the
     * URL prefix, and checkPosition wraps at it.
     */
    int pageSize =90;
    /**
     * Counts previous and next taps together so that every fourth one shows an interstitial.
     */
    int clickCount = 0;
	String saveDir, fileName, savedFilePath;
	File  outputFile;
	ProgressBar progressBar;
	FrameLayout setWallpaperFrame,downloadFrame,deleteFrame;

	/**
	 * Shows the bar with id progress, not the progress00 bar used by downloads, until Glide
	 * reports the image ready or failed.
	 */
	private void loadImage(String urlWithPosition) {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext())

                .load(urlWithPosition)
                .fitCenter()
                .crossFade()

                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(
                            GlideDrawable resource,
                            String model,
                            Target<GlideDrawable> target,
                            boolean isFromMemoryCache,
                            boolean isFirstResource) {

                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on to put the drawable into fullPhotoView
                        // itself.
                        return false;
                    }


                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // False here leaves the failure to Glide's own handling for the target.
                        return false;
                    }
                }).into(fullPhotoView);

    }

	/**
	 * Wraps a position stepped past either end of the series: 0 becomes pageSize, pageSize + 1
	 * becomes 1.
	 */
	private void checkPosition(int imagePosition){
        // The parameter holds the stepped value and the field receives the wrapped one; with
        // pageSize 90, position 1 stepped back to 0 becomes 90. onCreate also calls this, so a
        // start position of 0 opens on the last image.
        if (imagePosition == 0){
            this.imagePosition = pageSize;

        }
        if (imagePosition == pageSize + 1){
            this.imagePosition = 1;
        }

    }
    private void downloadImage(String url) {
        // The timestamp has one-second resolution, so two downloads of the same position within
        // one second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		saveDir = AppUtils.getOrCreateAppDirectory(getHostActivity(), true);
		// file name
		fileName = "Micky Mouse Photo Editor" + "_" + timeStamp + "_" + "0"
				+ imagePosition + ".jpg";
		// A 0 is always put before the position, so position 7 gives a name ending _07.jpg and 12
		// gives _012.jpg. DownloadTask writes to outputFile and returns savedFilePath on success.
		outputFile = new File(saveDir + "/" + fileName);
		// file full path
		savedFilePath = saveDir + "/" + fileName;
		// The caller sets pendingAction after this call; that still takes effect because
		// onPostExecute runs on the UI thread only after onClick has returned.
		new DownloadTask().execute(url);
	}
    public void scanAndOpen(String filePath) {
		try {
			File fileImage = new File(filePath);
			// Nothing happens if no regular file exists at the path.
			if (fileImage.isFile()) {

				// Scanning adds the file to the media store and yields the Uri that the intents
				// below carry.
				MediaScannerConnection.scanFile(getHostActivity(),
						new String[] { fileImage.toString() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(String path, final Uri uri) {
								try {
									// The intents are started from the UI thread because they are
									// launched from the scan completion callback.
									getHostActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Logger.log(logTag, "picUri : " + uri);
											try {
												// Offers the image through ACTION_ATTACH_DATA in a
												// chooser titled Set as:; if starting it throws, the
												// image is opened with plain ACTION_VIEW instead.
												Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
												intent.addCategory("android.intent.category.DEFAULT");
												intent.setDataAndType(uri, "image/*");
												intent.putExtra("mimeType", "image/*");
												startActivity(Intent.createChooser(intent, "Set as:"));

											} catch (Exception e) {
												Logger.logException(e);
												try {
													Intent intent = new Intent();
													intent.setAction(Intent.ACTION_VIEW);
													intent.setDataAndType(uri, "image/*");
													startActivity(intent);
												} catch (Exception e1) {
													Logger.logException(e1);
												}

											}
										}
									});

								} catch (Exception e) {
									Logger.logException(e);
									alertDialogManager.showMessage( getHostActivity(),getString(R.string.Fail_to_load_image));
								}
							}
						});
			}

		} catch (Exception e) {
			Logger.logException(e);
			alertDialogManager.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
		}
	}
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears Glide's memory cache, dropping images held in memory for this screen.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
	public void onClick(View v) {
		
		Logger.log("imgposition", "imgposition-PUB------>" + imagePosition);
		
		switch (v.getId()) {
		case R.id.img_previous:
			clickCount++;
			// clickCount is shared with the next button, so every fourth navigation tap in either
			// direction shows an interstitial.
			if (clickCount % 4 == 0){
				showInterstitialSafely();
			}
			// From position 1 this gives 0, which checkPosition turns into pageSize before the URL
			// is rebuilt.
			imagePosition--;
			checkPosition(imagePosition);
		    currentUrl = urlPrefix + imagePosition + ")" + ".jpg";
            loadImage(currentUrl);
            Logger.log("imgposition", "imgposition------->" + imagePosition);
			break;

		case R.id.img_next:
			clickCount++;
			if (clickCount % 4 == 0){
				showInterstitialSafely();
			}
			// From pageSize this gives pageSize + 1, which checkPosition turns into 1.
			imagePosition++;
			checkPosition(imagePosition);
			currentUrl = urlPrefix + imagePosition + ")" + ".jpg";
            loadImage(currentUrl);
            Logger.log("imgposition", "imgposition-+------>" + imagePosition);
			break;

		case R.id.action_bar_icon_downloand:
			// The three download buttons all download the current image and differ only in
			// pendingAction; 2 here leads to the share chooser.
			if (AppUtils.isNetworkAvailable(getHostActivity())) {
				currentUrl = urlPrefix + imagePosition + ")" + ".jpg";
				downloadImage(currentUrl);
				pendingAction = 2;
			} else {
				alertDialogManager.showAlert(getHostActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
			}
			break;

		case R.id.frmSetAsWallpaper:
			if (AppUtils.isNetworkAvailable(getHostActivity())) {
				currentUrl = urlPrefix + imagePosition + ")" + ".jpg";
				downloadImage(currentUrl);
				pendingAction = 1;
			} else {
				alertDialogManager.showAlert(getHostActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
			}
			break;

		case R.id.frmDownload:
			if (AppUtils.isNetworkAvailable(getHostActivity())) {
				currentUrl = urlPrefix + imagePosition + ")" + ".jpg";
				downloadImage(currentUrl);
				// 0 means the file is only saved and the download button is swapped for delete.
				pendingAction = 0;
			} else {
				alertDialogManager.showAlert(getHostActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
			}
			break;
			
		case R.id.frmdelete:
			// saveDir is set by any download attempt; the file at the latest savedFilePath is
			// deleted and the buttons are swapped back so the image can be downloaded again.
			if (saveDir != null){
				File photo = new File(savedFilePath);
				photo.delete();
				downloadFrame.setVisibility(View.VISIBLE);
				deleteFrame.setVisibility(View.GONE);
				alertDialogManager.showMessage(getHostActivity(), getString(R.string.Deleted_successfully));
			}
			break;
			
		default:
			break;
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idea_wall);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing start position defaults to 0, which checkPosition below turns into
			// pageSize.
			imagePosition = bundle.getInt("imgposition", 0);
			urlPrefix = getIntent().getExtras().getString("imgurl_name");
		}
		// The first matching substring decides the length, so a prefix containing both English and
		// love gets 144, and a prefix matching none keeps 90.
		if (urlPrefix.contains("English")){
            pageSize = 144;
        }
		else if(urlPrefix.contains("Hindi")){
            pageSize = 60;
        }
        else if(urlPrefix.contains("hug")){
            pageSize = 144;
        }
        else if(urlPrefix.contains("love")){
            pageSize = 90;
        }
        Color.parseColor("#424242");
        Color.parseColor("#77777777");
		fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
		// Gives the full image pinch-to-zoom.
		final ImageMatrixTouchHandler touchListener = new ImageMatrixTouchHandler(IdeaWall.this);
		fullPhotoView.setOnTouchListener(touchListener);
		setWallpaperView = (ImageView) findViewById(R.id.imgSetAsWallpaper);

		downloadView = (ImageView) findViewById(R.id.imgDownload);
		shareView = (ImageView) findViewById(R.id.imgShare);
		previousView = (ImageView) findViewById(R.id.img_previous);
		nextView = (ImageView) findViewById(R.id.img_next);
		downloadIconView = (ImageView) findViewById(R.id.action_bar_icon_downloand);
		downloadIconView.setOnClickListener(this);
		setWallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
		downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
		deleteFrame = (FrameLayout) findViewById(R.id.frmdelete);
		deleteFrame.setOnClickListener(this);
		// Delete stays hidden until a download succeeds.
		deleteFrame.setVisibility(View.GONE);
		nextView.setOnClickListener(this);
		previousView.setOnClickListener(this);
		setWallpaperFrame.setOnClickListener(this);
		downloadFrame.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progress00);
		checkPosition(imagePosition);
		currentUrl = urlPrefix + imagePosition + ")" + ".jpg";

		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			currentUrl = urlPrefix + imagePosition + ")" + ".jpg";
			loadImage(currentUrl);
		} else {
			alertDialogManager.showAlert(getHostActivity(),
					getString(R.string.connection_title),
					getString(R.string.connection_not_available));
		}
		savedFilePath = null;
		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			// The banner and interstitial are requested only when a network is available.
			initAdView(R.id.adLayout);
			maybeShowInterstitial();
		}

	}

	/**
	 * Downloads one URL on a background thread into outputFile while progress00 is shown, then
	 * reports on the UI thread and carries out pendingAction.
	 */
	class DownloadTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... stings) {
			try {
				URL url = new URL(stings[0]);
				// This first connection only supplies the content length for the percentage; the
				// bytes come from the second connection opened by url.openStream.
				URLConnection connection = url.openConnection();
				connection.connect();
				int lenghtOfFile = connection.getContentLength();

				// Both streams are closed on success and on failure, before the catch below
				// deletes the file.
				try (InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
					 OutputStream output = new FileOutputStream(outputFile)) {

					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while ((count = inputStream.read(data)) != -1) {
						total += count;
						// Percent done, for example 512000 of 1024000 bytes gives 50; a reported
						// length of 0 makes this long division throw, which lands in the catch as
						// a failed download.
						publishProgress("" + (int) (total * 100 / lenghtOfFile));
						output.write(data, 0, count);
					}
					output.flush();
				}
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				// A failed download leaves no empty or partial file, and null tells onPostExecute.
				outputFile.delete();
				return null;
			}

			return savedFilePath;
		}

		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String s) {
			progressBar.setVisibility(View.GONE);
			// A null result means the download failed, so the buttons stay as they were.
			if (s == null) {
				alertDialogManager.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
				return;
			}
			alertDialogManager.showMessage(getHostActivity(), getString(R.string.Downloaded_successfully));
			downloadFrame.setVisibility(View.GONE);
			deleteFrame.setVisibility(View.VISIBLE);
			if (savedFilePath != null) {
				// Each action resets pendingAction to 0 before running, so it runs once per
				// download.
				if (pendingAction == 1) {
					pendingAction = 0;
					scanAndOpen(savedFilePath);
				}

				if (pendingAction == 2) {
					pendingAction = 0;
					AdConstants.shareImageChooser(getHostActivity(), savedFilePath,
							fileName);
				}
			}
		}
	}
}
