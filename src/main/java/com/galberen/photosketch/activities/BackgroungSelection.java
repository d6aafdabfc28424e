/*
 * Places a photo, whose file path arrives as the "image-uri" extra, inside a FrameLayout, and lets
 * five thumbnails swap that layout's background drawable to pick a frame. The save button captures
 * the whole FrameLayout, frame and photo together, into the PhotoSketch folder on external storage
 * under a random unused name. Back presses show a loaded interstitial ad, and closing it opens
 * CameraGallery.
 */
package com.galberen.photosketch.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galberen.photosketch.R;
import com.galberen.photosketch.classes.ResizeImage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

public class BackgroungSelection extends AppCompatActivity {

    File filepath;
    ImageView backeffect_image, imageView_camera, image_background_1, image_background_2, image_background_3, image_background_4, image_background_5, image_frame;
    ImageView image_background_6, image_background_7;
    LinearLayout layout_back1, layout_back2, layout_back3, layout_back4, layout_back5, layout_back6, layout_back7;
    ProgressBar progress_bar;
    InterstitialAd mInterstitialAd_Admob;
    int selected_color = Color.parseColor("#3af900");
    int default_color = Color.parseColor("#f20606");
    /**
     * Shares one value across instances because it is static, but no code in this class reads or
     * sets it.
     */
    public static int i;
    Random r = new Random();
    int max = 10000;
    int min = 101;
    String folder_main = "PhotoSketch/";
    Bitmap bitmap, bitmap_backeffect;
    String path;
    int random_number;
    OutputStream output;
    FrameLayout frameLayout_background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgroung_selection);
        Button fab = (Button) findViewById(R.id.fabbtn);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: nextInt(9900) returning 42 gives 143, so the file is
                // photo_sketch_143.JPEG.
                random_number = r.nextInt(max - min + 1) + min;
                File file = new File(filepath, "photo_sketch_" + random_number + ".JPEG");
                if (!(file.exists())) { // check if file is already exists
                    saveimage(file);
                } else {
                    // On a name clash numbers are drawn from the same range until a name is free.
                    File file1;
                    do {
                        random_number = r.nextInt(max - min + 1) + min;
                        file1 = new File(filepath, "photo_sketch_" + random_number + ".JPEG");
                    } while (file1.exists());
                    saveimage(file1);
                }
            }
        });

        mInterstitialAd_Admob = new InterstitialAd(this);
        mInterstitialAd_Admob.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The first ad is requested in onCreate, so a later back press can find one already
        // loaded.
        requestNewInterstitial();

        image_background_1 = (ImageView) findViewById(R.id.background1);
        image_background_2 = (ImageView) findViewById(R.id.background2);
        image_background_3 = (ImageView) findViewById(R.id.background3);
        image_background_4 = (ImageView) findViewById(R.id.background4);
        image_background_5 = (ImageView) findViewById(R.id.background5);
        image_frame = (ImageView) findViewById(R.id.image_frame);

        layout_back1 = (LinearLayout) findViewById(R.id.layout_back1);
        layout_back2 = (LinearLayout) findViewById(R.id.layout_back2);
        layout_back3 = (LinearLayout) findViewById(R.id.layout_back3);
        layout_back4 = (LinearLayout) findViewById(R.id.layout_back4);
        layout_back5 = (LinearLayout) findViewById(R.id.layout_back5);
        frameLayout_background = (FrameLayout) findViewById(R.id.relativeLayout);
        backeffect_image = (ImageView) findViewById(R.id.background_set);

        path = getIntent().getStringExtra("image-uri");

        // Decoded with a requested size of 200x100 and handed straight to the view; no field keeps
        // the bitmap.
        backeffect_image.setImageBitmap(ResizeImage.decodeSampledBitmapFromFile(path, 200, 100));

        // Same folder as the effects screen uses, created only when absent, with the toast shown
        // only then.
        filepath = new File(Environment.getExternalStorageDirectory() + "/", folder_main);
        if (!filepath.exists()) {
            filepath.mkdirs();
            Toast.makeText(this, "Folder Added", Toast.LENGTH_SHORT).show();
        }

        // Each of the five taps replaces only the FrameLayout's background, so the last tap
        // decides the frame while the photo view stays unchanged.
        image_background_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout_background.setBackgroundResource(R.drawable.frame_t1);
            }
        });

        image_background_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout_background.setBackgroundResource(R.drawable.frame_t2);
            }
        });
        image_background_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout_background.setBackgroundResource(R.drawable.frame_9);
            }
        });
        image_background_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout_background.setBackgroundResource(R.drawable.frame_5);
            }
        });
        image_background_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout_background.setBackgroundResource(R.drawable.frame_7);
            }
        });
    }

    /**
     * Captures the whole FrameLayout, frame plus photo, as a quality-100 JPEG at on-screen size.
     * The toast is shown once the file is written.
     */
    public void saveimage(File file) {
        try {
            output = new FileOutputStream(file);
            // The FrameLayout's cache includes its children, so the saved image has the photo
            // drawn on top of the chosen frame.
            frameLayout_background.buildDrawingCache();
            Bitmap bm = frameLayout_background.getDrawingCache();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            output.close();
            Toast.makeText(this, "Image Saved to SD Card", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            try { output.close(); } catch (Exception closing) { }
        }
    }

    //Ads Work Start
    @Override
    public void onBackPressed() {
        // When no ad is loaded, the normal back action runs first and then a new ad is requested
        // for the next press.
        if (mInterstitialAd_Admob.isLoaded()) { //on admob
            mInterstitialAd_Admob.show();
        } else {
            super.onBackPressed();
            requestNewInterstitial();
        }
        mInterstitialAd_Admob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After the ad closes, the next ad is requested and the app goes to CameraGallery.
                // This listener replaces any earlier one on each back press.
                requestNewInterstitial();
                Intent intent = new Intent(BackgroungSelection.this, CameraGallery.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The builder marks the emulator as a test device, so ads loaded there are test ads.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mInterstitialAd_Admob.loadAd(adRequest);
    }

}
