/*
 * Creates one process-wide instance on first use, and each getBrush call decodes a fresh bitmap
 * from assets without caching it.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * The magic-brush stamps: preset index 0..9 is the asset brushthumb/b1.png .. b10.png.
 */
public class BrushPresetManager {

    private static BrushPresetManager instance;
    private final Context context;

    private BrushPresetManager(Context context) {
        // Holds the application context rather than the caller's, so the singleton does not keep
        // an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized BrushPresetManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrushPresetManager(context);
        }
        return instance;
    }

    public Bitmap getBrush(int index) {
        try {
            // Index 0 maps to b1.png; an index with no matching asset throws IOException, and the
            // method then returns null.
            InputStream in = context.getAssets().open("brushthumb/b" + (index + 1) + ".png");
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The finally block closes the stream after decoding too; decodeStream also
                // returns null for data it cannot decode.
                in.close();
            }
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }
}
