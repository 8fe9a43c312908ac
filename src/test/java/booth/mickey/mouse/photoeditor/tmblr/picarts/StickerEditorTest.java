/*
 * Drives the sticker editor screens under Robolectric with native graphics, so real pixels can be
 * drawn and read back. Each test starts from storage emptied by TestSupport.resetDevice. Most
 * tests open Edit_photo on a blue 60x40 PNG and wait for the sticker pack to unpack. They then
 * click views, send broadcasts or build multi-finger MotionEvents, and follow each started Intent
 * into the next activity by hand. Results are checked by drawing drawables or views into bitmaps
 * and looking for exact colours: a blue photo, green written stickers, cyan from the picker and
 * the red delete handle. Loading runs off the main thread, so waits go through
 * TestSupport.idleMainLooperUntil rather than a single idle.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.CropActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.Edit_photo;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.StickerList;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.StikerEdit;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.sticker.StickerView;

/** The sticker editor: photo and sticker pack, emoji dialog, sticker lists, recolouring, lock, next, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditorTest {

    /**
     * Swatch k sets COLOURS[k], so the two arrays share an index; index 0 is the default swatch,
     * which restores the sticker's own colour.
     */
    private static final int[] SWATCHES = {R.id.img_default, R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5,
            R.id.c6, R.id.c7, R.id.c8, R.id.c9, R.id.c10};
    /**
     * Has one entry more than SWATCHES, the colour picker's ring at the end, so the swatch loop
     * also checks that ring stays hidden while a swatch is chosen.
     */
    private static final int[] RINGS = {R.id.img_default_r, R.id.c1_r, R.id.c2_r, R.id.c3_r, R.id.c4_r, R.id.c5_r,
            R.id.c6_r, R.id.c7_r, R.id.c8_r, R.id.c9_r, R.id.c10_r, R.id.img_color_pk_r};
    /**
     * The null at index 0 is never parsed: the swatch loop compares the default swatch against the
     * original pixel instead.
     */
    private static final String[] COLOURS = {null, "#ffe0bd", "#ffcd94", "#eac086", "#ffad60", "#ffe39f",
            "#8d5524", "#c68642", "#e0ac69", "#f1c27d", "#ffdbac"};

    /**
     * Files and Glide loads left by an earlier test could otherwise satisfy this test's waits,
     * such as the sticker folders checked by awaitStickerPack.
     */
    @Before
    public void resetDevice() throws Exception {
        TestSupport.resetDevice();
    }

    /**
     * PNG is lossless (the quality argument does not matter for it), so every pixel reads back
     * exactly. The returned absolute path is what the tests pass as image_uri or sticker_path
     * extras.
     */
    private static String save(Bitmap b, String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** A sticker file: a square of the colour in the middle of a transparent picture. */
    private static String writeSticker(String name, int color) throws Exception {
        // Pixels outside the opaque square at 16..48 stay fully transparent (0), so a sticker's
        // colour can be told from its background.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(color);
        new Canvas(b).drawRect(16, 16, 48, 48, p);
        return save(b, name);
    }

    /** Edit_photo as SplashActivity.startEditing opens it, once its sticker pack is unpacked. */
    private static Edit_photo openEditor() throws Exception {
        // This blue is what later checks look for in the photo and in the saved frame.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Edit_photo.class);
        i.putExtra("image_uri", save(photo, "photo.png"));
        // setup() takes the activity through create, start and resume before the waits below.
        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class, i).setup().get();
        final ImageView main = editor.findViewById(R.id.img_main);
        // The photo is loaded asynchronously; the loop only ends once img_main has a drawable, or
        // it fails after 20 s.
        TestSupport.idleMainLooperUntil(() -> main.getDrawable() != null, 20000);
        // Waiting here also keeps the unpacking inside this test, so the next test's resetDevice
        // does not delete the pack mid-unpack.
        awaitStickerPack();
        return editor;
    }

    /** Until the editor's sticker pack is unpacked and its zip deleted. */
    private static void awaitStickerPack() throws Exception {
        // Both conditions are needed: the kid folder can exist while extraction is still running,
        // and only the deleted zip marks the end.
        final File zip = new File(AdConstants.STORAGE_PATH + "sticker.zip");
        final File kid = new File(AdConstants.STORAGE_PATH + "sticker/kid");
        TestSupport.idleMainLooperUntil(() -> kid.isDirectory() && !zip.exists(), 20000);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue. If nothing was started,
     * it returns null and the next line throws. The next activity is built from the same intent,
     * so it gets the same extras.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Draws the drawable at its intrinsic size, so pixel coordinates belong to the picture itself
     * and not to the view's scale type or layout size.
     */
    private static Bitmap shown(ImageView v) {
        Drawable d = v.getDrawable();
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    /**
     * Needs a laid-out view: it draws the view and all its children at its current size, and a
     * zero width or height makes createBitmap throw.
     */
    private static Bitmap render(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Matches the full ARGB value, so antialiased or partly transparent edge pixels do not count.
     */
    private static boolean contains(Bitmap b, int color) {
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == color) return true;
        return false;
    }

    /** Centre of the pixels of the given colour (the delete handle is the only pure red). */
    private static float[] centreOf(Bitmap b, int color) {
        // The extremes start out of range so the first match sets all four; r stays -1 only when
        // nothing matched, which the assertion reports. The result is the bounding box centre,
        // e.g. red pixels spanning x 10..20 and y 4..8 give (15, 6).
        int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, r = -1, bo = -1;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == color) {
                    l = Math.min(l, x); r = Math.max(r, x); t = Math.min(t, y); bo = Math.max(bo, y);
                }
        assertTrue("colour not drawn", r >= 0);
        return new float[]{(l + r) / 2f, (t + bo) / 2f};
    }

    /**
     * Builds one event holding n pointers from the x,y pairs. Pointer ids are 0..n-1, so the index
     * equals the id. The action is passed through unchanged, so callers encode a pointer index in
     * it themselves. It returns whether the view consumed the event.
     */
    private static boolean touch(View v, int action, float... xy) {
        // Integer division drops an odd trailing coordinate.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; metaState, buttonState, deviceId, edgeFlags,
        // source and flags are 0, and x/y precision are 1.
        return v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void editorShowsPhotoAndUnpacksStickerPack() throws Exception {
        Edit_photo editor = openEditor();
        // The top-left pixel shows the photo was drawn in its original colour.
        assertEquals(Color.BLUE, shown((ImageView) editor.findViewById(R.id.img_main)).getPixel(0, 0));
        // One folder from each category, checking that each part of the pack was unpacked.
        for (String folder : new String[]{"men/hair_style", "women/lips", "other/love", "kid"}) {
            assertTrue(folder, new File(AdConstants.STORAGE_PATH + "sticker/" + folder + "/1.png").isFile());
        }
    }

    @Test
    public void celebrityButtonOpensEmojiDialogAndTapOpensStikerEdit() throws Exception {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_celebrity).performClick();
        // The emoji dialog opened by the click is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView grid = dialog.findViewById(R.id.recyclerViewEmojie);
        int count = editor.getAssets().list("emoji1").length;
        // Waits until the grid has laid out six children and the sixth has its image, so child 1
        // exists before it is clicked.
        TestSupport.idleMainLooperUntil(() -> grid.getChildCount() == 6
                && ((ImageView) grid.getChildAt(5).findViewById(R.id.imageview)).getDrawable() != null, 10000);
        assertEquals(count, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        grid.getChildAt(1).performClick();
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        // The path is expected in /android_asset/ form, and clicking child 1 is expected to pick
        // the asset listed at index 1.
        assertEquals("/android_asset/emoji1/" + editor.getAssets().list("emoji1")[1], edit.getStringExtra("sticker_path"));
        assertFalse(dialog.isShowing());
        StikerEdit stikerEdit = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        final ImageView sticker = stikerEdit.findViewById(R.id.img_stiker);
        TestSupport.idleMainLooperUntil(() -> EmojiPickerTest.showsPicture(sticker), 10000);
        stikerEdit.findViewById(R.id.btn_back).performClick();
        assertTrue(stikerEdit.isFinishing());
    }

    @Test
    public void categoryButtonsListTheirFoldersAndTapOpensStikerEdit() throws Exception {
        Edit_photo editor = openEditor();
        // The buttons, first and counts arrays are parallel: index k gives the category's first
        // folder and its expected item count.
        int[] buttons = {R.id.img_men, R.id.img_women, R.id.img_other, R.id.img_kids};
        String[] first = {"men/hair_style", "women/hairstyle", "other/birthday", "kid"};
        int[] counts = {16 * 2, 18 * 2, 10 * 2, 2};
        for (int k = 0; k < buttons.length; k++) {
            editor.findViewById(buttons[k]).performClick();
            StickerList list = follow(editor, StickerList.class);
            final RecyclerView rv = list.findViewById(R.id.rv_stickers);
            // The first row must be bound and its image loaded before it is clicked.
            TestSupport.idleMainLooperUntil(() -> rv.getChildCount() > 0
                    && ((ImageView) rv.getChildAt(0)).getDrawable() != null, 10000);
            // first[k] serves as the assertion message, naming the category that failed.
            assertEquals(first[k], counts[k], rv.getAdapter().getItemCount());
            rv.getChildAt(0).performClick();
            Intent edit = shadowOf(list).getNextStartedActivity();
            assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
            // The first list item is expected to be 1.png in that category's first folder.
            assertEquals(AdConstants.STORAGE_PATH + "sticker/" + first[k] + "/1.png", edit.getStringExtra("sticker_path"));
        }
    }

    @Test
    public void stikerEditRecoloursAndOkPutsStickerOnCanvas() throws Exception {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_kids).performClick();
        StickerList list = follow(editor, StickerList.class);
        final RecyclerView rv = list.findViewById(R.id.rv_stickers);
        TestSupport.idleMainLooperUntil(() -> rv.getChildCount() > 0, 10000);
        rv.getChildAt(0).performClick();
        StikerEdit edit = follow(list, StikerEdit.class);
        final ImageView sticker = edit.findViewById(R.id.img_stiker);
        TestSupport.idleMainLooperUntil(() -> sticker.getDrawable() != null, 10000);
        // The untouched picture is captured before any change: an opaque centre and a transparent
        // corner, which the later asserts rely on.
        Bitmap original = shown(sticker);
        int cx = original.getWidth() / 2, cy = original.getHeight() / 2;
        assertEquals(255, Color.alpha(original.getPixel(cx, cy)));
        assertEquals(0, original.getPixel(0, 0));

        SeekBar opacity = edit.findViewById(R.id.seekbar_color);
        // At progress 128 the centre pixel is expected to have alpha 128.
        opacity.setProgress(128);
        assertEquals(128, Color.alpha(shown(sticker).getPixel(cx, cy)));
        SeekBar hue = edit.findViewById(R.id.seekbar_adjust_color);
        // The baseline is read after the opacity change, so only the hue move can account for the
        // difference.
        int plain = shown(sticker).getPixel(cx, cy);
        hue.setProgress(160);
        assertTrue(shown(sticker).getPixel(cx, cy) != plain);
        // The swatch loop expects exact colours, including the original one for the default
        // swatch, with hue at 100 and opacity at 100.
        hue.setProgress(100);

        // each swatch (default first) recolours the opaque pixels at full opacity and rings itself alone
        for (int k = 0; k < SWATCHES.length; k++) {
            // Opacity is reset before each click, so every swatch is checked at full alpha.
            opacity.setProgress(100);
            edit.findViewById(SWATCHES[k]).performClick();
            Bitmap b = shown(sticker);
            // For example, k = 1 expects Color.parseColor("#ffe0bd"), which is fully opaque, at
            // the centre, while k = 0 expects the original pixel back.
            assertEquals(k == 0 ? original.getPixel(cx, cy) : Color.parseColor(COLOURS[k]), b.getPixel(cx, cy));
            assertEquals(0, b.getPixel(0, 0));
            // All twelve rings are checked, so exactly one is visible, and the picker's ring must
            // be hidden.
            for (int r = 0; r < RINGS.length; r++) {
                assertEquals(r == k ? View.VISIBLE : View.GONE, edit.findViewById(RINGS[r]).getVisibility());
            }
        }

        edit.findViewById(R.id.img_color_pk).performClick();
        // The picker is a framework android.app.AlertDialog, unlike the support AlertDialog used
        // for back, so it is fetched through ShadowAlertDialog.
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Finds the cyan choice by its background colour; if it were absent, the null would throw
        // here.
        findByColour(picker.getWindow().getDecorView(), Color.CYAN).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the positive button posted before the colour is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.CYAN, shown(sticker).getPixel(cx, cy));
        // Choosing from the picker shows its ring and hides the swatch rings, including the last
        // one.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img_color_pk_r).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.c10_r).getVisibility());

        // OK is expected to finish both StikerEdit and StickerList and to add one StickerView to
        // the editor's canvas.
        edit.findViewById(R.id.btn_ok).performClick();
        final ViewGroup canvas = editor.findViewById(R.id.canvasView);
        TestSupport.idleMainLooperUntil(() -> canvas.getChildCount() == 1, 10000);
        assertTrue(edit.isFinishing());
        assertTrue(list.isFinishing());
        StickerView sv = (StickerView) canvas.getChildAt(0);
        assertTrue(contains(render(sv), Color.CYAN));
        // The red handle's centre serves as a marker for where the sticker is.
        float[] h0 = centreOf(render(sv), Color.RED);
        float mx = sv.getWidth() / 2f, my = sv.getHeight() / 2f;
        // The sticker is expected under the view's centre and must consume the DOWN.
        assertTrue(touch(sv, MotionEvent.ACTION_DOWN, mx, my));
        touch(sv, MotionEvent.ACTION_MOVE, mx + 10, my + 6);
        touch(sv, MotionEvent.ACTION_UP, mx + 10, my + 6);
        float[] h1 = centreOf(render(sv), Color.RED);
        // A one-finger move of (10, 6) must shift the handle by the same amount, within 1 px.
        assertEquals(h0[0] + 10, h1[0], 1);
        assertEquals(h0[1] + 6, h1[1], 1);
        touch(sv, MotionEvent.ACTION_DOWN, mx, my);
        // The action combines POINTER_DOWN with index 1 in the pointer-index bits. The fingers
        // start 20 px apart, and the move spreads them to 40, doubling the span.
        touch(sv, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), mx, my, mx + 20, my);
        touch(sv, MotionEvent.ACTION_MOVE, mx, my, mx + 40, my);
        touch(sv, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), mx, my, mx + 40, my);
        touch(sv, MotionEvent.ACTION_UP, mx, my);
        // For example, with h1 at (mx+30, my+16) the handle is expected near (mx+60, my+32),
        // within 2 px.
        float[] h2 = centreOf(render(sv), Color.RED);
        // twice the span about the fingers' midpoint, which itself moved 10 px right
        assertEquals(mx + 20 + 2 * (h1[0] + 10 - mx - 20), h2[0], 2);
        assertEquals(my + 2 * (h1[1] - my), h2[1], 2);
        // A DOWN on the handle's centre deletes the sticker, leaving the canvas empty.
        touch(sv, MotionEvent.ACTION_DOWN, h2[0], h2[1]);
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void lockButtonTogglesAndPhotoDragsOnlyWhileUnlocked() throws Exception {
        Edit_photo editor = openEditor();
        ImageView lock = editor.findViewById(R.id.img_lock);
        View photo = editor.findViewById(R.id.img_main);
        // Before any lock click, a drag must not move the photo.
        drag(photo);
        assertEquals(0f, photo.getTranslationX(), 0);
        lock.performClick();
        // getCreatedFromResId tells which drawable resource the lock button shows.
        assertEquals(R.drawable.btn_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        drag(photo);
        // 15 is the drag's 20 - 5 px in x.
        assertEquals(15f, photo.getTranslationX(), 0.5);
        lock.performClick();
        assertEquals(R.drawable.btn_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        drag(photo);
        // The translation from the earlier drag is kept, and the locked photo does not move
        // further.
        assertEquals(15f, photo.getTranslationX(), 0.5);
    }

    /**
     * A single finger moves from (5, 5) to (20, 5): 15 px right, none down.
     */
    private static void drag(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_MOVE, 20, 5);
        touch(v, MotionEvent.ACTION_UP, 20, 5);
    }

    @Test
    public void nextSavesFrameWithStickersAndOpensCrop() throws Exception {
        Edit_photo editor = openEditor();
        // the banner container hidden as refreshAd hides it while the shared banner is not loaded
        editor.findViewById(R.id.adLayout).setVisibility(View.GONE);
        // Lets layout settle after hiding the banner; the next line checks that the frame got a
        // height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(editor.findViewById(R.id.layout_main_frame).getHeight() > 0);
        // The ACTION_DASH broadcast with a sticker_path adds a sticker straight to the canvas,
        // skipping the list and edit screens.
        Intent dash = new Intent("ACTION_DASH").putExtra("sticker_path", writeSticker("s.png", Color.GREEN));
        editor.sendBroadcast(dash);
        final ViewGroup canvas = editor.findViewById(R.id.canvasView);
        TestSupport.idleMainLooperUntil(() -> canvas.getChildCount() == 1, 10000);
        editor.findViewById(R.id.img_next).performClick();
        // peekNextStartedActivity waits without consuming; the intent is taken on the next line.
        TestSupport.idleMainLooperUntil(() -> shadowOf(editor).peekNextStartedActivity() != null, 10000);
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(crop.getStringExtra("image_uri"));
        assertTrue(contains(saved, Color.BLUE));
        assertTrue(contains(saved, Color.GREEN));
        // The saved frame holds the photo and the sticker, but not the red delete handle.
        assertFalse(contains(saved, Color.RED));
    }

    @Test
    public void backAfterEditAsksSaveOrDiscard() throws Exception {
        Edit_photo editor = openEditor();
        // Tapping the photo is enough to make back ask, while an untouched editor leaves at once.
        editor.findViewById(R.id.img_main).performClick();
        editor.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button discards, finishing the editor.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backWithoutEditLeavesAndSaveInTheDialogSavesAsNextDoes() throws Exception {
        Edit_photo untouched = openEditor();
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());

        Edit_photo edited = openEditor();
        edited.findViewById(R.id.img_main).performClick();
        edited.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button saves the same way Next does: it opens CropActivity with a saved
        // picture that contains the photo.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleMainLooperUntil(() -> shadowOf(edited).peekNextStartedActivity() != null, 10000);
        assertFalse(ask.isShowing());
        Intent crop = shadowOf(edited).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(contains(BitmapFactory.decodeFile(crop.getStringExtra("image_uri")), Color.BLUE));
        edited.onBackPressed();
        assertTrue(edited.isFinishing());
        // The second back finishes without a new dialog, so the latest dialog is still the first
        // one.
        assertTrue(ShadowDialog.getLatestDialog() == ask);
    }

    @Test
    public void swatchTapBeforeTheStickerLoadsIsHarmless() throws Exception {
        // The path names no file, so the sticker never loads; the swatch click and the opacity
        // change must still not throw.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StikerEdit.class).putExtra("sticker_path", "/none.png");
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, i).setup().get();
        edit.findViewById(R.id.c1).performClick();
        ((SeekBar) edit.findViewById(R.id.seekbar_color)).setProgress(100);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.c1_r).getVisibility());
    }

    @Test
    public void editorWithoutPictureCloses() throws Exception {
        Intent none = new Intent(RuntimeEnvironment.getApplication(), Edit_photo.class);
        // Without an image_uri extra, the editor is finishing right after setup.
        assertTrue(Robolectric.buildActivity(Edit_photo.class, none).setup().get().isFinishing());
        // the closed editor still unpacks the sticker pack: that ends here, not by deleting the next test's zip
        awaitStickerPack();
    }

    @Test
    public void unpackSkipsEntriesLeavingTheFolder() throws Exception {
        // The editor is opened first so its own unpacking is done before unzip is called directly
        // with a hand-made zip.
        Edit_photo editor = openEditor();
        File root = Environment.getExternalStorageDirectory();
        File zip = new File(root, "pack.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // One entry stays inside the target, and two use ".." to climb out of it.
            for (String name : new String[]{"pack/in.png", "../out.png", "../target2/out.png"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(1);
                z.closeEntry();
            }
        }
        editor.unzip(zip.getPath(), new File(root, "target").getPath());
        assertTrue(new File(root, "target/pack/in.png").isFile());
        // "../out.png" would land at root/out.png and "../target2/out.png" at
        // root/target2/out.png, a sibling whose path starts with the target's path as a string.
        assertFalse(new File(root, "out.png").exists());
        assertFalse(new File(root, "target2/out.png").exists());
    }

    @Test
    public void onlyTheTouchedStickerIsInEditAndPhotoTapDeselects() throws Exception {
        Edit_photo editor = openEditor();
        final ViewGroup canvas = editor.findViewById(R.id.canvasView);
        // Waiting after each broadcast keeps the children in order: sticker 1 first, sticker 2 on
        // top.
        for (final int n : new int[]{1, 2}) {
            editor.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", writeSticker(n + ".png", Color.GREEN)));
            TestSupport.idleMainLooperUntil(() -> canvas.getChildCount() == n, 10000);
        }
        View first = canvas.getChildAt(0), second = canvas.getChildAt(1);
        assertFalse(contains(render(first), Color.RED));
        // Only the most recently added sticker shows the red handle.
        assertTrue(contains(render(second), Color.RED));
        float mx = canvas.getWidth() / 2f, my = canvas.getHeight() / 2f;
        // the top sticker is dragged aside; a touch where it was then reaches the one beneath
        touch(canvas, MotionEvent.ACTION_DOWN, mx, my);
        touch(canvas, MotionEvent.ACTION_MOVE, mx + 80, my);
        touch(canvas, MotionEvent.ACTION_UP, mx + 80, my);
        touch(canvas, MotionEvent.ACTION_DOWN, mx, my);
        touch(canvas, MotionEvent.ACTION_UP, mx, my);
        // After the tap where the dragged top sticker had been, the lower sticker shows the handle
        // and the top one does not.
        assertTrue(contains(render(first), Color.RED));
        assertFalse(contains(render(second), Color.RED));
        editor.findViewById(R.id.img_main).performClick();
        // A tap on the photo clears the handle.
        assertFalse(contains(render(first), Color.RED));
    }

    /**
     * Searches depth-first, checking a view before its children, and returns the first view whose
     * background is a ColorDrawable of exactly that colour, or null.
     */
    private static View findByColour(View v, int colour) {
        if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == colour) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByColour(((ViewGroup) v).getChildAt(i), colour);
                if (found != null) return found;
            }
        }
        return null;
    }
}
