/*
 * Lets the user recolor one sticker image and save the result. onCreate reads the sticker path
 * from the intent and loads it into originalBitmap. The default button, ten swatches and the
 * color-picker dialog each rebuild tintedBitmap from originalBitmap through tintBitmap, so tints
 * replace each other instead of stacking. The opacity seek bar redraws from tintedBitmap with
 * setBitmapAlpha, while the hue seek bar only sets a color filter on the ImageView. OK runs
 * SaveImageTask, which saves the ImageView's bitmap off the UI thread and, on success, broadcasts
 * the saved path and closes the screen.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.filter.HueFilter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity itself is the click listener for every swatch and button and the listener for the
 * opacity seek bar; onClick tells the sources apart by view id.
 */
public class StikerEdit extends AdBaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Each swatch ImageView has a matching ring ImageView in the next field group; the ring marks
	 * the current choice.
	 */
	ImageView imgSticker, imgDefault, swatch1, swatch2, swatch3, swatch4,
			swatch5, swatch6, swatch7, swatch8, swatch9, swatch10, imgColorPk;
	ImageView defaultRing, swatchRing1, swatchRing2, swatchRing3, swatchRing4,
			swatchRing5, swatchRing6, swatchRing7, swatchRing8, swatchRing9,
			swatchRing10, colorPkRing;
	SeekBar colorSeekBar,adjustSeekBar;
	Button btnOk, btnBack;
	/**
	 * savedFlag and editFlag hold "0" or "1" as strings, compared with equals rather than ==.
	 */
	String stickerPath, defaultColor, savedFlag, editFlag, swatchColor1,
			swatchColor2, swatchColor3, swatchColor4, swatchColor5,
			swatchColor6, swatchColor7, swatchColor8, swatchColor9,
			swatchColor10;
	/**
	 * originalBitmap is the loaded sticker and the base for every tint. tintedBitmap is the
	 * current tint and the base for every opacity change. adjustedBitmap keeps the last opacity
	 * result.
	 */
	Bitmap originalBitmap, tintedBitmap, adjustedBitmap;
	ImageLoader imageLoader;
	/**
	 * Starting color of the picker dialog; updated each time the dialog's OK button is pressed.
	 */
	private int pickedColor = Color.WHITE;
	File storageDir, outputFile;
	/**
	 * Drives the second seek bar. The shift is progress minus 100, so 100 gives 0, 150 gives +50
	 * and 40 gives -60. The filter goes on the view rather than into a bitmap, so it stays on top
	 * of later tint and opacity changes.
	 */
	SeekBar.OnSeekBarChangeListener hueListener = new SeekBar.OnSeekBarChangeListener() {

		@Override

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Logger.debug(logTag, "Hue Adjust Seekbar");
			

			int hueShift = progress == 100 ? 0 : progress - 100;
			
			imgSticker.setColorFilter(HueFilter.createFilter((float) hueShift));

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	};
	/**
	 * Returns a new ARGB_8888 bitmap the same size as the input. Every pixel with alpha takes the
	 * given color, and transparent areas stay transparent. The input bitmap is never modified.
	 * With no bitmap yet (the sticker not loaded), there is nothing to tint and null is returned.
	 */
	public static Bitmap tintBitmap(Bitmap bitmap, int color) {
		if (bitmap == null) return null;
	    Paint paint = new Paint();
	    Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	            .getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvasResult = new Canvas(bitmapResult);
	    paint.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.OVERLAY));
	    canvasResult.drawBitmap(bitmap, 0, 0, paint);
	    
	  bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    canvasResult = new Canvas(bitmapResult);
	    // With SRC_ATOP, each pixel keeps its own alpha and its color is replaced by the tint,
	    // weighted by the tint's alpha. The fully transparent default color #00000000 therefore
	    // leaves every pixel unchanged, which is how the default button shows the original colors.
	    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
	    canvasResult.drawBitmap(bitmap, 0, 0, paint);
	    return bitmapResult;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stiker_edit);

		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			initAdView(R.id.adLayout);
			maybeShowInterstitial();
		}

		// savedFlag "0" means the untinted original has not yet been written to the temp file; the
		// first load callback flips it to "1".
		savedFlag = "0";
		editFlag = "0";
		storageDir = Environment.getExternalStorageDirectory();

		// Fully transparent, so tinting with it reproduces the original sticker.
		defaultColor = "#00000000";

		
				swatchColor1 = "#ffe0bd"; // 255,224,189
			swatchColor2 = "#ffcd94"; // 255,205,148
			

				swatchColor3 = "#eac086"; // 234,192,134
			swatchColor4 = "#ffad60"; // 255,173,96
			

				swatchColor5 = "#ffe39f"; // 255,227,159
			swatchColor6 = "#8d5524"; // 141,85,36
			

				swatchColor7 = "#c68642"; // 198,134,66
			swatchColor8 = "#e0ac69"; // 224,172,105
			

				swatchColor9 = "#f1c27d"; // 241,194,125
			swatchColor10 = "#ffdbac"; // 255,219,172
			

		btnOk = (Button) findViewById(R.id.btn_ok);
		btnBack = (Button) findViewById(R.id.btn_back);
		imgSticker = (ImageView) findViewById(R.id.img_stiker);
		imgDefault = (ImageView) findViewById(R.id.img_default);
		colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
		colorSeekBar.setOnSeekBarChangeListener(this);
		swatch1 = (ImageView) findViewById(R.id.c1);
		swatch2 = (ImageView) findViewById(R.id.c2);
		swatch3 = (ImageView) findViewById(R.id.c3);
		swatch4 = (ImageView) findViewById(R.id.c4);
		swatch5 = (ImageView) findViewById(R.id.c5);
		swatch6 = (ImageView) findViewById(R.id.c6);
		swatch7 = (ImageView) findViewById(R.id.c7);
		swatch8 = (ImageView) findViewById(R.id.c8);
		swatch9 = (ImageView) findViewById(R.id.c9);
		swatch10 = (ImageView) findViewById(R.id.c10);
		imgColorPk = (ImageView) findViewById(R.id.img_color_pk);

		defaultRing = (ImageView) findViewById(R.id.img_default_r);
		swatchRing1 = (ImageView) findViewById(R.id.c1_r);
		swatchRing2 = (ImageView) findViewById(R.id.c2_r);
		swatchRing3 = (ImageView) findViewById(R.id.c3_r);
		swatchRing4 = (ImageView) findViewById(R.id.c4_r);
		swatchRing5 = (ImageView) findViewById(R.id.c5_r);
		swatchRing6 = (ImageView) findViewById(R.id.c6_r);
		swatchRing7 = (ImageView) findViewById(R.id.c7_r);
		swatchRing8 = (ImageView) findViewById(R.id.c8_r);
		swatchRing9 = (ImageView) findViewById(R.id.c9_r);
		swatchRing10 = (ImageView) findViewById(R.id.c10_r);
		colorPkRing = (ImageView) findViewById(R.id.img_color_pk_r);
		// Only the ring of the current choice is visible, and the default choice starts selected.
		hideColorRings();
		defaultRing.setVisibility(View.VISIBLE);

		try {
			// Theme color from preferences, defaulting to #424242. A malformed stored string makes
			// parseColor throw, which is caught, so the picker icon is simply left untinted.
			String color = AppUtils.getStringPreference(getHostActivity(), "APP_COLOR_THEME", "#424242");
			int colorCode = Color.parseColor(color);
			
			imgColorPk.setColorFilter(colorCode,PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) {
			Logger.logException(e);
		}
		
		GradientDrawable cPickerDrawable = new GradientDrawable();
		cPickerDrawable.setColor(Color.parseColor("#424242")); // Background
																// color
		cPickerDrawable.setCornerRadius(5); // Border corner radius

		// Each swatch shows its color as a rounded rectangle. The hex strings are literals set
		// above, so parseColor cannot fail here.
		GradientDrawable swatchDrawable1 = new GradientDrawable();
		swatchDrawable1.setColor(Color.parseColor(swatchColor1)); // Background
																	// color
		swatchDrawable1.setCornerRadius(5); // Border corner radius
		swatch1.setImageDrawable(swatchDrawable1);

		GradientDrawable swatchDrawable2 = new GradientDrawable();
		swatchDrawable2.setColor(Color.parseColor(swatchColor2)); // Background
																	// color
		swatchDrawable2.setCornerRadius(5); // Border corner radius
		swatch2.setImageDrawable(swatchDrawable2);

		GradientDrawable swatchDrawable3 = new GradientDrawable();
		swatchDrawable3.setColor(Color.parseColor(swatchColor3)); // Background
																	// color
		swatchDrawable3.setCornerRadius(5); // Border corner radius
		swatch3.setImageDrawable(swatchDrawable3);

		GradientDrawable swatchDrawable4 = new GradientDrawable();
		swatchDrawable4.setColor(Color.parseColor(swatchColor4)); // Background
																	// color
		swatchDrawable4.setCornerRadius(5); // Border corner radius
		swatch4.setImageDrawable(swatchDrawable4);

		GradientDrawable swatchDrawable5 = new GradientDrawable();
		swatchDrawable5.setColor(Color.parseColor(swatchColor5)); // Background
																	// color
		swatchDrawable5.setCornerRadius(5); // Border corner radius
		swatch5.setImageDrawable(swatchDrawable5);

		GradientDrawable swatchDrawable6 = new GradientDrawable();
		swatchDrawable6.setColor(Color.parseColor(swatchColor6)); // Background
																	// color
		swatchDrawable6.setCornerRadius(5); // Border corner radius
		swatch6.setImageDrawable(swatchDrawable6);

		GradientDrawable swatchDrawable7 = new GradientDrawable();
		swatchDrawable7.setColor(Color.parseColor(swatchColor7)); // Background
																	// color
		swatchDrawable7.setCornerRadius(5); // Border corner radius
		swatch7.setImageDrawable(swatchDrawable7);

		GradientDrawable swatchDrawable8 = new GradientDrawable();
		swatchDrawable8.setColor(Color.parseColor(swatchColor8)); // Background
																	// color
		swatchDrawable8.setCornerRadius(5); // Border corner radius
		swatch8.setImageDrawable(swatchDrawable8);

		GradientDrawable swatchDrawable9 = new GradientDrawable();
		swatchDrawable9.setColor(Color.parseColor(swatchColor9)); // Background
																	// color
		swatchDrawable9.setCornerRadius(5); // Border corner radius
		swatch9.setImageDrawable(swatchDrawable9);

		GradientDrawable swatchDrawable10 = new GradientDrawable();
		swatchDrawable10.setColor(Color.parseColor(swatchColor10)); // Background
																	// color
		swatchDrawable10.setCornerRadius(5); // Border corner radius
		swatch10.setImageDrawable(swatchDrawable10);

		imgDefault.setOnClickListener(this);
		swatch1.setOnClickListener(this);
		swatch2.setOnClickListener(this);
		swatch3.setOnClickListener(this);
		swatch4.setOnClickListener(this);
		swatch5.setOnClickListener(this);
		swatch6.setOnClickListener(this);
		swatch7.setOnClickListener(this);
		swatch8.setOnClickListener(this);
		swatch9.setOnClickListener(this);
		swatch10.setOnClickListener(this);
		imgColorPk.setOnClickListener(this);

		btnOk.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();

		Intent in = getIntent();
		stickerPath = in.getStringExtra("sticker_path");
		Logger.info(logTag, "stiker_path--------" + stickerPath);
		// Loads asynchronously. When the bitmap is ready it becomes originalBitmap and is shown
		// with the default tint.
		Glide.with(getApplicationContext()).load(stickerPath)
				.asBitmap().into(
						new SimpleTarget<Bitmap>() {

							@Override
							public void onResourceReady(Bitmap resource,
									GlideAnimation<? super Bitmap> glideAnimation) {
								originalBitmap = resource;
								tintedBitmap = tintBitmap(originalBitmap,
										Color.parseColor(defaultColor));
								imgSticker.setImageBitmap(tintedBitmap);

								// Both loaders run this check, so whichever finishes first writes
								// the temp copy, and the later one only refreshes originalBitmap
								// and the display.
								if (savedFlag.equals("0")) {
									savedFlag = "1";
									saveBitmap(originalBitmap);
								}

							}

						});
		// A second load of the same file; its result overwrites originalBitmap. Failure and cancel
		// are ignored, so if both loads fail originalBitmap stays null and every tint yields null.
		imageLoader.loadImage("file://" + stickerPath,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						originalBitmap = loadedImage;
						tintedBitmap = tintBitmap(originalBitmap,
								Color.parseColor(defaultColor));
						imgSticker.setImageBitmap(tintedBitmap);

						if (savedFlag.equals("0")) {
							savedFlag = "1";
							saveBitmap(originalBitmap);
						}

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		
		// Wired last. Its listener works only on the view, so it does not depend on a bitmap
		// having loaded.
		adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_color);
		adjustSeekBar.setOnSeekBarChangeListener(hueListener);

	}

	/**
	 * Writes b as PNG to the fixed temp file, replacing any earlier copy. PNG is lossless, so the
	 * quality value of 100 has no effect. Errors are only logged, and outputFile keeps the path
	 * even when the write fails.
	 */
	private void saveBitmap(Bitmap b) {
		outputFile = createImageFile();
		if (outputFile == null) {
			Log.d(logTag, "Error creating media file, check storage permissions: ");
		} else {
			try {
				FileOutputStream fos = new FileOutputStream(outputFile);
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (FileNotFoundException e) {
				Log.d(logTag, "File not found: " + e.getMessage());
			} catch (IOException e) {
				Log.d(logTag, "Error accessing file: " + e.getMessage());
			}
		}
	}

	/**
	 * Stores the dialog's choice so the next opening of the dialog starts from it.
	 */
	private void setPickedColor(int color) {
		pickedColor = color;
	}

	/**
	 * Returns a File for img.png in the dot-prefixed .TEMP folder on external storage. Returns
	 * null only when that folder is missing and mkdirs fails. The file itself is created later,
	 * when it is written.
	 */
	private File createImageFile() {
		File dir = new File(Environment.getExternalStorageDirectory() +"/"+".TEMP");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return null;
			}
		}

		File tmpFile = new File(dir.getPath() + File.separator + "img.png");
		return tmpFile;
	}

	/**
	 * Opacity bar. It always redraws from tintedBitmap, not from the image on screen, so moving
	 * back to 255 restores full opacity. Programmatic setProgress calls that change the value also
	 * land here.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Marks that opacity was changed; every color choice sets it back to "0" before resetting
		// the bar.
		editFlag = "1";
		adjustedBitmap = setBitmapAlpha(tintedBitmap, progress);
		imgSticker.setImageBitmap(setBitmapAlpha(tintedBitmap, progress));

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * alpha is the paint alpha from 0 to 255, applied on top of each pixel's own alpha. The result
	 * is a new bitmap, and the input is not changed. A null bitmap gives null.
	 */
	public Bitmap setBitmapAlpha(Bitmap bitmap, int alpha) {
		if (bitmap == null) return null;

		Bitmap myBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);
		// Clears the new bitmap to transparent so areas outside the sticker stay see-through.
		myCanvas.drawARGB(0, 0, 0, 0);
		Paint myPaint = new Paint();
		// The paint alpha scales each pixel's own alpha. A pixel with alpha 200 drawn at 128 ends
		// near 100, and 255 leaves it unchanged.
		myPaint.setAlpha(alpha);
		myCanvas.drawBitmap(bitmap, 0, 0, myPaint);
		return myBitmap;

	}
	
	/**
	 * Called before each selection shows its own ring, so exactly one ring stays visible.
	 */
	public void hideColorRings() {
		defaultRing.setVisibility(View.GONE);
		swatchRing1.setVisibility(View.GONE);
		swatchRing2.setVisibility(View.GONE);
		swatchRing3.setVisibility(View.GONE);
		swatchRing4.setVisibility(View.GONE);
		swatchRing5.setVisibility(View.GONE);
		swatchRing6.setVisibility(View.GONE);
		swatchRing7.setVisibility(View.GONE);
		swatchRing8.setVisibility(View.GONE);
		swatchRing9.setVisibility(View.GONE);
		swatchRing10.setVisibility(View.GONE);
		colorPkRing.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Counter updates are wrapped so a preference failure cannot stop the click from being
		// handled. Ads are shown on every click, including back, before the switch runs.
		try {
			AppUtils.putIntPreference(getHostActivity(), "Common_Counter", 0);
			AppUtils.incrementCommonCounter(getHostActivity());
		} catch (Exception e) {
			Logger.logException(e);
		}
		showInterstitialAd();
		showRotatingAd();

		switch (v.getId()) {

		// tintedBitmap is assigned before setProgress(255). If the bar moves, the opacity redraw
		// it triggers then starts from the new tint. Resetting to 255 also drops any earlier
		// transparency.
		case R.id.img_default:
			editFlag = "0";
			tintedBitmap = tintBitmap(originalBitmap,
					Color.parseColor(defaultColor));
			imgSticker.setImageBitmap(tintedBitmap);
			hideColorRings();
			defaultRing.setVisibility(View.VISIBLE);
			colorSeekBar.setProgress(255);
			break;
		// Swatches c1 to c10 follow the default case exactly and differ only in the color string
		// and the ring they reveal.
		case R.id.c1:
			editFlag = "0";
			tintedBitmap = tintBitmap(originalBitmap,
					Color.parseColor(swatchColor1));
			imgSticker.setImageBitmap(tintedBitmap);
			hideColorRings();
			swatchRing1.setVisibility(View.VISIBLE);
			colorSeekBar.setProgress(255);
			break;
		case R.id.c2:
			editFlag = "0";
			tintedBitmap = tintBitmap(originalBitmap,
					Color.parseColor(swatchColor2));
			imgSticker.setImageBitmap(tintedBitmap);
			hideColorRings();
			swatchRing2.setVisibility(View.VISIBLE);
			colorSeekBar.setProgress(255);
			break;
		case R.id.c3:
			editFlag = "0";
			tintedBitmap = tintBitmap(originalBitmap,
					Color.parseColor(swatchColor3));
			imgSticker.setImageBitmap(tintedBitmap);
			hideColorRings();
			swatchRing3.setVisibility(View.VISIBLE);
			colorSeekBar.setProgress(255);
			break;
		case R.id.c4:
			editFlag = "0";
			tintedBitmap = tintBitmap(originalBitmap,
					Color.parseColor(swatchColor4));
			imgSticker.setImageBitmap(tintedBitmap);
			hideColorRings();
			swatchRing4.setVisibility(View.VISIBLE);
			colorSeekBar.setProgress(255);
			break;
		case R.id.c5:
			editFlag = "0";
			tintedBitmap = tintBitmap(originalBitmap,
					Color.parseColor(swatchColor5));
			imgSticker.setImageBitmap(tintedBitmap);
			hideColorRings();
			swatchRing5.setVisibility(View.VISIBLE);
			colorSeekBar.setProgress(255);
			break;
		case R.id.c6:
			editFlag = "0";
			tintedBitmap = tintBitmap(originalBitmap,
					Color.parseColor(swatchColor6));
			imgSticker.setImageBitmap(tintedBitmap);
			hideColorRings();
			swatchRing6.setVisibility(View.VISIBLE);
			colorSeekBar.setProgress(255);
			break;
		case R.id.c7:
			editFlag = "0";
			tintedBitmap = tintBitmap(originalBitmap,
					Color.parseColor(swatchColor7));
			imgSticker.setImageBitmap(tintedBitmap);
			hideColorRings();
			swatchRing7.setVisibility(View.VISIBLE);
			colorSeekBar.setProgress(255);
			break;
		case R.id.c8:
			editFlag = "0";
			tintedBitmap = tintBitmap(originalBitmap,
					Color.parseColor(swatchColor8));
			imgSticker.setImageBitmap(tintedBitmap);
			hideColorRings();
			swatchRing8.setVisibility(View.VISIBLE);
			colorSeekBar.setProgress(255);
			break;
		case R.id.c9:
			editFlag = "0";
			tintedBitmap = tintBitmap(originalBitmap,
					Color.parseColor(swatchColor9));
			imgSticker.setImageBitmap(tintedBitmap);
			hideColorRings();
			swatchRing9.setVisibility(View.VISIBLE);
			colorSeekBar.setProgress(255);
			break;
		case R.id.c10:
			editFlag = "0";
			tintedBitmap = tintBitmap(originalBitmap,
					Color.parseColor(swatchColor10));
			imgSticker.setImageBitmap(tintedBitmap);
			hideColorRings();
			swatchRing10.setVisibility(View.VISIBLE);
			colorSeekBar.setProgress(255);
			break;
		// The dialog starts at pickedColor and uses a flower wheel with density 10. Live color
		// changes are only logged; nothing is applied until OK.
		case R.id.img_color_pk:
			// Initialize a new color picker dialog instance
			ColorPickerDialogBuilder
					.with(this)
					.setTitle("Choose color")
					.initialColor(pickedColor)
					.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
					.density(10)
					.setOnColorChangedListener(new OnColorChangedListener() {
						@Override
						public void onColorChanged(int selectedColor) {
							// Handle on color change
							Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(selectedColor));
						}
					})

					.setOnColorSelectedListener(new OnColorSelectedListener() {
						@Override
						public void onColorSelected(int selectedColor) {
						}
					})

					.setPositiveButton("ok", new ColorPickerClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int selectedColor, Integer[] allColors) {
							// pickedColor is stored first, whether or not allColors is null.
							setPickedColor(selectedColor);
							if (allColors != null) {
								StringBuilder sb = null;

								// Loop all colors
								for (Integer color : allColors) {
									if (color == null)
										continue;
									if (sb == null)
										sb = new StringBuilder("Color List:");
									sb.append("\r\n#"+ Integer.toHexString(color.intValue()).toUpperCase());
								}
								// The new tint, ring and opacity reset are applied only inside the
								// allColors non-null branch. The order matches the swatch cases,
								// so setProgress redraws from the new tint.
								tintedBitmap = tintBitmap(originalBitmap,
										selectedColor);
								imgSticker.setImageBitmap(tintedBitmap);
								hideColorRings();
								colorPkRing.setVisibility(View.VISIBLE);
								editFlag = "0";
								colorSeekBar.setProgress(255);
							}
						}
					}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.showBorder(false).showColorEdit(true).showAlphaSlider(false).showLightnessSlider(true)
					.setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
					.build().show();

			break;
		// broadcastResult is true and finishOnSave is false, so a successful save broadcasts both
		// intents and then closes the screen. The ImageView is passed as the task parameter so the
		// background thread reads its bitmap.
		case R.id.btn_ok:
			try {

				Logger.info(logTag, "" + outputFile.getAbsolutePath());

				new SaveImageTask(true, false).execute(new ImageView[]{imgSticker});

			} catch (Exception e) {
				Logger.logException(e);
			}
			break;
		// Leaves without saving; the temp copy written on load stays on disk.
		case R.id.btn_back:

			finish();
			break;
		}

	}


	/**
	 * Format and quality passed to AppUtils.savePicture for the final save.
	 */
	private String imageFormat = "png";
	private int saveQuality = 100;

	/**
	 * Uses the raw AsyncTask type. The parameter is an ImageView, and the result is the saved path
	 * as a String, or null when nothing was saved.
	 */
	private class SaveImageTask extends AsyncTask {
		/**
		 * If finishOnSave is true the screen closes without broadcasting, so it takes priority
		 * over broadcastResult.
		 */
		final boolean broadcastResult;
		final boolean finishOnSave;
		
		public SaveImageTask( boolean broadcastResult,
				boolean finishOnSave) {

			this.broadcastResult = broadcastResult;
			this.finishOnSave = finishOnSave;
		}
		@Override
		protected Object doInBackground(Object[] params) {

			String result = null;
			try {
				
				// A parameter that is not an ImageView throws ClassCastException. It is caught and
				// logged, and the result stays null.
				ImageView img = (ImageView) params[0];
				Bitmap pic = AppUtils.getImageViewBitmap(img);

				if (pic != null) {

					// Only a non-null, non-empty string returned here counts as success in
					// onPostExecute.
					result = AppUtils.savePicture(getHostActivity(), pic,
							"temp", saveQuality, imageFormat);
				}
			} catch (Exception e) {
				Logger.logError(getHostActivity(), "SaveFilesTask", e);
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work, so the progress view shows while
			// saving.
			toggleProgressView(true);
		}

		@Override
		protected void onPostExecute(Object result2) {
			String result = (String) result2;
			super.onPostExecute(result);
			try {
				toggleProgressView(false);
				// A null or empty result only hides the progress view; the screen stays open and
				// no message appears. The toast shows only when this method itself throws.
				if (result != null && result.length() != 0) {
					if (finishOnSave)
						getHostActivity().finish();
					else {
						if (broadcastResult) {

							// Broadcast with the action ACTION_LIST and the extra FINISHLIST set
							// to FINISH. The action is a plain string, so any receiver registered
							// for it gets this intent.
							Intent intent = new Intent();
							intent.setAction("ACTION_LIST");
							Bundle b = new Bundle();
							
							b.putString("FINISHLIST", "FINISH");
							intent.putExtras(b);
							sendBroadcast(intent);

							// Sends the saved path under sticker_path, the same key this screen
							// reads its own input from.
							Intent intent2 = new Intent();
							intent2.setAction("ACTION_DASH");
							
							 Bundle b2 = new Bundle();
							
							 b2.putString("sticker_path", result);
							 intent2.putExtras(b2);
							 sendBroadcast(intent2);

							// Runs only after both broadcasts have been sent.
							finish();
						}
					}
				}
			} catch (Exception e) {
				Toast.makeText(getHostActivity(), R.string.failed_to_save,
						Toast.LENGTH_SHORT).show();
				Logger.logException(e);
			}
		}

	}

}
