/*
 * Robolectric tests of the sketch screen, opened on an 800x600 photo. They cover the first shown
 * image and the PhotoSketch folder, the effects drawer, the delayed pencil sketch and its progress
 * bar, and the saturation filter. They also cover the screens for background effects and frames,
 * and sharing and saving what the view shows. Menu items are chosen through the navigation view's
 * menu, and drawer moves are settled by hand.
 */
package com.galberen.photosketch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

import com.galberen.photosketch.activities.Backeffect;
import com.galberen.photosketch.activities.BackgroungSelection;
import com.galberen.photosketch.activities.CameraPictureActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraPictureActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String path;
    private CameraPictureActivity activity;
    private ImageView image;
    private DrawerLayout drawer;

    @Before
    public void open() throws Exception {
        path = TestPhotos.write(folder.getRoot(), 800, 600);
        activity = Robolectric.buildActivity(CameraPictureActivity.class,
                new Intent().putExtra("image-uri", path)).setup().get();
        image = activity.findViewById(R.id.image_camera);
        drawer = activity.findViewById(R.id.drawer_effectlayout);
    }

    private Bitmap shown() {
        // Assumes the view holds a BitmapDrawable; any other drawable makes the cast fail.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private void select(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's selection handling, as a tap on it would.
        nav.getMenu().performIdentifierAction(itemId, 0);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void settle() {
        // Runs a second of the main looper for the drawer's animation, steps its settling scroll
        // by hand, then runs whatever that step posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void opensOnThePhotoAndMakesTheFolder() {
        // The photo is first shown 200 pixels wide, with its top-left quarter's color near
        // (20,20).
        assertEquals(200, shown().getWidth());
        assertTrue(TestPhotos.near(TestPhotos.QUARTERS[0], shown().getPixel(20, 20)));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoSketch").isDirectory());
        assertEquals("Folder Added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void effectsOpensTheDrawerAndAnItemClosesIt() {
        activity.findViewById(R.id.btn_opendrawer).performClick();
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        select(R.id.nav_gallery);
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** The pixel as the view's grayscale filter shows it. */
    private static float gray(int pixel) {
        // These are the weights ColorMatrix.setSaturation uses, not the 0.299, 0.587 and 0.114 of
        // Backeffects.
        return 0.213f * Color.red(pixel) + 0.715f * Color.green(pixel) + 0.072f * Color.blue(pixel);
    }

    @Test
    public void sketchAppearsAfterHalfASecondAndTheBarGoesAtOne() {
        View bar = activity.findViewById(R.id.progress_bar);
        select(R.id.v_camara);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // A pencil sketch is light paper where the photo is flat and dark along its edges.
        Bitmap sketch = shown();
        // The sketch is 500 wide. If it keeps the photo's 4:3 shape it is 375 tall, and these
        // points sit at the middles of its quarters (94 is about 375/4, 281 about 3*375/4). Each
        // must read above 180.
        assertEquals(500, sketch.getWidth());
        for (int[] flat : new int[][] {{125, 94}, {375, 94}, {125, 281}, {375, 281}}) {
            assertTrue(gray(sketch.getPixel(flat[0], flat[1])) > 180);
        }
        // (249, 281) lies on the line where the two lower quarters meet. It must be at least 40
        // darker than the flat middle to its left.
        assertTrue(gray(sketch.getPixel(249, 281)) < gray(sketch.getPixel(125, 281)) - 40);
        // At 500 ms the sketch is shown but the bar is still up; it goes only after another 500
        // ms.
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void colorSetsTheSaturationFilter() {
        select(R.id.nav_gallery);
        ColorMatrix expected = new ColorMatrix();
        // Choosing the color item must set a ColorMatrixColorFilter equal to saturation 10 on the
        // image view.
        expected.setSaturation(10);
        ColorMatrix set = new ColorMatrix();
        ((ColorMatrixColorFilter) image.getColorFilter()).getColorMatrix(set);
        assertArrayEquals(expected.getArray(), set.getArray(), 0.0001f);
    }

    @Test
    public void backEffectsAndFramesOpenTheirScreensOnThePath() {
        select(R.id.nav_slideshow);
        Intent effects = started();
        assertEquals(Backeffect.class.getName(), effects.getComponent().getClassName());
        // Both the effects item and the frames button pass on the same path the screen was opened
        // with.
        assertEquals(path, effects.getStringExtra("image-uri"));
        activity.findViewById(R.id.btn_background).performClick();
        Intent frames = started();
        assertEquals(BackgroungSelection.class.getName(), frames.getComponent().getClassName());
        assertEquals(path, frames.getStringExtra("image-uri"));
    }

    @Test
    public void shareWritesTheShownImageIntoANewRowAndOffersIt() {
        // The share is expected to insert into row 1 of the media store. The stream registered for
        // that row captures the JPEG, which must be as wide as the image view and reach the
        // chooser as EXTRA_STREAM.
        Uri row = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(row, written);
        select(R.id.nav_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(row, share.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap jpeg = BitmapFactory.decodeStream(new ByteArrayInputStream(written.toByteArray()));
        assertEquals(image.getWidth(), jpeg.getWidth());
    }

    @Test
    public void saveWritesTheShownImageWithItsEffectIntoPhotoSketch() {
        // The filter is applied first, so the saved image must carry it; the top-left quarter must
        // then come out near pure red.
        select(R.id.nav_gallery);
        activity.findViewById(R.id.btn_savfab).performClick();
        Bitmap saved = TestPhotos.saved(new File(Environment.getExternalStorageDirectory(), "PhotoSketch"));
        assertEquals(image.getWidth(), saved.getWidth());
        float[] red = {50, 37};
        // (50, 37) is the middle of the top-left quarter of the 200-wide bitmap, if it is 150
        // tall. The image matrix maps it to view coordinates, which the saved image uses.
        image.getImageMatrix().mapPoints(red);
        assertTrue(TestPhotos.near(0xFFFF0000, saved.getPixel((int) red[0], (int) red[1])));
        assertEquals("Image Saved to SD Card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveThatFailsIsNotReportedAsSaved() {
        // Deleting the empty folder makes the save fail; the latest toast must stay the "Folder
        // Added" shown on opening.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoSketch").delete());
        activity.findViewById(R.id.btn_savfab).performClick();
        assertEquals("Folder Added", ShadowToast.getTextOfLatestToast());
    }
}
