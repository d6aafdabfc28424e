/*
 * Static helpers that start the camera or the gallery picker for a CameraGallery activity and turn
 * a returned content URI into a file path. The request codes 1 and 2 let the caller tell the two
 * results apart. getRealPathFromURI reads the static context, which must be set beforehand.
 */
package com.galberen.photosketch.classes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galberen.photosketch.activities.CameraGallery;

public class Camera {
    public static int pic_code = 1;
    public static int gpic_code = 2;
    public static Context context;
    public static void showcamera(CameraGallery context){
        Intent pic_intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        context.startActivityForResult(pic_intent,pic_code);
    }
    public static void showgallery(CameraGallery context){
        Intent gpic_intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        context.startActivityForResult(gpic_intent,gpic_code);
    }
    public static String getRealPathFromURI(Uri contentUri)
    {
        String realPath;
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            // Any failure in this block, including a null context or cursor, falls back to
            // contentUri.getPath(); the cursor is closed in every case.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();
            realPath= cursor.getString(column_index);
        }
        catch(Exception e){
            realPath=contentUri.getPath();
        }
        finally {
            if (cursor != null) cursor.close();
        }
        return realPath;
    }
}
