/*
 * Robolectric tests of the home screen. Each button must start the camera or the gallery for a
 * result with its request code. A returned result must open CameraPictureActivity with a file path
 * in "image-uri", and a cancelled pick opens nothing. A stub media provider answers the gallery
 * pick, and a bitmap in the "data" extra stands for the camera shot.
 */
package com.galberen.photosketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.galberen.photosketch.activities.CameraGallery;
import com.galberen.photosketch.activities.CameraPictureActivity;
import com.galberen.photosketch.classes.Camera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraGalleryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity, already
     * created and resumed.
     */
    private final CameraGallery activity = Robolectric.buildActivity(CameraGallery.class).setup().get();

    private ShadowActivity.IntentForResult tap(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // startActivityForResult is also recorded as a plain started activity. This drops that
        // entry, so that openedPicture later reads the screen opened by the result and not this
        // request.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Intent openedPicture(Intent request, int resultCode, Intent data) {
        // receiveResult calls onActivityResult with the request code that this request was started
        // with.
        shadowOf(activity).receiveResult(request, resultCode, data);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsStartCameraAndGallery() {
        ShadowActivity.IntentForResult camera = tap(R.id.btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(Camera.pic_code, camera.requestCode);
        ShadowActivity.IntentForResult gallery = tap(R.id.btn_gallery);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        assertEquals(Camera.gpic_code, gallery.requestCode);
    }

    /** The media store of a phone, as far as a gallery pick needs it: the DATA column of one photo. */
    public static class MediaProvider extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns and one row holding only
            // path, so it fits a projection of exactly one column. The Uri, selection and order
            // are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryResultOpensSketchScreenOnThePhoto() throws Exception {
        String path = TestPhotos.write(folder.getRoot(), 40, 30);
        // The provider answers every query with this path, so the path that reaches the opened
        // screen must be this file's.
        MediaProvider.path = path;
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent request = tap(R.id.btn_gallery).intent;
        // Any id works, since the provider ignores the Uri.
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
        Intent opened = openedPicture(request, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(CameraPictureActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(path, opened.getStringExtra("image-uri"));
    }

    @Test
    public void cameraResultIsWrittenAndOpened() {
        Bitmap shot = TestPhotos.quarters(60, 40);
        Intent request = tap(R.id.btn_camera).intent;
        // With no EXTRA_OUTPUT the shot comes back as a Bitmap, which CameraGallery writes as a
        // quality-100 JPEG into the cache directory. The size must match exactly, but the pixel
        // only closely.
        Intent opened = openedPicture(request, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertEquals(CameraPictureActivity.class.getName(), opened.getComponent().getClassName());
        Bitmap written = BitmapFactory.decodeFile(opened.getStringExtra("image-uri"));
        assertEquals(60, written.getWidth());
        assertEquals(40, written.getHeight());
        assertEquals(true, TestPhotos.near(shot.getPixel(10, 10), written.getPixel(10, 10)));
    }

    @Test
    public void cancelledPickOpensNothing() {
        Intent request = tap(R.id.btn_gallery).intent;
        // With RESULT_CANCELED, onActivityResult returns before it touches the null data, so no
        // activity is started and null comes back.
        assertNull(openedPicture(request, Activity.RESULT_CANCELED, null));
    }
}
