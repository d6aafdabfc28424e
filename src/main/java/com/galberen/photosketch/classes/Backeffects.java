package com.galberen.photosketch.classes;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The ten effects of the effects screen. Each returns a new bitmap and leaves its input as it was;
 * channel values are capped to 0..255 and alpha is kept.
 */
public class Backeffects {
    private static final Random random = new Random();

    private interface PixelRule {
        int apply(int pixel);
    }

    private static Bitmap eachPixel(Bitmap src, PixelRule rule) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = rule.apply(pixels[i]);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The pixel's alpha with the three channels, each capped to 0..255. */
    private static int argb(int pixel, double red, double green, double blue) {
        return (pixel & 0xFF000000) | (cap(red) << 16) | (cap(green) << 8) | cap(blue);
    }

    private static int cap(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    private static double luminance(int pixel) {
        return 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
    }

    public static Bitmap grayscale(Bitmap src) {
        return eachPixel(src, p -> {
            double gray = luminance(p);
            return argb(p, gray, gray, gray);
        });
    }

    /** Multiplies each channel by its factor. */
    public static Bitmap ColorFilterImage(Bitmap src, double red, double green, double blue) {
        return eachPixel(src, p -> argb(p, Color.red(p) * red, Color.green(p) * green, Color.blue(p) * blue));
    }

    /** Raises the channel that type names (1 red, 2 green, 3 blue) by percent per cent. */
    public static Bitmap boostColor(Bitmap src, int type, float percent) {
        double factor = 1 + percent / 100.0;
        return ColorFilterImage(src, type == 1 ? factor : 1, type == 2 ? factor : 1, type == 3 ? factor : 1);
    }

    /** Gray, then each channel gray + depth times its factor. */
    public static Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
        return eachPixel(src, p -> {
            double gray = luminance(p);
            return argb(p, gray + depth * red, gray + depth * green, gray + depth * blue);
        });
    }

    /** Turns every pixel's hue by degree degrees. */
    public static Bitmap applyTintEffect(Bitmap src, int degree) {
        return eachPixel(src, p -> {
            float[] hsv = new float[3];
            Color.colorToHSV(p, hsv);
            hsv[0] = (hsv[0] + degree) % 360;
            return Color.HSVToColor(Color.alpha(p), hsv);
        });
    }

    public static Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
        return eachPixel(src, p -> p & shadingColor);
    }

    /** Turns about three pixels in a hundred white. */
    public static Bitmap applySnowFallingEffect(Bitmap src) {
        return eachPixel(src, p -> random.nextInt(100) < 3 ? p | 0x00FFFFFF : p);
    }

    /** Draws the photo over a blurred glow of its own shape, on a canvas a margin larger each side. */
    public static Bitmap highlightImage(Bitmap src) {
        int margin = 12;
        Bitmap result = Bitmap.createBitmap(src.getWidth() + 2 * margin, src.getHeight() + 2 * margin,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint glow = new Paint();
        glow.setColor(Color.YELLOW);
        glow.setMaskFilter(new BlurMaskFilter(margin, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(src.extractAlpha(), margin, margin, glow);
        canvas.drawBitmap(src, margin, margin, null);
        return result;
    }

    /** Moves every pixel's hue by level steps of 30 degrees. */
    public static Bitmap applyHueFilterEffect(Bitmap src, int level) {
        return applyTintEffect(src, level * 30);
    }

    /** Adds random noise of up to 40 to each channel of every pixel. */
    public static Bitmap applyFleaEffect(Bitmap src) {
        return eachPixel(src, p -> argb(p, Color.red(p) + random.nextInt(81) - 40,
                Color.green(p) + random.nextInt(81) - 40, Color.blue(p) + random.nextInt(81) - 40));
    }
}
