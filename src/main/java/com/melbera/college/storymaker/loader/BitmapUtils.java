package com.melbera.college.storymaker.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding.
 */
public class BitmapUtils {
    /** Decodes the file scaled to width, keeping its aspect; width <= 0 keeps its size. */
    public static Bitmap decodeScaledBitmap(String path, int width) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        // Keeps the aspect, with a height of at least 1. 1000x500 to width 300 gives 150, and
        // 1000x1 to width 300 gives 1, not 0.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
