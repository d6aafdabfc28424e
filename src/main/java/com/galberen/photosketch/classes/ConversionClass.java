package com.galberen.photosketch.classes;

import android.graphics.Bitmap;

/**
 * The steps of the pencil sketch: resize, blur and color-dodge blend. Each returns a new bitmap.
 */
public class ConversionClass {
    /**
     * Scales the image so that its longer side is maxSize, keeping the aspect ratio.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width > height) {
            height = Math.max(1, Math.round((float) height * maxSize / width));
            width = maxSize;
        } else {
            width = Math.max(1, Math.round((float) width * maxSize / height));
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Blurs each channel with the 3x3 kernel 1-2-1 / 2-4-2 / 1-2-1, divided by 16. Pixels beyond
     * the edge repeat the edge.
     */
    public static Bitmap applyGaussianBlur(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        int[] result = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int weight = (2 - Math.abs(dx)) * (2 - Math.abs(dy));
                        int yy = Math.min(height - 1, Math.max(0, y + dy));
                        int xx = Math.min(width - 1, Math.max(0, x + dx));
                        int p = pixels[yy * width + xx];
                        a += (p >>> 24) * weight;
                        r += ((p >> 16) & 0xFF) * weight;
                        g += ((p >> 8) & 0xFF) * weight;
                        b += (p & 0xFF) * weight;
                    }
                }
                result[y * width + x] = ((a / 16) << 24) | ((r / 16) << 16) | ((g / 16) << 8) | (b / 16);
            }
        }
        return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Color dodge: each channel of layer (the base) dodged by the same channel of source (the
     * blend); 255 where the blend is 255, else min(255, base * 256 / (255 - blend)). The layer's
     * alpha is kept.
     */
    public static Bitmap ColorDodgeBlend(Bitmap source, Bitmap layer) {
        int width = layer.getWidth();
        int height = layer.getHeight();
        int[] blend = new int[width * height];
        int[] base = new int[width * height];
        source.getPixels(blend, 0, width, 0, 0, width, height);
        layer.getPixels(base, 0, width, 0, 0, width, height);
        for (int i = 0; i < base.length; i++) {
            int pixel = base[i] & 0xFF000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int b = (base[i] >> shift) & 0xFF;
                int s = (blend[i] >> shift) & 0xFF;
                int dodged = s == 255 ? 255 : Math.min(255, b * 256 / (255 - s));
                pixel |= dodged << shift;
            }
            base[i] = pixel;
        }
        return Bitmap.createBitmap(base, width, height, Bitmap.Config.ARGB_8888);
    }
}
