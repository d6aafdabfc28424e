package com.galberen.photosketch.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galberen.photosketch.R;
import com.galberen.photosketch.classes.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Home screen: takes a photo from the camera or the gallery and opens the sketch screen on it.
 */
public class CameraGallery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery);
        Camera.context = this;
        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Camera.showcamera(CameraGallery.this);
            }
        });
        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Camera.showgallery(CameraGallery.this);
            }
        });
    }

    /**
     * A gallery pick arrives as a content Uri; a camera shot without EXTRA_OUTPUT arrives as a
     * Bitmap in the "data" extra and is written to a JPEG file first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        String path;
        if (requestCode == Camera.gpic_code) {
            path = Camera.getRealPathFromURI(data.getData());
        } else if (requestCode == Camera.pic_code) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            File file = new File(getCacheDir(), "camera_photo.jpg");
            try (OutputStream output = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, output);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            path = file.getPath();
        } else {
            return;
        }
        Intent picture_intent = new Intent(this, CameraPictureActivity.class);
        picture_intent.putExtra("image-uri", path);
        startActivity(picture_intent);
    }
}
