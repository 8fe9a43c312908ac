/*
 * Drives the crop screen and the effects editor (MagicActivity) with a 400 x 300 four-stripe
 * picture, and checks their output pixel by pixel with native graphics. Most tests start from
 * openEditor, which writes the picture to the public folder, crops it square with Done, opens the
 * editor the crop started and waits for its photo. Helpers then click, touch and stroke views,
 * idle the main looper, and render views into bitmaps to read colours. Expected colours are
 * computed apart from the app: filtered passes one pixel through a ColorFilter, and lookedUp reads
 * a lookup-cube image the way an effect should.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.CropActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.MagicActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.SharePhoto;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.StickerActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.StikerEdit;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.TextActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.filter.HueFilter;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.sticker.StickerView;

/** Crop and the effects editor, each job from the picture the sticker editor's Next saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsEditorTest {

    // The picture: 400 x 300, stripes of 100 px (blue values sit on lookup tiles 0, 63, 0, 42).
    static final int BLACK = 0xFF000000, WHITE = 0xFFFFFFFF, ORANGE = 0xFFC87800, TEAL = 0xFF28A0AA;
    // Stripe centres across the square crop (x 50..350 of the picture).
    static final float[] AT = {25 / 300f, 100 / 300f, 200 / 300f, 275 / 300f};
    /**
     * STRIPES[s] is the colour expected at AT[s] when nothing is applied, for example ORANGE at
     * 200/300 of the square crop.
     */
    static final int[] STRIPES = {BLACK, WHITE, ORANGE, TEAL};

    /**
     * Both fields are set afresh in setUp. pictures is the app's folder under the public Pictures
     * directory, which holds the saved picture and every public copy.
     */
    Application app;
    File pictures;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDevice();
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front because crop and save write to public
        // storage; one test later denies the write permission to reach the refusal path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Micky Mouse Photo Editor");
    }

    @Test
    public void cropShowsPhotoEachRatioSetsFrameDoneSavesBothCopiesAndOpensEditor() throws Exception {
        String picture = savedPicture();
        // sizes[i] is the crop buttons[i] should give on the 400 x 300 picture. Free keeps
        // everything, and each ratio takes the largest centred frame that fits: 16:9 gives 400 x
        // 225, and 9:16 gives 300 * 9 / 16 = 168.75, stored as 168.
        int[] buttons = {R.id.free_crop_btn, R.id.crop_11_btn, R.id.crop_43_btn, R.id.crop_169_btn, R.id.crop_34_btn, R.id.crop_916_btn};
        int[][] sizes = {{400, 300}, {300, 300}, {400, 300}, {400, 225}, {225, 300}, {168, 300}};
        for (int i = 0; i < buttons.length; i++) {
            // The app's files are emptied each round, so own[0] below can only be the copy this
            // round saved.
            for (File f : app.getFilesDir().listFiles()) f.delete();
            final CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                    new Intent(app, CropActivity.class).putExtra("image_uri", picture)).setup().get();
            final CropImageView view = crop.findViewById(R.id.cropimageview);
            TestSupport.idleMainLooperUntil(() -> view.getDrawable() != null, 10000);
            // A width of 400 shows the full-size picture was loaded, not a scaled-down one.
            assertEquals(400, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

            crop.findViewById(buttons[i]).performClick();
            crop.findViewById(R.id.btn_done).performClick();
            // Done saves in the background, so the test waits for the activity to finish before
            // reading which activity it started.
            TestSupport.idleMainLooperUntil(crop::isFinishing, 10000);
            Intent next = shadowOf(crop).getNextStartedActivity();
            assertEquals(MagicActivity.class.getName(), next.getComponent().getClassName());
            String copy = next.getStringExtra("image_uri");
            // One copy goes to the public folder with a cropped_ prefix and another into the app's
            // files; both are decoded and checked below.
            assertTrue(copy, copy.startsWith(pictures.getPath() + "/cropped_"));
            File[] own = app.getFilesDir().listFiles((d, n) -> n.startsWith("cropped_"));
            for (String path : new String[]{copy, own[0].getPath()}) {
                Bitmap b = BitmapFactory.decodeFile(path);
                assertEquals(sizes[i][0] + "x" + sizes[i][1], b.getWidth() + "x" + b.getHeight());
                // The crop is centred, so left is its offset into the picture. For a width of 300,
                // left = (400 - 300) / 2 = 50, and picture x 150 on the white stripe becomes crop
                // x 100. The stripes run the full height, so reading the middle row is enough
                // vertically.
                int left = (400 - b.getWidth()) / 2;
                assertEquals(WHITE, b.getPixel(150 - left, b.getHeight() / 2));
                assertEquals(ORANGE, b.getPixel(250 - left, b.getHeight() / 2));
            }
        }
    }

    @Test
    public void adjustToolsFilterThePhotoCancelRemovesApplyKeeps() throws Exception {
        MagicActivity magic = openEditor();
        ImageView photo = magic.findViewById(R.id.img_main_background);
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        click(magic, R.id.img_adj);
        assertTrue(magic.findViewById(R.id.ll_adj).isShown());

        int[] tools = {R.id.ll_img_brightness, R.id.ll_img_contrast, R.id.ll_img_saturation, R.id.ll_img_exposure, R.id.ll_img_hue};
        int[] indicators = {R.id.indicator_brightness, R.id.indicator_contrast, R.id.indicator_saturation, R.id.indicator_exposure, R.id.indicator_hue};
        // expected[i] is the filter tools[i] should give when its bar moves from the middle, 100,
        // to 150, that is the adjust method called with 150 - 100 = 50.
        ColorFilter[] expected = {HueFilter.adjustBrightness(50), HueFilter.adjustContrast(50), HueFilter.adjustSaturation(50),
                HueFilter.adjustExposure(50), HueFilter.adjustHue(50)};
        for (int i = 0; i < tools.length; i++) {
            click(magic, tools[i]);
            for (int id : indicators) {
                // Only the chosen tool's indicator is visible; each of the others must be hidden.
                assertEquals(id == indicators[i], magic.findViewById(id).getVisibility() == View.VISIBLE);
            }
            assertTrue(bar.isShown());
            assertEquals(100, bar.getProgress());
            // Even after the previous tool moved its bar, a newly chosen tool shows the stripe
            // unfiltered at 100, so tool filters do not stack.
            assertEquals(STRIPES[2], pixel(photo, AT[2]));
            bar.setProgress(150);
            assertEquals(filtered(expected[i], ORANGE), pixel(photo, AT[2]));
        }

        click(magic, R.id.ll_img_temp);
        View colourBar = magic.findViewById(R.id.seekbar_adjustTemp);
        assertTrue(colourBar.isShown());
        // Temperature uses its own colour bar, and the shared seek bar must be hidden while it is
        // shown.
        assertFalse(bar.isShown());
        assertEquals(WHITE, pixel(photo, AT[1]));
        // A touch at the bar's right end picks its warm colour. The white stripe must then lose
        // blue below 0xF0 while red stays at 0xFF.
        touch(colourBar, colourBar.getWidth() - 1, colourBar.getHeight() / 2f, MotionEvent.ACTION_DOWN);
        int warm = pixel(photo, AT[1]);
        assertTrue(Integer.toHexString(warm), (warm & 0xFF) < 0xF0 && ((warm >> 16) & 0xFF) == 0xFF);

        // Cancel drops the unsaved temperature change and hides both bars, so the white stripe is
        // back.
        click(magic, R.id.img_cancel);
        assertEquals(WHITE, pixel(photo, AT[1]));
        assertFalse(bar.isShown() || colourBar.isShown());

        click(magic, R.id.ll_img_brightness);
        bar.setProgress(150);
        // Once applied, the view has no colour filter yet still shows the brightened orange, so
        // the change was drawn into the photo's bitmap itself.
        click(magic, R.id.img_saveEffect);
        assertNull(photo.getColorFilter());
        assertEquals(filtered(HueFilter.adjustBrightness(50), ORANGE), pixel(photo, AT[2]));
    }

    @Test
    public void effectsShowTwentyOneThumbnailsAndMapThePhotoThroughLookups() throws Exception {
        MagicActivity magic = openEditor();
        ImageView photo = magic.findViewById(R.id.img_main_background);
        final RecyclerView list = magic.findViewById(R.id.effects_layout);
        click(magic, R.id.img_effect);
        TestSupport.idleMainLooperUntil(() -> list.getAdapter() != null && list.getChildCount() > 1, 10000);
        assertTrue(list.isShown());
        // There are 21 entries: position 0 shows the unfiltered photo, and position n > 0 uses
        // drawable lookup(n - 1), as the loop below checks.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_selected).getVisibility());
        assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.iv_main_gallery)).getDrawable() != null);

        // Effect 3 is chosen, then effect 1. The second result is compared with lookups of the
        // original stripes, so an effect replaces the previous one rather than applying on top of
        // it.
        for (int n : new int[]{3, 1}) {
            final Bitmap before = bitmapOf(photo);
            list.findViewHolderForAdapterPosition(n).itemView.performClick();
            // Applying an effect sets a new bitmap object, so waiting for the reference to change
            // marks the end of the work.
            TestSupport.idleMainLooperUntil(() -> bitmapOf(photo) != before, 10000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                int at = list.getChildAdapterPosition(row);
                // Among the rows currently laid out, only the chosen position carries the selected
                // mark.
                assertEquals("mark on " + at, at == n ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_selected).getVisibility());
            }
            // The drawable is found by name at run time: effect n reads lookup(n - 1), so effect 3
            // reads lookup2.
            Bitmap lookup = BitmapFactory.decodeResource(app.getResources(),
                    app.getResources().getIdentifier("lookup" + (n - 1), "drawable", app.getPackageName()));
            for (int s = 0; s < 4; s++) {
                assertEquals("filter " + n + " stripe " + s, lookedUp(lookup, STRIPES[s]), pixel(photo, AT[s]));
            }
        }
        final Bitmap before = bitmapOf(photo);
        // Position 0 must bring back the original stripe colours exactly.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idleMainLooperUntil(() -> bitmapOf(photo) != before, 10000);
        for (int s = 0; s < 4; s++) {
            assertEquals(STRIPES[s], pixel(photo, AT[s]));
        }
    }

    @Test
    public void magicBrushStrokesLeaveMarksUndoDeleteAndDoneLocks() throws Exception {
        MagicActivity magic = openEditor();
        final RecyclerView list = magic.findViewById(R.id.brush_effects_layout);
        OverlayBrushView overlay = magic.findViewById(R.id.brushoverlay);
        ViewGroup frame = magic.findViewById(R.id.layout_main_frame);
        click(magic, R.id.img_magic_brush);
        assertTrue(list.isShown());
        // The bottom menu is hidden while the brush list is up, and comes back only after Done.
        assertFalse(magic.findViewById(R.id.bottom_menu).isShown());
        TestSupport.idleMainLooperUntil(() -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.iv_main_gallery)).getDrawable() != null, 10000);
        assertEquals(10, list.getAdapter().getItemCount());

        // The third brush matches the asset b3.png read below. The 600 ms idle lets the selection
        // take effect before any stroke.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(600);
        Bitmap brush = BitmapFactory.decodeStream(app.getAssets().open("brushthumb/b3.png"));
        // A stroke should leave the brush image's centre pixel at its start point, so that pixel
        // is the expected mark.
        int bx = brush.getWidth() / 2, by = brush.getHeight() / 2;
        // Two strokes 60 px apart let undo be told apart: only the second one starts at (40, 100).
        stroke(frame, 40, 40, 120, 40);
        stroke(frame, 40, 100, 120, 100);
        assertEquals(brush.getPixel(bx, by), pixelAt(overlay, 40, 40));
        assertEquals(brush.getPixel(bx, by), pixelAt(overlay, 40, 100));

        // Undo removes only the latest stroke, and delete then clears the rest, leaving fully
        // transparent pixels (0).
        click(magic, R.id.layMagicBrushUndo);
        assertEquals(brush.getPixel(bx, by), pixelAt(overlay, 40, 40));
        assertEquals(0, pixelAt(overlay, 40, 100));
        click(magic, R.id.layMagicBrushDelete);
        assertEquals(0, pixelAt(overlay, 40, 40));

        click(magic, R.id.layMagicBrushDone);
        assertTrue(magic.findViewById(R.id.bottom_menu).isShown());
        assertFalse(list.isShown());
        // After Done the brush is locked, so a new stroke leaves no mark on the overlay.
        stroke(frame, 40, 40, 120, 40);
        assertEquals(0, pixelAt(overlay, 40, 40));
    }

    @Test
    public void textWithChosenFontAndColourComesBackAsSticker() throws Exception {
        MagicActivity magic = openEditor();
        click(magic, R.id.img_textplus);
        Intent open = shadowOf(magic).getNextStartedActivityForResult().intent;
        assertEquals(TextActivity.class.getName(), open.getComponent().getClassName());

        Activity text = Robolectric.buildActivity(TextActivity.class, open).setup().get();
        ((EditText) text.findViewById(R.id.edt_text)).setText("Hi");
        GridView fonts = text.findViewById(R.id.grid_fonts);
        // Font 1 and colour 2 are chosen. The checks below expect them to give Roboto-Medium and
        // 0xFFF44336.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        GridView colours = text.findViewById(R.id.grid_colors);
        colours.performItemClick(colours.getChildAt(2), 2, 2);
        text.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();

        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromAsset(app.getAssets(), "fonts/Roboto-Medium.ttf"));
        paint.setTextSize(120);
        Bitmap png = BitmapFactory.decodeFile(result.getStringExtra("text_path"));
        // The PNG's width must equal the text measured at 120 px, rounded up, plus 20 px.
        assertEquals((int) Math.ceil(paint.measureText("Hi")) + 20, png.getWidth());

        // The text screen's result is handed to the editor as if it had returned, and it becomes
        // the canvas's single StickerView.
        shadowOf(magic).receiveResult(open, Activity.RESULT_OK, result);
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        // More than 50 pixels of the chosen colour on the rendered frame show the sticker is
        // drawn, not only attached.
        assertTrue(count(render(magic.findViewById(R.id.layout_main_frame)), 0xFFF44336) > 50);
    }

    @Test
    public void emojiOpensPickerAndRemoveClearsStickersShowingLastPhoto() throws Exception {
        MagicActivity magic = openEditor();
        ImageView photo = magic.findViewById(R.id.img_main_background);
        click(magic, R.id.img_emoji);
        Intent open = shadowOf(magic).getNextStartedActivityForResult().intent;
        assertEquals(StickerActivity.class.getName(), open.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(StickerActivity.class, open).setup().get();
        EmojiPickerTest.assertPage(picker, "places", 1, 12); // tapped once it shows, as a user does
        picker.findViewById(R.id.image03).performClick();
        // The picker starts StikerEdit for the tapped emoji, and its OK must put one StickerView
        // on the editor's canvas.
        Activity edit = Robolectric.buildActivity(StikerEdit.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ImageView emoji = edit.findViewById(R.id.img_stiker);
        TestSupport.idleMainLooperUntil(() -> emoji.getDrawable() != null, 10000);
        edit.findViewById(R.id.btn_ok).performClick();
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        TestSupport.idleMainLooperUntil(() -> canvas.getChildCount() == 1, 10000);
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        // A second sticker and an applied brightness change give remove both stickers and a
        // changed photo to clear.
        addSticker(magic, 0xFF0000FF);
        click(magic, R.id.ll_img_brightness);
        ((SeekBar) magic.findViewById(R.id.seekbar_adjust)).setProgress(180);
        click(magic, R.id.img_saveEffect);
        assertNotEquals(ORANGE, pixel(photo, AT[2]));

        // Remove clears every sticker and shows the photo as it was before the applied brightness,
        // so orange is back and no blue pixel is left.
        click(magic, R.id.img_emojiremove);
        assertEquals(0, canvas.getChildCount());
        assertEquals(ORANGE, pixel(photo, AT[2]));
        assertEquals(0, count(render(magic.findViewById(R.id.layout_main_frame)), 0xFF0000FF));
    }

    @Test
    public void unlockedPhotoDragsAddPhotoReplacesItAndCropOpensTheShownPhoto() throws Exception {
        MagicActivity magic = openEditor();
        click(magic, R.id.img_crop);
        Intent cropOpened = shadowOf(magic).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), cropOpened.getComponent().getClassName());
        // Crop opens with the same path the editor was opened with.
        assertEquals(magic.getIntent().getStringExtra("image_uri"), cropOpened.getStringExtra("image_uri"));
        ImageView photo = magic.findViewById(R.id.img_main_background);
        stroke(photo, 50, 50, 90, 70);
        // The photo starts locked, so a drag leaves it where it is.
        assertEquals(0f, photo.getTranslationX(), 0f);
        click(magic, R.id.img_lock);
        stroke(photo, 50, 50, 90, 70);
        // Unlocked, a drag from (50, 50) to (90, 70) moves the photo by (40, 20), within half a
        // pixel.
        assertEquals(40f, photo.getTranslationX(), 0.5f);
        assertEquals(20f, photo.getTranslationY(), 0.5f);
        click(magic, R.id.img_lock);
        stroke(photo, 50, 50, 90, 70);
        // Locking again keeps the offset already made but ignores further drags.
        assertEquals(40f, photo.getTranslationX(), 0.5f);

        click(magic, R.id.img_add_photo);
        Intent pick = shadowOf(magic).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "picked.png");
        // A 120 x 80 magenta picture in DCIM comes back from the picker. The bitmap's width
        // turning 120 shows it replaced the cropped photo.
        write(solid(120, 80, 0xFFFF00FF), picked);
        shadowOf(magic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.idleMainLooperUntil(() -> bitmapOf(photo).getWidth() == 120, 10000);
        assertEquals(0xFFFF00FF, bitmapOf(photo).getPixel(60, 40));

        // a pick with no file behind it says so and keeps the photo (not the earlier pick again)
        ShadowToast.reset();
        shadowOf(magic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        idle(300);
        assertEquals(app.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());

        click(magic, R.id.img_crop);
        Intent crop = shadowOf(magic).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // Crop now opens the picked file, which is the photo being shown, not the first picture.
        assertEquals(picked.getPath(), crop.getStringExtra("image_uri"));
    }

    @Test
    public void cropThatCannotLoadOrSaveSaysSoAndStaysOpen() throws Exception {
        // The folder path is passed where a picture is expected, so loading fails and a dialog
        // says so.
        CropActivity missing = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).putExtra("image_uri", pictures.getPath())).setup().get();
        assertEquals(app.getString(R.string.Fail_to_load_image), message(ShadowDialog.getLatestDialog()));
        assertEquals(1, ((ViewGroup) missing.findViewById(android.R.id.content)).getChildCount()); // no spinner

        String picture = savedPicture();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).putExtra("image_uri", picture)).setup().get();
        CropImageView view = crop.findViewById(R.id.cropimageview);
        TestSupport.idleMainLooperUntil(() -> view.getDrawable() != null, 10000);
        // The folder is emptied so it can be deleted and replaced by a plain file of the same
        // name.
        for (File f : pictures.listFiles()) f.delete();
        assertTrue(pictures.delete() && pictures.createNewFile()); // no folder for the public copy
        crop.findViewById(R.id.btn_done).performClick();
        TestSupport.idleMainLooperUntil(() -> ShadowDialog.getLatestDialog() != null
                && app.getString(R.string.failed_to_save).equals(message(ShadowDialog.getLatestDialog())), 10000);
        // After a failed save the crop screen stays open and has started nothing.
        assertFalse(crop.isFinishing());
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void saveWritesFrameAndSharesBackAsksSaveOrDiscard() throws Exception {
        MagicActivity magic = openEditor();
        addSticker(magic, 0xFF00FF00);
        click(magic, R.id.img_magic_brush);
        final RecyclerView list = magic.findViewById(R.id.brush_effects_layout);
        TestSupport.idleMainLooperUntil(() -> list.getChildCount() > 0, 10000);
        // Brush 0 strokes near the frame's top-left corner. Its pixel at (10, 10) is kept and must
        // reappear in the saved file.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(600);
        stroke(magic.findViewById(R.id.layout_main_frame), 10, 10, 60, 10);
        int brushMark = pixelAt(magic.findViewById(R.id.brushoverlay), 10, 10);
        assertNotEquals(0, brushMark);
        // Save renders the whole frame, with photo, brush marks and sticker, into the public
        // folder, then opens SharePhoto with the file's path.
        click(magic, R.id.img_save);
        TestSupport.idleMainLooperUntil(magic::isFinishing, 10000);
        Intent share = shadowOf(magic).getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        String saved = share.getStringExtra("image_uri");
        // The name is the folder's name, an underscore, digits and .png, and the file sits
        // directly in the public folder.
        assertTrue(saved, new File(saved).getName().matches("Micky Mouse Photo Editor_\\d+\\.png"));
        assertEquals(pictures, new File(saved).getParentFile());
        Bitmap frame = BitmapFactory.decodeFile(saved);
        // The orange stripe is read 5 px above the bottom edge, at its fraction of the width.
        assertEquals(ORANGE, frame.getPixel((int) (AT[2] * frame.getWidth()), frame.getHeight() - 5));
        assertEquals(brushMark, frame.getPixel(10, 10));
        assertTrue(count(frame, 0xFF00FF00) > 100);

        // Back asks to save or discard. The positive button saves exactly one file, the negative
        // saves none, and either way the editor finishes without starting anything.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            for (File f : pictures.listFiles()) f.delete();
            MagicActivity editor = openEditor();
            editor.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(which).performClick();
            TestSupport.idleMainLooperUntil(editor::isFinishing, 10000);
            assertEquals(which == DialogInterface.BUTTON_POSITIVE,
                    pictures.listFiles((d, n) -> n.startsWith("Micky Mouse Photo Editor_")).length == 1);
            assertNull(shadowOf(editor).getNextStartedActivity());
        }
    }

    @Test
    public void updateBroadcastStoresFlagsAndShowsNoServiceOrUpdateDialog() throws Exception {
        MagicActivity magic = openEditor();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

        // With a = 3, the editor stores service_unavailable as true and shows the no-service
        // message.
        broadcast("{\"a\":3}");
        assertTrue(prefs.getBoolean("service_unavailable", false));
        assertEquals(app.getString(R.string.no_service_available), message(ShadowDialog.getLatestDialog()));

        // With a = 1 and c = 1, the flag is cleared, show_ads is stored as true, and the inner
        // object's c text becomes the dialog message.
        broadcast("{\"a\":1,\"c\":1,\"b\":{\"a\":2,\"b\":1,\"c\":\"New version\"}}");
        assertFalse(prefs.getBoolean("service_unavailable", true));
        assertTrue(prefs.getBoolean("show_ads", false));
        assertEquals("New version", message(ShadowDialog.getLatestDialog()));

        ShadowDialog.getLatestDialog().dismiss();
        // Resetting the shadow's dialog record makes a null latest dialog below proof that this
        // broadcast showed none, while c = 0 stores show_ads as false.
        ShadowDialog.reset();
        broadcast("{\"a\":2,\"c\":0,\"b\":{\"a\":1,\"b\":1,\"c\":\"Same version\"}}");
        assertFalse(prefs.getBoolean("show_ads", true));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hueFilterMatricesMoveColoursAsTheirBarsSay() {
        int grey = 0xFF646464, orange = ORANGE;
        // Worked values on grey 0x64 = 100: brightness +50 gives 150 = 0x96, and exposure +100
        // gives 200 = 0xC8 while -100 gives 50 = 0x32. Brightness -100 on 0x50 clamps to 0, and
        // contrast -100 flattens orange to mid grey 0x80.
        assertColour(0xFF969696, filtered(HueFilter.adjustBrightness(50), grey));
        assertColour(0xFF000000, filtered(HueFilter.adjustBrightness(-100), 0xFF505050));
        assertColour(0xFF484848, filtered(HueFilter.adjustContrast(100), grey));
        assertColour(0xFF808080, filtered(HueFilter.adjustContrast(-100), orange));
        int grey2 = filtered(HueFilter.adjustSaturation(-100), orange);
        // Saturation -100 removes the colour, leaving red and blue equal and above zero.
        assertTrue(Integer.toHexString(grey2), (grey2 & 0xFF) == ((grey2 >> 16) & 0xFF) && (grey2 & 0xFF) > 0);
        assertColour(orange, filtered(HueFilter.adjustSaturation(0), orange));
        assertColour(0xFFC8C8C8, filtered(HueFilter.adjustExposure(100), grey));
        assertColour(0xFF323232, filtered(HueFilter.adjustExposure(-100), grey));
        assertColour(orange, filtered(HueFilter.adjustHue(0), orange));
        int green = filtered(HueFilter.adjustHue(120), 0xFFFF0000);
        // Hue +120 on pure red must leave green more than 50 above red.
        assertTrue(Integer.toHexString(green), ((green >> 8) & 0xFF) > ((green >> 16) & 0xFF) + 50);
        // Temperature (128, 128, 128) leaves grey unchanged, while (255, 165, 79) raises red above
        // 0x64 and lowers blue below it.
        assertColour(grey, filtered(HueFilter.adjustTemperature(128, 128, 128), grey));
        int warm = filtered(HueFilter.adjustTemperature(255, 165, 79), grey);
        assertTrue(Integer.toHexString(warm), ((warm >> 16) & 0xFF) > 0x64 && (warm & 0xFF) < 0x64);
    }

    @Test
    public void colourBarReportsColourOfPositionOnSetAndTouch() {
        ColorSeekBar bar = new ColorSeekBar(app, null);
        final int[] heard = new int[2];
        bar.setOnColorChangeListener((position, alpha, colour) -> { heard[0] = position; heard[1] = colour; });
        // Positions run from 0 (the cool end) through 50 (white) to 100 (the warm end). A request
        // of 150 is clamped: the listener hears 100 and the warm colour.
        int[][] cases = {{0, 0xFF6A9EFF}, {50, WHITE}, {100, 0xFFFFA54F}, {150, 0xFFFFA54F}};
        for (int[] c : cases) {
            bar.setColorBarPosition(c[0]);
            assertEquals(Math.min(c[0], 100), heard[0]);
            assertColour(c[1], heard[1]);
        }
        // The bar is laid out 200 px wide, so x maps to x * 100 / 200: the middle, x 100, gives
        // 50, and x 0 gives 0.
        bar.layout(0, 0, 200, 40);
        touch(bar, 100, 20, MotionEvent.ACTION_DOWN);
        assertEquals(50, heard[0]);
        touch(bar, 0, 20, MotionEvent.ACTION_MOVE);
        assertEquals(0, heard[0]);
    }

    @Test
    public void updateBroadcastIgnoresUnknownStatusAndForcesTypeTwo() throws Exception {
        MagicActivity magic = openEditor();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        ShadowDialog.reset();
        // With a = 4, neither flag is stored and no dialog appears.
        broadcast("{\"a\":4,\"c\":1,\"b\":{\"a\":9,\"b\":1,\"c\":\"x\"}}");
        assertFalse(prefs.contains("show_ads") || prefs.contains("service_unavailable"));
        assertNull(ShadowDialog.getLatestDialog());

        // With inner b = 2, the dialog cannot be cancelled, and its positive button opens this
        // package's market page and finishes the editor.
        broadcast("{\"a\":2,\"c\":0,\"b\":{\"a\":9,\"b\":2,\"c\":\"Must update\"}}");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Must update", message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(magic).getNextStartedActivity().getDataString());
        assertTrue(magic.isFinishing());
    }

    @Test
    public void missingPictureTextOrPermissionStopsTheJob() throws Exception {
        // Without an image_uri extra, crop finishes at once.
        assertTrue(Robolectric.buildActivity(CropActivity.class, new Intent(app, CropActivity.class)).setup().get().isFinishing());

        Activity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        // Done with empty text shows a toast and keeps the text screen open.
        text.findViewById(R.id.btn_done).performClick();
        assertEquals(app.getString(R.string.text_screen_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());

        MagicActivity magic = openEditor();
        // Once the saved picture is deleted, crop refuses with a toast and starts nothing.
        for (File f : pictures.listFiles()) f.delete();
        click(magic, R.id.img_crop);
        assertEquals(app.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(magic).getNextStartedActivity());

        // With write permission denied, save writes no file, keeps the editor open and asks for a
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (File f : pictures.listFiles()) f.delete();
        click(magic, R.id.img_save);
        idle(500);
        assertEquals(0, pictures.listFiles().length);
        assertFalse(magic.isFinishing());
        assertTrue(shadowOf(magic).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    /** The picture as Edit_photo's Next saves it, into Pictures/Micky Mouse Photo Editor/temp.png. */
    String savedPicture() throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        // Each stripe is 100 px wide and runs the full 300 px height, left to right in STRIPES
        // order.
        for (int i = 0; i < 4; i++) {
            p.setColor(STRIPES[i]);
            c.drawRect(i * 100, 0, i * 100 + 100, 300, p);
        }
        File f = new File(pictures, "temp.png");
        write(b, f);
        return f.getPath();
    }

    /** The crop screen's Done with the square frame, then the editor it opens, showing the photo. */
    MagicActivity openEditor() throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).putExtra("image_uri", savedPicture())).setup().get();
        CropImageView view = crop.findViewById(R.id.cropimageview);
        TestSupport.idleMainLooperUntil(() -> view.getDrawable() != null, 10000);
        crop.findViewById(R.id.btn_done).performClick();
        TestSupport.idleMainLooperUntil(crop::isFinishing, 10000);
        // The editor is built from the very intent Done started, so it gets the cropped copy's
        // path.
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ; // only what the editor starts is left
        ImageView photo = magic.findViewById(R.id.img_main_background);
        TestSupport.idleMainLooperUntil(() -> photo.getDrawable() != null, 10000);
        idle(100);
        return magic;
    }

    /** A sticker through the text button, as the text screen hands one back ("text_path"). */
    void addSticker(MagicActivity magic, int colour) throws Exception {
        // The file is named by colour, so stickers of different colours do not overwrite each
        // other.
        File f = new File(app.getFilesDir(), "sticker" + colour + ".png");
        write(solid(40, 40, colour), f);
        click(magic, R.id.img_textplus);
        shadowOf(magic).receiveResult(shadowOf(magic).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text_path", f.getPath()));
        render(magic.findViewById(R.id.layout_main_frame)); // on screen: the sticker takes its place
    }

    /**
     * The intent goes through LocalBroadcastManager, with the action and the extra both prefixed
     * by the package name. The 10 ms idle lets the receiver run before the caller checks.
     */
    void broadcast(String json) {
        String p = app.getPackageName();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(p + ".UPDATE_ACTION").putExtra(p + ".SPLASH_DATA", json));
        idle(10);
    }

    static String message(android.app.Dialog dialog) {
        // Reads the dialog's standard message view; a dialog without one makes findViewById return
        // null and this line throw.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Each click idles 300 ms of main-looper time, so posted work and short delays run before the
     * next check.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(300);
    }

    static void idle(long ms) {
        // idleFor advances the looper's clock by ms and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v, float x, float y, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with a single pointer and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Down, one move to the end point, then up, so the view sees a single drag of (x2 - x1, y2 -
     * y1): from (50, 50) to (90, 70) that is (40, 20).
     */
    static void stroke(View v, float x1, float y1, float x2, float y2) {
        touch(v, x1, y1, MotionEvent.ACTION_DOWN);
        touch(v, x2, y2, MotionEvent.ACTION_MOVE);
        touch(v, x2, y2, MotionEvent.ACTION_UP);
        idle(10);
    }

    static Bitmap render(View v) {
        idle(10);
        // Draws the view at its current size. A view not yet laid out has a width or height of 0,
        // and createBitmap rejects that with an exception.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static int pixelAt(View v, int x, int y) {
        return render(v).getPixel(x, y);
    }

    /** The photo as drawn (colour filter included), at a fraction of its width, half height. */
    static int pixel(ImageView photo, float at) {
        Bitmap b = render(photo);
        // At AT[2] = 200/300 on a 300-wide render, the pixel is read at column 200 in the middle
        // row.
        return b.getPixel((int) (at * b.getWidth()), b.getHeight() / 2);
    }

    static Bitmap bitmapOf(ImageView v) {
        // Returns the bitmap object itself, and callers compare that reference to spot a replaced
        // bitmap; any other drawable type makes the cast throw.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    static void assertColour(int expected, int actual) {
        // Blue, green, red and alpha may each differ by at most 1, which allows for rounding
        // inside filters.
        for (int shift = 0; shift <= 24; shift += 8) {
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) <= 1);
        }
    }

    static int count(Bitmap b, int colour) {
        int n = 0;
        // Only exact ARGB matches count, so an anti-aliased edge pixel is not counted.
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == colour) n++;
        return n;
    }

    static int filtered(ColorFilter filter, int colour) {
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColorFilter(filter);
        // The colour is drawn through the filter onto a transparent 1 x 1 bitmap and read back,
        // giving the filter's output without the editor.
        new Canvas(out).drawBitmap(solid(1, 1, colour), 0, 0, p);
        return out.getPixel(0, 0);
    }

    /** The lookup cube: blue picks one of 64 tiles (8 x 8), red runs across a tile and green down it. */
    static int lookedUp(Bitmap lookup, int colour) {
        // Blue from 0 to 255 scales to tiles 0 to 63, rounded: TEAL's blue 0xAA = 170 gives 170 *
        // 63 / 255 = 42, WHITE's 255 gives 63 and ORANGE's 0 gives 0.
        int tile = Math.round((colour & 0xFF) * 63 / 255f);
        int cell = lookup.getWidth() / 8;
        // The tile column is tile % 8, and red maps to 0 through cell - 1 with rounding. With cell
        // 64, TEAL's red 40 gives 0.5 + 63 * 40 / 255 = 10.38, so 10; tile 42 is column 2, so x =
        // 128 + 10 = 138.
        int x = (tile % 8) * cell + (int) (0.5f + (cell - 1) * ((colour >> 16) & 0xFF) / 255f);
        int y = (tile / 8) * cell + (int) (0.5f + (cell - 1) * ((colour >> 8) & 0xFF) / 255f);
        // Alpha is forced to full, so only the colour is compared with the rendered photo.
        return lookup.getPixel(x, y) | 0xFF000000;
    }

    static Bitmap solid(int w, int h, int colour) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    static void write(Bitmap b, File f) throws Exception {
        // Missing parent folders are made first. PNG is lossless, so the quality of 100 has no
        // effect, and try-with-resources closes the stream even if compress throws.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
