/*
 * Builds a ColorFilter that rotates hues by an angle in degrees. createHueFilter starts from an
 * identity ColorMatrix and lets setHueRotation post-concatenate a rotation. setHueRotation can
 * also be applied to a matrix that already holds earlier colour steps, since the rotation is
 * applied after them.
 */
package com.melbera.college.storymaker.image;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class HueFilter {
    public static ColorFilter createHueFilter(float angle) {
        ColorMatrix cm = new ColorMatrix();
        setHueRotation(cm, angle);
        return new ColorMatrixColorFilter(cm);
    }

    public static void setHueRotation(ColorMatrix matrix, float degrees) {
        // Angles beyond ±180 are cut to the limit rather than wrapped, so 270 becomes 180, not
        // -90.
        degrees = clamp(degrees, 180f);
        if(degrees != 0) {
            float r = degrees / 180f * (float) Math.PI;

            // In each colour row the cosine and sine weights cancel, so every row sums to 1 and
            // greys keep their value. At angle 0 this matrix is the identity, which is why that
            // case can be skipped with no change.
            ColorMatrix t = new ColorMatrix(new float[] {
                    0.213f + 0.787f * (float)Math.cos(r) - 0.213f * (float)Math.sin(r), 0.715f - 0.715f * (float)Math.cos(r) - 0.715f * (float)Math.sin(r), 0.072f - 0.072f * (float)Math.cos(r) + 0.928f * (float)Math.sin(r), 0, 0,
                    0.213f - 0.213f * (float)Math.cos(r) + 0.143f * (float)Math.sin(r), 0.715f + 0.285f * (float)Math.cos(r) + 0.140f * (float)Math.sin(r), 0.072f - 0.072f * (float)Math.cos(r) - 0.283f * (float)Math.sin(r), 0, 0,
                    0.213f - 0.213f * (float)Math.cos(r) - 0.787f * (float)Math.sin(r), 0.715f - 0.715f * (float)Math.cos(r) + 0.715f * (float)Math.sin(r), 0.072f + 0.928f * (float)Math.cos(r) + 0.072f * (float)Math.sin(r), 0, 0,
                    0, 0, 0, 1, 0,
                    0, 0, 0, 0, 1,
            });
            matrix.postConcat(t);
        }
    }
    protected static float clamp(float value, float limit) {
        return Math.min(limit, Math.max(-limit, value));
    }
}
