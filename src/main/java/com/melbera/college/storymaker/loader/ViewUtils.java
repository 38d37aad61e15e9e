package com.melbera.college.storymaker.loader;

import android.graphics.Point;
import android.view.View;

/**
 * View hit testing.
 */
public class ViewUtils {
    /** True when the point, in the parent's coordinates, lies inside the (translated) view. */
    public static boolean isPointInView(View view, Point point) {
        float left = view.getLeft() + view.getTranslationX();
        float top = view.getTop() + view.getTranslationY();
        // Right and bottom edges are excluded, so neighbouring views never both claim a point.
        // View scale and rotation are ignored.
        return point.x >= left && point.x < left + view.getWidth()
                && point.y >= top && point.y < top + view.getHeight();
    }
}
