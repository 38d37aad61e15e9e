package com.melbera.college.storymaker.loader;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Small helpers of the font and gradient pickers.
 */
public class PreferenceUtils {
    /** Key of the recent list, stored as one comma-joined string. */
    private static final String KEY_RECENT = "recent";

    /** Stores the current time under key unless the key is already set. */
    public static void ensureAddTime(SharedPreferences prefs, String key) {
        // Only the first call records a time. Later calls keep it.
        if (!prefs.contains(key)) {
            prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        }
    }

    /** The stored recent list; empty when none is stored. */
    public static List<String> readRecent(SharedPreferences prefs) {
        List<String> recent = new ArrayList<String>();
        String joined = prefs.getString(KEY_RECENT, "");
        // Splitting "" would give [""], so this check keeps the list empty.
        if (!joined.isEmpty()) {
            // The fixed-size asList result is copied, so callers can add to and remove from the
            // list.
            recent.addAll(Arrays.asList(split(joined, ",")));
        }
        return recent;
    }

    /**
     * A left-to-right gradient of the colours (a single colour is used twice); start and end,
     * when given, replace the first and last colour. Sized w x h when both are positive.
     */
    public static Drawable createGradientDrawable(String[] colors, String start, String end, int w, int h) {
        // GradientDrawable needs at least two colours, so ["#fff"] becomes the same colour twice.
        int[] values = new int[Math.max(colors.length, 2)];
        for (int i = 0; i < values.length; i++) {
            // Color.parseColor throws IllegalArgumentException on a colour it cannot read.
            values[i] = Color.parseColor(colors[Math.min(i, colors.length - 1)]);
        }
        if (start != null) {
            values[0] = Color.parseColor(start);
        }
        if (end != null) {
            values[values.length - 1] = Color.parseColor(end);
        }
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, values);
        if (w > 0 && h > 0) {
            drawable.setSize(w, h);
        }
        return drawable;
    }

    /** Splits s on the literal separator sep. */
    public static String[] split(String s, String sep) {
        // Pattern.quote makes "." or "|" split literally. String.split drops trailing empty parts,
        // so "a,b,," gives [a, b].
        return s.split(Pattern.quote(sep));
    }
}
