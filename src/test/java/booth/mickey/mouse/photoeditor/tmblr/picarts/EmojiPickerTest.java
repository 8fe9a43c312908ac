/*
 * Drives the sticker picker under Robolectric with native graphics, so drawables really render and
 * a slot can be judged by its pixels. Each test starts the picker and moves between pages by
 * clicking the next or previous frames or a category tab. After each move, assertPage waits until
 * the expected slots paint and then checks that each slot's tag names the expected asset file. The
 * first test walks through each category in turn until it wraps back to the first, then taps a
 * slot and follows the started intent into the sticker editor. The second checks that a tab jumps
 * to its category and that tapping an empty slot starts nothing.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.StickerActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.StikerEdit;

/** The emoji picker of the effects editor: category pages, paging across categories, opening a sticker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiPickerTest {

    /**
     * The twelve image views of one page in display order; index k in assertPage means slot k, so
     * a page holds at most twelve stickers.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12};

    @Before
    public void resetDevice() throws Exception {
        // Runs the shared device reset before each test so every test starts from the same process
        // state.
        TestSupport.resetDevice();
    }

    /**
     * Draws the drawable into a fresh ARGB bitmap of its intrinsic size and returns true at the
     * first pixel whose ARGB value is nonzero; a null drawable, a width of zero or less, or an
     * image that is entirely zero-valued counts as nothing shown.
     */
    static boolean showsPicture(ImageView v) {
        Drawable d = v.getDrawable();
        // The width test comes before createBitmap, which rejects a zero width.
        if (d == null || d.getIntrinsicWidth() <= 0) return false;
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) != 0) return true;
        return false;
    }

    /** The page shows stickers folder/prefix_first.. in its first count slots, the rest stay empty. */
    static void assertPage(final Activity picker, String category, int first, final int count) throws Exception {
        // Stickers arrive asynchronously, so the main looper is idled until the first count slots
        // paint, with 10000 as the limit passed to TestSupport; checking tags earlier could see a
        // page still loading.
        TestSupport.idleMainLooperUntil(() -> {
            for (int k = 0; k < count; k++) {
                if (!showsPicture((ImageView) picker.findViewById(SLOTS[k]))) return false;
            }
            return true;
        }, 10000);
        // All twelve slots are checked: slot k must carry category_NN.png with NN = first + k
        // padded to two digits, and every slot past count must have a null tag, so a tag left over
        // from a fuller page fails. Example: places, first 13, count 2 expects places_13.png and
        // places_14.png in slots 0 and 1, and null in slots 2 to 11.
        for (int k = 0; k < SLOTS.length; k++) {
            Object tag = picker.findViewById(SLOTS[k]).getTag();
            if (k < count) {
                assertEquals(String.format("%s_%02d.png", category, first + k), tag);
            } else {
                assertNull(tag);
            }
        }
    }

    @Test
    public void pickerPagesThroughCategoriesAndTapOpensStikerEdit() throws Exception {
        // as MagicActivity's emoji button starts it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the first page is checked.
        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class, start).setup().get();
        assertPage(picker, "places", 1, 12);
        // The sequence fixes the page sizes: places 14 (12 + 2), objects 13 (12 + 1), symbols 4,
        // nature 3, smiley 5. Next on a category's last page goes to the next category's first
        // page, previous from the first page of objects returns to the last page of places, and
        // next after smiley wraps to places.
        picker.findViewById(R.id.frm_next).performClick();
        assertPage(picker, "places", 13, 2);
        picker.findViewById(R.id.frm_next).performClick();
        assertPage(picker, "objects", 1, 12);
        picker.findViewById(R.id.frm_previous).performClick();
        assertPage(picker, "places", 13, 2);
        picker.findViewById(R.id.frm_next).performClick();
        picker.findViewById(R.id.frm_next).performClick();
        assertPage(picker, "objects", 13, 1);
        picker.findViewById(R.id.frm_next).performClick();
        assertPage(picker, "symbols", 1, 4);
        picker.findViewById(R.id.frm_next).performClick();
        assertPage(picker, "nature", 1, 3);
        picker.findViewById(R.id.frm_next).performClick();
        assertPage(picker, "smiley", 1, 5);
        picker.findViewById(R.id.frm_next).performClick();
        assertPage(picker, "places", 1, 12);

        // Tapping the third slot of the first places page must start the editor with that asset's
        // path as sticker_path and finish the picker.
        picker.findViewById(R.id.image03).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("/android_asset/emoji/places/places_03.png", edit.getStringExtra("sticker_path"));
        assertTrue(picker.isFinishing());
        StikerEdit editor = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        final ImageView sticker = editor.findViewById(R.id.img_stiker);
        // The editor is built from the captured intent and must paint the asset in its sticker
        // view.
        TestSupport.idleMainLooperUntil(() -> showsPicture(sticker), 10000);
    }

    @Test
    public void tabOpensItsCategoryAndEmptySlotOpensNothing() throws Exception {
        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)).setup().get();
        assertPage(picker, "places", 1, 12);
        // The tab jumps straight from places to the first page of symbols, skipping objects.
        picker.findViewById(R.id.frm_symbols_emoji).performClick();
        assertPage(picker, "symbols", 1, 4);
        // Symbols holds only 4 stickers, so slot 5 has a null tag; tapping it starts no activity
        // and leaves the picker open.
        picker.findViewById(R.id.image05).performClick();
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());
    }
}
