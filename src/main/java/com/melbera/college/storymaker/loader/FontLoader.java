package com.melbera.college.storymaker.loader;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from a template folder or from the assets, and keeps each one once loaded.
 */
public class FontLoader {
    private final Context context;
    /**
     * Not synchronized, so keep the calls on one thread.
     */
    private final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public FontLoader(Context context) {
        this.context = context;
    }

    /** The font name from the folder source when it holds that file, else from assets fonts/. */
    public Typeface getTypeface(String category, String name, String source) {
        // category is not used.
        return load("fonts/" + name, name, source);
    }

    /** Like getTypeface, with the assets path assetFolder/name. */
    public Typeface loadTypeface(String assetFolder, String name, String source) {
        return load(assetFolder + "/" + name, name, source);
    }

    /** Typeface.DEFAULT when name is null or the font cannot be read. */
    private Typeface load(String assetPath, String name, String source) {
        if (name == null) {
            return Typeface.DEFAULT;
        }
        // A file in the template folder wins over the asset of the same name.
        File file = source == null ? null : new File(source, name);
        boolean fromFile = file != null && file.exists();
        // Keyed by the real source, so a folder font and an asset font with the same name are
        // cached apart.
        String key = fromFile ? file.getAbsolutePath() : assetPath;
        Typeface typeface = cache.get(key);
        if (typeface == null) {
            try {
                typeface = fromFile ? Typeface.createFromFile(file) : Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                // The fallback is cached as well, so an unreadable font is not tried again.
                typeface = Typeface.DEFAULT;
            }
            cache.put(key, typeface);
        }
        return typeface;
    }
}
