/*
 * Loads a Bitmap scaled down toward a requested size, from a content Uri or from the app's assets.
 * Each loader decodes twice. The first pass reads only the image bounds into
 * BitmapFactory.Options, calculateInSampleSize turns those bounds into a power-of-two reduction,
 * and the second pass decodes the pixels at that reduction.
 */
package com.melbera.college.storymaker.filter.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    private static final String TAG = "BitmapLoader";
    /**
     * Doubles the factor while half of each side, divided by the factor, still reaches the
     * request, so the reduction never takes a side below its request. For example, a 4000x3000
     * image with a 1000x1000 request has halves of 2000x1500. Factor 2 would give 1000x750, which
     * falls short in height, so it returns 2 and the image decodes at 2000x1500. An image already
     * within the request keeps 1. Both requested sizes must be above zero for the loop to end.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
         int width = options.outWidth;
              int inSampleSize = 1;
         if (height > reqHeight || width > reqWidth) {
         int halfHeight = height / 2;
             int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
        }
     }
            return inSampleSize;
    }
    public static Bitmap loadFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        String[] projection = {"_data"};
        String path;
        // No row for the uri gives no bitmap.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // The file path is taken from the row's "_data" column, and both decodes below read
            // that path.
            path = cursor.getString(cursor.getColumnIndex(projection[0]));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only decode fills outWidth and outHeight without allocating pixels, and its
        // return value is unused.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
    public static Bitmap loadFromAssets(Context context, String assetPath, int reqWidth, int reqHeight) {
           Bitmap bitmap = null;
           AssetManager mngr = context.getAssets();
        try {
           BitmapFactory.Options options = new BitmapFactory.Options();
               options.inJustDecodeBounds = true;
               InputStream in = mngr.open(assetPath);
               // read the bounds first, then reopen the asset for the real decode
               BitmapFactory.decodeStream(in, null, options);
               in.close();
               in = mngr.open(assetPath);
               // The stream is already reopened here, but the factor is set before decoding from
               // it.
               options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
               options.inJustDecodeBounds = false;
               bitmap = BitmapFactory.decodeStream(in, null, options);
               in.close();
        } catch (IOException e) {
        // An asset that can't be opened or read is logged and gives null.
        Log.e(TAG, "Exception: " + e.getMessage());
        return bitmap;
        }
        return bitmap;
    }

}
