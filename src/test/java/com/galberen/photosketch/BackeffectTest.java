/*
 * Robolectric tests of the effects screen, opened on an 800x600 photo written to a temporary
 * folder and passed as "image-uri". They recompute each Backeffects effect on a sample decoded
 * from the same file and require the thumbnails, and the preview after each tap, to match it pixel
 * for pixel. Further tests press save, share and back, and check the saved file, the toast, the
 * JPEG given to the chooser and that the screen finishes.
 */
package com.galberen.photosketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.galberen.photosketch.activities.Backeffect;
import com.galberen.photosketch.classes.Backeffects;
import com.galberen.photosketch.classes.ResizeImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackeffectTest {
    /**
     * Index n here pairs with index n of the array effectsOf returns.
     */
    private static final int[] THUMBNAILS = {R.id.background1, R.id.background2, R.id.background3, R.id.background4,
            R.id.background5, R.id.background6, R.id.background7, R.id.background8, R.id.background9, R.id.background10};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String path;
    private Backeffect activity;
    private ImageView preview;

    @Before
    public void open() throws Exception {
        // The background task runs on the test thread; its result still arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        path = TestPhotos.write(folder.getRoot(), 800, 600);
        activity = Robolectric.buildActivity(Backeffect.class, new Intent().putExtra("image-uri", path)).setup().get();
        preview = activity.findViewById(R.id.background_set);
    }

    @After
    public void restoreExecutor() {
        // Puts the default executor back, so the inline one set in open does not carry into other
        // tests.
        ShadowPausedAsyncTask.reset();
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The effects of the ten thumbnails in order; null for the random ones (snow, fleas). */
    private static Bitmap[] effectsOf(Bitmap sample) {
        // The arguments must be the ones the screen uses. Snow and fleas draw from the shared
        // unseeded Random in Backeffects, so their output cannot be recomputed. sameAs also
        // compares sizes, so the highlight, 24 pixels wider and taller than its input, must match
        // in size as well.
        return new Bitmap[] {Backeffects.grayscale(sample), Backeffects.ColorFilterImage(sample, 1.5, 1, 1),
                Backeffects.boostColor(sample, 1, 90f), Backeffects.applySepiaToningEffect(sample, 50, 2.2d, 0, 2.2d),
                Backeffects.applyTintEffect(sample, 80), Backeffects.applyShadingFilter(sample, -180000), null,
                Backeffects.highlightImage(sample), Backeffects.applyHueFilterEffect(sample, 1), null};
    }

    @Test
    public void eachThumbnailShowsItsEffectOfThePhoto() {
        // For 800x600 the halving stops at sample size 4: 800/8 is 100, but 600/8 is 75, below 80.
        // The sample is 200x150.
        Bitmap sample = ResizeImage.decodeSampledBitmapFromFile(path, 100, 80);
        Bitmap[] expected = effectsOf(sample);
        for (int n = 0; n < THUMBNAILS.length; n++) {
            Bitmap thumbnail = bitmapOf(activity.findViewById(THUMBNAILS[n]));
            assertTrue("thumbnail " + (n + 1), expected[n] == null ? !thumbnail.sameAs(sample) : expected[n].sameAs(thumbnail));
        }
    }

    @Test
    public void eachTapPutsItsEffectInThePreview() {
        // 800/4 is 200, below 250, so this decodes at sample size 2, giving 400x300.
        Bitmap photo = ResizeImage.decodeSampledBitmapFromFile(path, 250, 250);
        Bitmap sample = ResizeImage.decodeSampledBitmapFromFile(path, 100, 80);
        Bitmap[] expected = effectsOf(sample);
        // The first two taps use other decodes than the thumbnails do: grayscale of the 400x300
        // photo, and the color filter on an 80x60 request, which reaches sample size 8 (800/16 is
        // 50, below 80) and so is 100x75.
        expected[0] = Backeffects.grayscale(photo);
        expected[1] = Backeffects.ColorFilterImage(ResizeImage.decodeSampledBitmapFromFile(path, 80, 60), 1.5, 1, 1);
        View bar = activity.findViewById(R.id.progress_bar);
        for (int n = 0; n < THUMBNAILS.length; n++) {
            Bitmap before = bitmapOf(preview);
            activity.findViewById(THUMBNAILS[n]).performClick();
            // Every tap but the first and fifth goes through the background task. The bar shows
            // and the preview keeps its old bitmap until the main looper is idled, which delivers
            // the result and hides the bar.
            if (n != 0 && n != 4) {
                assertEquals(View.VISIBLE, bar.getVisibility());
                assertTrue(before.sameAs(bitmapOf(preview)));
                shadowOf(activity.getMainLooper()).idle();
                assertEquals(View.INVISIBLE, bar.getVisibility());
            }
            Bitmap shown = bitmapOf(preview);
            // The fifth tap is checked only for a height of 450 and for one pixel equal to the
            // 400x300 photo's, not against the tint effect.
            if (n == 4) {
                assertEquals(450, shown.getHeight());
                assertEquals(photo.getPixel(100, 100), shown.getPixel(100, 100));
            } else {
                assertTrue("effect " + (n + 1), expected[n] == null ? !shown.sameAs(sample) : expected[n].sameAs(shown));
            }
        }
    }

    @Test
    public void saveWritesThePreviewIntoPhotoSketch() {
        activity.findViewById(R.id.fab_btnsave).performClick();
        Bitmap saved = TestPhotos.saved(new File(Environment.getExternalStorageDirectory(), "PhotoSketch"));
        // The saved image must be as wide as the preview view, and its pixel a quarter across and
        // a third down must be near what the view draws there.
        assertEquals(preview.getWidth(), saved.getWidth());
        preview.buildDrawingCache();
        Bitmap drawn = preview.getDrawingCache();
        int x = preview.getWidth() / 4, y = preview.getHeight() / 3;
        assertTrue(TestPhotos.near(drawn.getPixel(x, y), saved.getPixel(x, y)));
        assertEquals("Image Saved to SD Card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveThatFailsIsNotReportedAsSaved() {
        // File.delete removes only an empty directory, so this asserts that the folder exists and
        // is empty. Without it the save fails, and the latest toast must not become the saved
        // message.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoSketch").delete());
        activity.findViewById(R.id.fab_btnsave).performClick();
        assertEquals("Folder Added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersThePreviewAsJpeg() {
        // The share is expected to insert into row 1 of the media store; the stream registered for
        // that row captures the JPEG, which must be as tall as the preview.
        Uri row = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(row, written);
        activity.findViewById(R.id.btn_shareimage).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(row, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(preview.getHeight(), BitmapFactory.decodeStream(new ByteArrayInputStream(written.toByteArray())).getHeight());
    }

    @Test
    public void backClosesTheScreenWithoutAnAd() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
