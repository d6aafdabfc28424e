/*
 * Applies one of ten image effects to a photo whose file path arrives as the "image-uri" intent
 * extra, then saves the result to a folder or shares it. Two downsampled copies are decoded once:
 * a larger one for the preview and a smaller one that feeds the ten thumbnails and most effects.
 * Most taps store an effect number in the static i and start Showprogresseffect, which runs
 * back_effect off the UI thread and puts the result in the preview. The save and share buttons
 * both capture what the preview view currently displays. A back press shows a loaded interstitial
 * ad, and closing it opens CameraGallery.
 */
package com.galberen.photosketch.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galberen.photosketch.R;
import com.galberen.photosketch.classes.Backeffects;
import com.galberen.photosketch.classes.ResizeImage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

public class Backeffect extends AppCompatActivity {

    ImageView imageView_camera, backeffect_image, image_background_1, image_background_2, image_background_3, image_background_4, image_background_5, image_background_6;
    ImageView image_background_7, image_background_8, image_background_9, image_background_10;
    LinearLayout layout_back1, layout_back2, layout_back3, layout_back4, layout_back5, layout_back6, layout_back7, layout_back8, layout_back9, layout_back10;
    Button share_btn;
    File filepath;
    DrawerLayout drawer_effectlayout;
    TextView txt_opendrawer;
    ProgressBar progress_bar;
    InterstitialAd mInterstitialAd_Admob;
    int selected_color = Color.parseColor("#3af900");
    int default_color = Color.parseColor("#f20606");
    /**
     * Selects the effect that back_effect applies. It is static, so every instance of this
     * activity shares one value. A tap must set it before starting the task, because the worker
     * thread reads it.
     */
    public static int i;
    Random r = new Random();
    /**
     * max and min bound the random file number. r.nextInt(10000 - 101 + 1) gives 0..9899, and
     * adding 101 gives 101..10000.
     */
    int max = 10000;
    int min = 101;
    /**
     * Folder name relative to the external storage root, with a trailing slash.
     */
    String folder_main = "PhotoSketch/";
    Bitmap bitmap, bitmap_resize, bitmap_backeffect;
    String path;
    int random_number;
    /**
     * Kept as a field so that saveimage's catch block can reach the stream to close it.
     */
    OutputStream output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backeffect);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button fab = (Button) findViewById(R.id.fab_btnsave);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, nextInt returning 0 gives photo_sketch_101.JPEG, and 9899 gives
                // photo_sketch_10000.JPEG.
                random_number = r.nextInt(max - min + 1) + min;
                File file = new File(filepath, "photo_sketch_" + random_number + ".JPEG");
                if (!(file.exists())) { // check if file is already exists
                    saveimage(file);
                } else {
                    // On a name clash numbers are drawn from the same 101..10000 range until a
                    // name is free.
                    File file1;
                    do {
                        random_number = r.nextInt(max - min + 1) + min;
                        file1 = new File(filepath, "photo_sketch_" + random_number + ".JPEG");
                    } while (file1.exists());
                    saveimage(file1);
                }
            }
        });

        // The first ad load is requested here, so onBackPressed can find an ad already loaded.
        mInterstitialAd_Admob = new InterstitialAd(this);
        mInterstitialAd_Admob.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        requestNewInterstitial();
        // The folder is created only when absent, and the toast appears only in that case.
        filepath = new File(Environment.getExternalStorageDirectory() + "/", folder_main);
        if (!filepath.exists()) {
            filepath.mkdirs();
            Toast.makeText(this, "Folder Added", Toast.LENGTH_SHORT).show();
        }

        share_btn = (Button) findViewById(R.id.btn_shareimage);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        image_background_1 = (ImageView) findViewById(R.id.background1);
        image_background_2 = (ImageView) findViewById(R.id.background2);
        image_background_3 = (ImageView) findViewById(R.id.background3);
        image_background_4 = (ImageView) findViewById(R.id.background4);
        image_background_5 = (ImageView) findViewById(R.id.background5);
        image_background_6 = (ImageView) findViewById(R.id.background6);
        image_background_7 = (ImageView) findViewById(R.id.background7);
        image_background_8 = (ImageView) findViewById(R.id.background8);
        image_background_9 = (ImageView) findViewById(R.id.background9);
        image_background_10 = (ImageView) findViewById(R.id.background10);
        layout_back1 = (LinearLayout) findViewById(R.id.layout_back1);
        layout_back2 = (LinearLayout) findViewById(R.id.layout_back2);
        layout_back3 = (LinearLayout) findViewById(R.id.layout_back3);
        layout_back4 = (LinearLayout) findViewById(R.id.layout_back4);
        layout_back5 = (LinearLayout) findViewById(R.id.layout_back5);
        layout_back6 = (LinearLayout) findViewById(R.id.layout_back6);
        layout_back7 = (LinearLayout) findViewById(R.id.layout_back7);
        layout_back8 = (LinearLayout) findViewById(R.id.layout_back8);
        layout_back9 = (LinearLayout) findViewById(R.id.layout_back9);
        layout_back10 = (LinearLayout) findViewById(R.id.layout_back10);
        backeffect_image = (ImageView) findViewById(R.id.background_set);

        // The extra holds a filesystem path, not a content Uri, because it goes to
        // BitmapFactory.decodeFile.
        path = getIntent().getStringExtra("image-uri");

        // Copy decoded at the preview's requested size, shown as the preview and used by the
        // grayscale tap, back_effect case 1 and reflectimage; a full-size camera photo would not
        // fit in memory with them. Every effect returns a new bitmap, so the preview can share it.
        bitmap = ResizeImage.decodeSampledBitmapFromFile(path, 250, 250);

        backeffect_image.setImageBitmap(bitmap);

        // Small copy, decoded with a requested size of 100x80, that every thumbnail below is
        // rendered from on the UI thread during onCreate.
        bitmap_resize = ResizeImage.decodeSampledBitmapFromFile(path, 100, 80);

        image_background_1.setImageBitmap(Backeffects.grayscale(bitmap_resize));
        image_background_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Grayscale runs here on the UI thread on the larger copy instead of through
                // Showprogresseffect, and this tap leaves i unchanged.
                backeffect_image.setImageBitmap(Backeffects.grayscale(bitmap));
            }
        });

        // Each thumbnail uses the same effect and arguments as the matching back_effect case, so a
        // tap shows the thumbnail's look on the preview.
        image_background_2.setImageBitmap(Backeffects.ColorFilterImage(bitmap_resize, 1.5, 1, 1));
        image_background_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before execute(), because doInBackground reads i later on another thread.
                i = 2;
                new Showprogresseffect().execute();
            }
        });
        image_background_3.setImageBitmap(Backeffects.boostColor(bitmap_resize, 1, 90f));
        image_background_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = 3;
                new Showprogresseffect().execute();
            }
        });
        image_background_4.setImageBitmap(Backeffects.applySepiaToningEffect(bitmap_resize, 50, 2.2d, 0, 2.2d));
        image_background_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = 4;
                new Showprogresseffect().execute();

            }
        });


        // This thumbnail shows the tint effect, but the tap runs reflectimage synchronously on the
        // UI thread and leaves i unchanged.
        image_background_5.setImageBitmap(Backeffects.applyTintEffect(bitmap_resize, 80));
        image_background_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                reflectimage();
            }
        });


        image_background_6.setImageBitmap(Backeffects.applyShadingFilter(bitmap_resize, -180000));
        image_background_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = 6;
                new Showprogresseffect().execute();

            }
        });
        image_background_7.setImageBitmap(Backeffects.applySnowFallingEffect(bitmap_resize));
        image_background_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = 7;
                new Showprogresseffect().execute();

            }
        });
        image_background_8.setImageBitmap(Backeffects.highlightImage(bitmap_resize));
        image_background_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = 8;
                new Showprogresseffect().execute();

            }
        });

        image_background_9.setImageBitmap(Backeffects.applyHueFilterEffect(bitmap_resize, 1));
        image_background_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = 9;
                new Showprogresseffect().execute();
            }
        });

        image_background_10.setImageBitmap(Backeffects.applyFleaEffect(bitmap_resize));
        image_background_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = 10;
                new Showprogresseffect().execute();

            }
        });

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareimage();
            }
        });

    }


    /**
     * Runs on the AsyncTask worker thread and picks the effect by comparing i against each case in
     * turn. The result is stored in bitmap_backeffect and also returned. If i matches no case, the
     * previous result is returned, which is null before any effect has run. Every case except 1
     * works on the small copy. Case 2 differs: it decodes a fresh copy from path with a requested
     * size of 80x60 on each call.
     */
    public Bitmap back_effect() {

        if (i == 1) {
            bitmap_backeffect = Backeffects.grayscale(bitmap);
        } else if (i == 2) {
            bitmap_backeffect = Backeffects.ColorFilterImage(ResizeImage.decodeSampledBitmapFromFile(path, 80, 60), 1.5, 1, 1);
        } else if (i == 3) {
            bitmap_backeffect = Backeffects.boostColor(bitmap_resize, 1, 90.0f);
        } else if (i == 4) {
            bitmap_backeffect = Backeffects.applySepiaToningEffect(bitmap_resize, 50, 2.2d, 0, 2.2d);
        } else if (i == 5) {
            bitmap_backeffect = Backeffects.applyTintEffect(bitmap_resize, 80);
        } else if (i == 6) {
            bitmap_backeffect = Backeffects.applyShadingFilter(bitmap_resize, -180000);
        } else if (i == 7) {
            bitmap_backeffect = Backeffects.applySnowFallingEffect(bitmap_resize);
        } else if (i == 8) {
            bitmap_backeffect = Backeffects.highlightImage(bitmap_resize);
        } else if (i == 9) {
            bitmap_backeffect = Backeffects.applyHueFilterEffect(bitmap_resize, 1);
        } else if (i == 10) {
            bitmap_backeffect = Backeffects.applyFleaEffect(bitmap_resize);
        }
        return bitmap_backeffect;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around the background call. Each tap
     * starts a separate task, and whichever task finishes last decides what the preview shows.
     */
    public class Showprogresseffect extends AsyncTask<Void, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            return back_effect();
        }

        @Override
        protected void onPreExecute() {
            progress_bar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            backeffect_image.setImageBitmap(s);
            // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
            progress_bar.setVisibility(View.INVISIBLE);

            super.onPostExecute(s);
        }
    } //Showprogress

    /**
     * Writes the ImageView's drawing cache as a quality-100 JPEG. The file holds what is
     * displayed, at view size, not the source bitmap. The toast is shown once the file is written.
     */
    public void saveimage(File file) {
        try {
            output = new FileOutputStream(file);
            // The drawing cache is a bitmap of the view as rendered, so any effect currently shown
            // is what gets saved.
            backeffect_image.buildDrawingCache();
            Bitmap bm = backeffect_image.getDrawingCache();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, output);
            // The stream is flushed and closed before the toast, so the toast appears only after
            // the write succeeded.
            output.flush();
            output.close();
            Toast.makeText(this, "Image Saved to SD Card", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            try { output.close(); } catch (Exception closing) { }
        }
    }

    /**
     * Builds a mirrored copy from the unfiltered preview bitmap, not from the current effect.
     * Example with a 200x250 bitmap: the bottom 125 rows are flipped, and the new bitmap is
     * 200x375. Rows 250..253 are filled with the default Paint, which is opaque black. The
     * reflection is drawn from row 254, so its last 4 rows fall outside the 375-row canvas.
     */
    public void reflectimage() {
        int reflectionGap = 4;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        //Create the Mirror Image using Matrix.
        Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, height / 2, width, height / 2, matrix, false);
        // Create a Bitmap with the reflection image below the original image.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);
        //Create a Canvas with the new bitmap.
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(bitmap, 0, 0, null);//Draw the original image.
        Paint defaultPaint = new Paint();
        canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);
        // Draw the reflection in the Canvas.
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
        // Create a Shader that is a linear gradient that covers the reflection.
        Paint paint = new Paint();
        // Gradient runs from white at alpha 0x70 at the original's bottom edge to fully
        // transparent at the far end. Drawn over the reflection, it whitens the reflection's top
        // and fades to no change lower down.
        LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0, bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        //Set the paint to use this shader (linear gradient)
        paint.setShader(shader);
        //Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);
        backeffect_image.setImageBitmap(bitmapWithReflection);

    }

    //Ads Work Start
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mInterstitialAd_Admob.loadAd(adRequest);
    }

    /**
     * If an ad is loaded, it is shown and the activity stays open. Otherwise back proceeds
     * normally and a new ad is requested. The listener is replaced on every press and is in place
     * before the shown ad can close; on close it requests the next ad and starts CameraGallery.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd_Admob.isLoaded()) { //on admob
            mInterstitialAd_Admob.show();
        } else {
            super.onBackPressed();
            requestNewInterstitial();
        }

        mInterstitialAd_Admob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                Intent intent = new Intent(Backeffect.this, CameraGallery.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Captures the preview's drawing cache like saveimage does, but writes it into a new
     * MediaStore image row titled "title" instead of the folder. The row's content Uri is then
     * offered through a chooser. Each call inserts another row.
     */
    public void shareimage() {
        backeffect_image.buildDrawingCache();
        Bitmap icon = backeffect_image.getDrawingCache();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert creates the empty entry first; the JPEG bytes are written afterwards through
        // openOutputStream on the returned Uri.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream outstream = null;
        try {
            outstream = getContentResolver().openOutputStream(uri);
            icon.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            outstream.close();
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share Image"));
        } catch (Exception e) {
            System.err.println(e.toString());
            try { outstream.close(); } catch (Exception closing) { }
        }
    }

}   //Activity CLose
