// Stand-in for GPUImage's lookup filter, computed on the CPU instead of a GLES shader.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter {

    private int[] lookup;
    private int lookupWidth;
    private int lookupHeight;

    public void setBitmap(Bitmap lookupImage) {
        lookupWidth = lookupImage.getWidth();
        lookupHeight = lookupImage.getHeight();
        lookup = new int[lookupWidth * lookupHeight];
        lookupImage.getPixels(lookup, 0, lookupWidth, 0, 0, lookupWidth, lookupHeight);
    }

    /**
     * The shader's colour cube: 64 blue steps as 8 x 8 tiles, red across and green down a tile; the
     * two tiles nearest to the blue value are blended. Alpha is kept. Unchanged without a lookup.
     */
    Bitmap apply(Bitmap image) {
        if (lookup == null) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            float red = ((pixel >> 16) & 0xff) / 255f;
            float green = ((pixel >> 8) & 0xff) / 255f;
            float blue = (pixel & 0xff) / 255f * 63f;
            int tile1 = (int) Math.floor(blue);
            int tile2 = (int) Math.ceil(blue);
            float fraction = blue - tile1;
            int color1 = sample(tile1, red, green);
            int color2 = sample(tile2, red, green);
            int result = pixel & 0xff000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int channel1 = (color1 >> shift) & 0xff;
                int channel2 = (color2 >> shift) & 0xff;
                result |= Math.round(channel1 + (channel2 - channel1) * fraction) << shift;
            }
            pixels[i] = result;
        }
        Bitmap filtered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        filtered.setPixels(pixels, 0, width, 0, 0, width, height);
        return filtered;
    }

    /** Texture coordinates as in GPUImage's lookup shader, with its 512-pixel texel inset taken from the lookup's real size. */
    private int sample(int tile, float red, float green) {
        float x = (tile % 8) * 0.125f + 0.5f / lookupWidth + (0.125f - 1f / lookupWidth) * red;
        float y = (tile / 8) * 0.125f + 0.5f / lookupHeight + (0.125f - 1f / lookupHeight) * green;
        int px = Math.min(lookupWidth - 1, (int) (x * lookupWidth));
        int py = Math.min(lookupHeight - 1, (int) (y * lookupHeight));
        return lookup[py * lookupWidth + px];
    }
}
