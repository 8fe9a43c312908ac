package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour-matrix filters for the adjust bars (values -100..100, 0 = unchanged) and hue shifts.
 */
public class HueFilter {

    /** Adds value (-100..100) to each channel. */
    public static ColorFilter adjustBrightness(int value) {
        ColorMatrix cm = new ColorMatrix(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /** Scales around mid-grey by (100 + value) / 100. */
    public static ColorFilter adjustContrast(int value) {
        float scale = (100 + value) / 100f;
        float translate = 128f * (1 - scale);
        ColorMatrix cm = new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /** Saturation (100 + value) / 100: -100 gives grey, 100 doubles it. */
    public static ColorFilter adjustSaturation(int value) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation((100 + value) / 100f);
        return new ColorMatrixColorFilter(cm);
    }

    /** Exposure in hundredths of a stop: 100 doubles the light, -100 halves it. */
    public static ColorFilter adjustExposure(float value) {
        float scale = (float) Math.pow(2, value / 100f);
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(scale, scale, scale, 1);
        return new ColorMatrixColorFilter(cm);
    }

    /** Rotates the hue by degrees. */
    public static ColorFilter adjustHue(float degrees) {
        return new ColorMatrixColorFilter(hueMatrix(degrees));
    }

    /** Tints by the colour's difference from its grey level; any grey leaves the image unchanged. */
    public static ColorFilter adjustTemperature(int red, int green, int blue) {
        float grey = (red + green + blue) / 3f;
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(1 + (red - grey) / 255f, 1 + (green - grey) / 255f, 1 + (blue - grey) / 255f, 1);
        return new ColorMatrixColorFilter(cm);
    }

    public static ColorFilter createFilter(float hue) {
        return new ColorMatrixColorFilter(hueMatrix(hue));
    }

    // Luminance-preserving hue rotation.
    private static ColorMatrix hueMatrix(float degrees) {
        float angle = (float) Math.toRadians(degrees);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        return new ColorMatrix(new float[]{
                lumR + cos * (1 - lumR) + sin * (-lumR), lumG + cos * (-lumG) + sin * (-lumG), lumB + cos * (-lumB) + sin * (1 - lumB), 0, 0,
                lumR + cos * (-lumR) + sin * (0.143f), lumG + cos * (1 - lumG) + sin * (0.140f), lumB + cos * (-lumB) + sin * (-0.283f), 0, 0,
                lumR + cos * (-lumR) + sin * (-(1 - lumR)), lumG + cos * (-lumG) + sin * (lumG), lumB + cos * (1 - lumB) + sin * (lumB), 0, 0,
                0, 0, 0, 1, 0});
    }
}
