package com.melbera.college.storymaker.loader;

import android.graphics.RectF;

/**
 * In-place RectF moves.
 */
public class RectFUtils {
    /** Turns the rect's centre about (cx, cy) by angle degrees, clockwise on screen; size kept. */
    public static void rotateRect(RectF rect, float cx, float cy, float angle) {
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float dx = rect.centerX() - cx;
        float dy = rect.centerY() - cy;
        // Standard rotation with y pointing down. A centre at (10, 0) turned 90 about (0, 0) lands
        // at (0, 10).
        rect.offset(cx + dx * cos - dy * sin - rect.centerX(), cy + dx * sin + dy * cos - rect.centerY());
    }

    /** Scales the rect about its own centre. */
    public static void scaleRect(RectF rect, float scale) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        // A scale of 2 turns a 10x4 rect into 20x8 with the same centre.
        float halfW = rect.width() * scale / 2;
        float halfH = rect.height() * scale / 2;
        rect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
    }
}
