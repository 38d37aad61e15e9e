package com.melbera.college.storymaker.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide string settings (server prefixes) in the SharedPreferences file "app_prefs".
 */
public class AppPreferences {
    private static AppPreferences instance;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /** Opens the settings; called once the application starts. */
    public static void init(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        instance = new AppPreferences(context.getApplicationContext());
    }

    /**
     * Null until init has run. The template download reads its "zip" prefix through this.
     */
    public static AppPreferences getInstance() {
        return instance;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
