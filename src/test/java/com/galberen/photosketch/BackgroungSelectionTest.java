/*
 * Robolectric tests of the frame screen on an 800x600 photo. Each of five thumbnails sets a
 * colored frame behind the photo, and save writes the whole framed layout into the PhotoSketch
 * folder. A save without that folder must not report success, and back finishes the screen.
 */
package com.galberen.photosketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import com.galberen.photosketch.activities.BackgroungSelection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackgroungSelectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackgroungSelection activity;
    private View frame;

    @Before
    public void open() throws Exception {
        String path = TestPhotos.write(folder.getRoot(), 800, 600);
        activity = Robolectric.buildActivity(BackgroungSelection.class, new Intent().putExtra("image-uri", path)).setup().get();
        frame = activity.findViewById(R.id.relativeLayout);
    }

    @Test
    public void eachThumbnailSetsItsFrameBehindThePhoto() {
        int[] thumbnails = {R.id.background1, R.id.background2, R.id.background3, R.id.background4, R.id.background5};
        // The frame color of each thumbnail, in thumbnail order, read at pixel (5,5) of the
        // layout's background bitmap.
        int[] colors = {0xFFC81E1E, 0xFF1E8C28, 0xFF1E46C8, 0xFFF0A000, 0xFF8228A0};
        for (int n = 0; n < thumbnails.length; n++) {
            activity.findViewById(thumbnails[n]).performClick();
            assertEquals(colors[n], ((BitmapDrawable) frame.getBackground()).getBitmap().getPixel(5, 5));
        }
    }

    @Test
    public void saveWritesTheFramedPhotoIntoPhotoSketch() {
        // The first frame is picked so that a corner of the saved image must be near its color.
        activity.findViewById(R.id.background1).performClick();
        activity.findViewById(R.id.fabbtn).performClick();
        Bitmap saved = TestPhotos.saved(new File(Environment.getExternalStorageDirectory(), "PhotoSketch"));
        // The saved width equals the layout's, so the whole layout is captured and not only the
        // photo.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertTrue(TestPhotos.near(0xFFC81E1E, saved.getPixel(2, 2)));
        View photo = activity.findViewById(R.id.background_set);
        // Points in the photo are offset by the photo view's left and top, since the saved image
        // uses layout coordinates.
        int x = photo.getLeft() + photo.getWidth() / 4, y = photo.getTop() + photo.getHeight() / 3;
        assertTrue(TestPhotos.near(TestPhotos.QUARTERS[0], saved.getPixel(x, y)));
        assertEquals("Image Saved to SD Card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveThatFailsIsNotReportedAsSaved() {
        // Deleting the empty folder makes the save fail; the latest toast must then stay "Folder
        // Added".
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoSketch").delete());
        activity.findViewById(R.id.fabbtn).performClick();
        assertEquals("Folder Added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheScreenWithoutAnAd() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
