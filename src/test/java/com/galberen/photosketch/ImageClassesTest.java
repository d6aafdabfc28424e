/*
 * Unit tests run under Robolectric, so Android bitmaps work on the JVM, and they check the image
 * code in ResizeImage, ConversionClass and Backeffects with small solid or hand-painted bitmaps
 * whose expected pixels can be worked out by hand. Each test builds its inputs with flat, or with
 * TestPhotos for a file on disk, and then reads single pixels or sizes from the result.
 */
package com.galberen.photosketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galberen.photosketch.classes.Backeffects;
import com.galberen.photosketch.classes.ConversionClass;
import com.galberen.photosketch.classes.ResizeImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageClassesTest {
    /**
     * JUnit gives each test a fresh empty directory and deletes it afterwards, so the photo
     * written by TestPhotos.write never leaks between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * eraseColor fills every pixel, including alpha, so each pixel of the result is exactly the
     * given ARGB value.
     */
    private static Bitmap flat(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The first HSV component is the hue in degrees, from 0 up to 360, which lets the colour tests
     * compare angles with a tolerance.
     */
    private static float hue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    @Test
    public void sampleSizeIsTheLargestThatKeepsTheRequestedSize() throws Exception {
        String path = TestPhotos.write(folder.getRoot(), 400, 300);
        // A 400x300 photo asked for 100x75 decodes at 100 wide, a quarter of the width; asking for
        // one more pixel in either side, as in the next two lines, gives 200 wide, and a request
        // larger than the photo keeps 400.
        assertEquals(100, ResizeImage.decodeSampledBitmapFromFile(path, 100, 75).getWidth());
        assertEquals(200, ResizeImage.decodeSampledBitmapFromFile(path, 101, 75).getWidth());
        assertEquals(200, ResizeImage.decodeSampledBitmapFromFile(path, 100, 76).getWidth());
        assertEquals(400, ResizeImage.decodeSampledBitmapFromFile(path, 500, 500).getWidth());
    }

    @Test
    public void resizeSetsTheLongerSideAndKeepsTheAspect() {
        // The longer side becomes the target: 400x300 to 500 gives a height of 500*300/400 = 375.
        Bitmap wide = ConversionClass.getResizedBitmap(flat(Color.RED, 400, 300), 500);
        assertEquals(500, wide.getWidth());
        assertEquals(375, wide.getHeight());
        Bitmap tall = ConversionClass.getResizedBitmap(flat(Color.RED, 300, 400), 100);
        assertEquals(75, tall.getWidth());
        assertEquals(100, tall.getHeight());
    }

    @Test
    public void blurKeepsFlatAndSoftensEdges() {
        Bitmap flat = ConversionClass.applyGaussianBlur(flat(0xFF336699, 5, 5));
        assertEquals(0xFF336699, flat.getPixel(0, 0));
        assertEquals(0xFF336699, flat.getPixel(2, 2));
        Bitmap edge = flat(Color.BLACK, 4, 3);
        for (int y = 0; y < 3; y++) {
            edge.setPixel(2, y, Color.WHITE);
            edge.setPixel(3, y, Color.WHITE);
        }
        Bitmap blurred = ConversionClass.applyGaussianBlur(edge);
        assertEquals(4, blurred.getWidth());
        assertEquals(0xFF000000, blurred.getPixel(0, 1));
        // Across a black-to-white edge, 0x3F is about a quarter of white and 0xBF about three
        // quarters, while the outer columns stay pure.
        assertEquals(0xFF3F3F3F, blurred.getPixel(1, 1));
        assertEquals(0xFFBFBFBF, blurred.getPixel(2, 1));
        assertEquals(0xFFFFFFFF, blurred.getPixel(3, 1));
    }

    @Test
    public void colorDodgeFollowsTheFormula() {
        Bitmap blend = flat(Color.argb(255, 55, 255, 155), 2, 2);
        Bitmap base = flat(Color.rgb(100, 0, 100), 2, 2);
        // Red matches base*256/(255-blend) = 100*256/200 = 128; a blend of 255 in green and an
        // overflowing blue both give 255.
        assertEquals(Color.rgb(128, 255, 255), ConversionClass.ColorDodgeBlend(blend, base).getPixel(1, 1));
        assertEquals(Color.rgb(100, 0, 100), base.getPixel(1, 1));
    }

    @Test
    public void channelEffects() {
        Bitmap photo = flat(Color.rgb(100, 200, 50), 3, 3);
        int gray = (int) (0.299 * 100 + 0.587 * 200 + 0.114 * 50);
        assertEquals(Color.rgb(gray, gray, gray), Backeffects.grayscale(photo).getPixel(1, 1));
        assertEquals(Color.rgb(150, 255, 50), Backeffects.ColorFilterImage(photo, 1.5, 2, 1).getPixel(1, 1));
        // Types 1 and 3 raise different channels by different amounts.
        assertEquals(Color.rgb(190, 200, 50), Backeffects.boostColor(photo, 1, 90f).getPixel(1, 1));
        assertEquals(Color.rgb(100, 200, 95), Backeffects.boostColor(photo, 3, 90f).getPixel(1, 1));
        assertEquals(Color.rgb(255, gray, 255), Backeffects.applySepiaToningEffect(photo, 50, 2.2, 0, 2.2).getPixel(1, 1));
        assertEquals(Color.rgb(100, 200, 50) & -180000, Backeffects.applyShadingFilter(photo, -180000).getPixel(1, 1));
        // The effects above must return new bitmaps and leave the input unchanged.
        assertEquals(Color.rgb(100, 200, 50), photo.getPixel(1, 1));
    }

    @Test
    public void snowOnlyTurnsSomePixelsWhite() {
        Bitmap photo = flat(Color.BLUE, 100, 100);
        Bitmap snow = Backeffects.applySnowFallingEffect(photo);
        int white = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                int pixel = snow.getPixel(x, y);
                assertTrue(pixel == Color.BLUE || pixel == Color.WHITE);
                white += pixel == Color.WHITE ? 1 : 0;
            }
        }
        // Of 10000 pixels, more than 1% and fewer than 10% must turn white.
        assertTrue(white > 100 && white < 1000);
    }

    @Test
    public void highlightGrowsTheCanvasAndKeepsThePhoto() {
        Bitmap highlighted = Backeffects.highlightImage(flat(Color.BLUE, 40, 30));
        // The canvas grows by 24 in each direction; a pixel at (8,27), left of the blue photo,
        // must still have some alpha.
        assertEquals(64, highlighted.getWidth());
        assertEquals(54, highlighted.getHeight());
        assertEquals(Color.BLUE, highlighted.getPixel(32, 27));
        assertTrue(Color.alpha(highlighted.getPixel(8, 27)) > 0);
    }

    @Test
    public void tintAndHueTurnAPureColour() {
        Bitmap red = flat(Color.RED, 2, 2);
        assertEquals(80f, hue(Backeffects.applyTintEffect(red, 80).getPixel(0, 0)), 1f);
        // Pure red has hue 0, so the hue after each effect is the shift it applied.
        assertEquals(30f, hue(Backeffects.applyHueFilterEffect(red, 1).getPixel(0, 0)), 1f);
    }

    @Test
    public void fleasChangePixels() {
        Bitmap photo = flat(Color.GRAY, 20, 20);
        // The effect has to change at least one pixel of a flat grey photo.
        assertTrue(!Backeffects.applyFleaEffect(photo).sameAs(photo));
    }
}
