package com.galberen.photosketch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Test photos: JPEG files with four coloured quarters, and reading back what was saved. */
public class TestPhotos {
    /** Mid tones, so that every effect can raise or lower each channel. */
    public static final int[] QUARTERS = {0xFFB43C3C, 0xFF3CB43C, 0xFF3C3CB4, 0xFFB4B43C};

    public static Bitmap quarters(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int q = 0; q < 4; q++) {
            paint.setColor(QUARTERS[q]);
            int left = (q % 2) * width / 2, top = (q / 2) * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        return bitmap;
    }

    public static String write(File dir, int width, int height) throws IOException {
        File file = new File(dir, "photo.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            quarters(width, height).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /** The one file saved into dir, decoded. */
    public static Bitmap saved(File dir) {
        File[] files = dir.listFiles();
        if (files == null || files.length != 1 || !files[0].getName().matches("photo_sketch_\\d+\\.JPEG")) {
            throw new AssertionError("expected one photo_sketch_N.JPEG in " + dir);
        }
        return BitmapFactory.decodeFile(files[0].getPath());
    }

    /** True where each channel of the two colours differs by at most 24 (JPEG loses a little). */
    public static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) <= 24 && Math.abs(Color.green(a) - Color.green(b)) <= 24
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 24;
    }
}
