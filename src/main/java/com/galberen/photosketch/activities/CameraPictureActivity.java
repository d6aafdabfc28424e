/*
 * Shows a picked image, turns it into a pencil-sketch look on demand, and saves or shares whatever
 * the view currently displays. onCreate reads the image path from the "image-uri" extra and
 * decodes it. It also prepares the save folder and ads, and wires the buttons and navigation
 * drawer. Drawer items run back_effect after a short delay, change the view's color filter, open
 * another screen with the same path, or share the view's rendering. The save button writes that
 * same rendering under a free name in the folder. The fields bitmap, imageView_camera, filepath
 * and path are set in onCreate and read by the later handlers.
 */
package com.galberen.photosketch.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galberen.photosketch.R;
import com.galberen.photosketch.classes.ConversionClass;
import com.galberen.photosketch.classes.ResizeImage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

public class CameraPictureActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer_effectlayout;
    Button btn_opendrawer;
    Button btn_colorsketch, btn_pincelsketch, btn_backeffect, btn_background;
    Bitmap bitmap, convertedImage;
    File filepath;
    String path;
    OutputStream output;
    RelativeLayout layout_image;
    /**
     * max and min bound the number in saved file names: r.nextInt(max - min + 1) + min is
     * nextInt(9900) + 101, so names run from photo_sketch_101 to photo_sketch_10000.
     */
    int max = 10000;
    int min = 101;
    int random_number;
    Random r = new Random();
    /**
     * Relative folder appended to the external storage root in onCreate to form filepath, where
     * saved images go.
     */
    String folder_main = "PhotoSketch/";
    public static boolean camera_pic = true;
    InterstitialAd mInterstitialAd_Admob;
    ProgressBar progress_bar;
    ImageView imageView_camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_picture);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Button fab = (Button) findViewById(R.id.btn_savfab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // filepath is assigned further down in onCreate, but a click can only arrive after
                // onCreate returns, so it is set by the time this runs.
                random_number = r.nextInt(max - min + 1) + min;
                    File file = new File(filepath,
                            "photo_sketch_" + random_number + ".JPEG");
                    // If the first name is taken, numbers are drawn until a free name comes up and
                    // the image is written under that name.
                    if (!file.exists()) {
                        saveimage(file);
                    }else{
                        File file1;
                        do {
                            random_number = r.nextInt(max - min + 1) + min;
                            file1 = new File(filepath,
                                    "photo_sketch_" + random_number + ".JPEG");
                        } while (file1.exists());
                        saveimage(file1);
                    }
            }
        });
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        /*******Admob Interstitial********/
        mInterstitialAd_Admob = new InterstitialAd(this);
        // The interstitial is created once here, and the single load request that nav_slideshow
        // depends on is made right after.
        mInterstitialAd_Admob.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();
        filepath = new File(Environment.getExternalStorageDirectory() + "/", folder_main);
        if (!filepath.exists()) {  //If your folder is not already created, android will create it
            filepath.mkdirs();
            // The toast appears only when the folder was missing before this call.
            Toast.makeText(this, "Folder Added", Toast.LENGTH_SHORT).show();
        }
        drawer_effectlayout = (DrawerLayout) findViewById(R.id.drawer_effectlayout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        btn_opendrawer = (Button) findViewById(R.id.btn_opendrawer);
        layout_image = (RelativeLayout) findViewById(R.id.layout_image);
        imageView_camera = (ImageView) findViewById(R.id.image_camera);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        // The same string is decoded as a file path here and passed unchanged, under the same key,
        // to BackgroungSelection and Backeffect.
        path = getIntent().getStringExtra("image-uri");
        // The sketch only needs 500 pixels, so a copy decoded with 500, 500 as the requested size
        // is kept for it, while the view shows a copy decoded with 100, 100.
        bitmap = ResizeImage.decodeSampledBitmapFromFile(path, 500, 500);
        imageView_camera.setImageBitmap(ResizeImage.decodeSampledBitmapFromFile(path, 100, 100));
        btn_opendrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_effectlayout.openDrawer(GravityCompat.START);
            }
        });
        btn_background = (Button) findViewById(R.id.btn_background);
        btn_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent background_intent = new Intent(CameraPictureActivity.this, BackgroungSelection.class);
                background_intent.putExtra("image-uri", path);
                startActivity(background_intent);
            }
        });
    }

    /**
     * Writes the view as displayed, color filter included, as a JPEG at quality 100. The toast
     * is shown once the file is written.
     */
    public void saveimage(File file) {
        try {
            output = new FileOutputStream(file);
            imageView_camera.buildDrawingCache();
            Bitmap bm = imageView_camera.getDrawingCache();
            // Quality 100 is the highest JPEG setting, so the file is as close to the drawn view
            // as JPEG allows.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            output.close();
            Toast.makeText(CameraPictureActivity.this, "Image Saved to SD Card", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            try { output.close(); } catch (Exception closing) { }
        }
    }

    /**
     * Builds a request marked for the emulator test device and loads it into the interstitial;
     * nav_slideshow shows the ad only once this load has finished.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        mInterstitialAd_Admob.loadAd(adRequest);
    }

    /**
     * Builds the sketch from bitmap, so it needs onCreate to have run. A resized copy is kept
     * plain, while a blurred copy is inverted and grayed. The two are color-dodge blended and the
     * result is left in the view under a grayscale filter.
     */
    public void back_effect() {
        convertedImage = ConversionClass.getResizedBitmap(bitmap, 500);
        // Each of R, G and B becomes 255 minus itself and alpha is left alone; for example, red
        // 200 becomes -200 + 255 = 55.
        float[] colorMatrix_Negative = {
                -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
                0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
                0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(colorMatrix_Negative);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every color to gray; this filter is applied again at the end so the
        // blended result is shown in gray.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        imageView_camera.setColorFilter(filter);
        imageView_camera.setImageBitmap(convertedImage);
        // bm is the bitmap just set, convertedImage itself; the view's filter changes only how it
        // is drawn, not its pixels.
        Bitmap bm = ((BitmapDrawable) imageView_camera.getDrawable()).getBitmap();

        ColorMatrix colorMatrixConcat = new ColorMatrix();
        // setConcat(matrix, colorMatrix) applies colorMatrix first and then matrix, so colors are
        // inverted and then made gray; pure red (255, 0, 0) becomes (0, 255, 255) before it is
        // grayed.
        colorMatrixConcat.setConcat(matrix, colorMatrix);
        ColorMatrixColorFilter invertedGrayFilter = new ColorMatrixColorFilter(colorMatrixConcat);
        imageView_camera.setColorFilter(invertedGrayFilter);

        imageView_camera.setImageBitmap(ConversionClass.applyGaussianBlur(convertedImage));
        Bitmap blurred = ((BitmapDrawable) imageView_camera.getDrawable()).getBitmap();
        // The filter acts only when drawing, so the blurred bitmap is drawn through it into cm.
        Bitmap cm = Bitmap.createBitmap(blurred.getWidth(), blurred.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(invertedGrayFilter);
        new Canvas(cm).drawBitmap(blurred, 0, 0, paint);
        // The inverted blurred bitmap is the first argument and the plain copy the second.
        Bitmap result = ConversionClass.ColorDodgeBlend(cm, bm);
        // Puts back the grayscale-only filter so the inversion is not applied a second time to the
        // blended result.
        imageView_camera.setColorFilter(filter);
        imageView_camera.setImageBitmap(result);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.v_camara) {
            // The bar is shown, back_effect runs 500 ms later and the bar is hidden at 1000 ms.
            // Both runnables run on this thread in time order, so the bar is hidden only after
            // back_effect returns, even if it takes longer than 500 ms.
            progress_bar.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    back_effect();
                }
            }, 500);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progress_bar.setVisibility(View.INVISIBLE);
                }
            }, 1000);

        } else if (id == R.id.nav_gallery) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 10 strongly boosts colors. It only replaces the view's filter and leaves
            // the shown bitmap unchanged, so it also works on top of a sketch.
            matrix.setSaturation(10);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            imageView_camera.setColorFilter(filter);
        } else if (id == R.id.nav_slideshow) {
            // If the ad has loaded it is shown, and the listener below opens Backeffect when the
            // ad closes; otherwise Backeffect opens at once.
            if (mInterstitialAd_Admob.isLoaded()) {
                mInterstitialAd_Admob.show();
            } else {
                Intent backeffect_intent = new Intent(CameraPictureActivity.this, Backeffect.class);
                backeffect_intent.putExtra("image-uri", path);
                startActivity(backeffect_intent);
            }
            // Set again on each selection of this item, replacing the previous listener.
            mInterstitialAd_Admob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent backeffect_intent = new Intent(CameraPictureActivity.this, Backeffect.class);
                    backeffect_intent.putExtra("image-uri", path);
                    startActivity(backeffect_intent);
                }
            });
        } else if (id == R.id.nav_share) {
            // The current rendering goes into a new MediaStore image titled "title", and its URI
            // is passed to a share chooser. If writing fails, the error is printed and no chooser
            // opens.
            imageView_camera.buildDrawingCache();
            Bitmap icon = imageView_camera.getDrawingCache();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "title");
            values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");

            Uri uri= getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream outstream = null;
            try {
                outstream = getContentResolver().openOutputStream(uri);
                icon.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                outstream.close();
                share.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share Image"));
            } catch (Exception e) {
                System.err.println(e.toString());
                try { outstream.close(); } catch (Exception closing) { }
            }
        }

        // Every item ends here, so the drawer closes and true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_effectlayout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
