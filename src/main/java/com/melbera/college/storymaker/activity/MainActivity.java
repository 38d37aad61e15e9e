/*
 * Starts the app and shows one of two lists in main_container. It first sets up the image loader
 * (only if not already set up in this process), the preference store and the networking library.
 * It then stores the server folder URLs for thumbnails, stickers and zips under preference keys.
 * Each bottom button replaces the shown fragment with a fresh one. On a cold start the templates
 * list shows first. hasStoragePermissions is public, so code holding this activity can check for
 * storage access and request it.
 */
package com.melbera.college.storymaker.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.analytics.AppPreferences;
import com.melbera.college.storymaker.fragment.MyStoriesFragment;
import com.melbera.college.storymaker.fragment.NewTemplatesFragment;
import com.melbera.college.storymaker.network.ApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Launcher: sets up the libraries and the server prefixes, then shows the templates or the saved
 * stories, switched by the bottom bar.
 */
public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_STORAGE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader is a process-wide singleton that can outlive this activity, so init is
        // guarded to run once.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // init must come before the getInstance call two lines below.
        AppPreferences.init(this);
        AndroidNetworking.initialize(getApplicationContext());
        AppPreferences prefs = AppPreferences.getInstance();
        // The keys "thumb", "Sticker" and "zip" hold folder URLs built on BASE_URL and are
        // rewritten on every launch. The editor reads "Sticker" back to strip this prefix from
        // sticker URLs.
        prefs.putString("thumb", ApiClient.BASE_URL + "thumbs/");
        prefs.putString("Sticker", ApiClient.BASE_URL + "stickers/");
        prefs.putString("zip", ApiClient.BASE_URL + "zips/");

        setContentView(R.layout.activity_main);
        findViewById(R.id.btnTemplates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new NewTemplatesFragment());
            }
        });
        findViewById(R.id.btnMyStories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment each time, so newly saved stories are listed.
                showFragment(new MyStoriesFragment());
            }
        });
        // On recreation the fragment manager restores the shown fragment itself, and a new one
        // here would replace it with a fresh templates list.
        if (savedInstanceState == null) {
            showFragment(new NewTemplatesFragment());
        }
    }

    /**
     * replace removes whatever fragment is in main_container, so only one list shows at a time. No
     * back stack entry is added, so Back leaves the activity.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    /**
     * True when storage may be read and written; otherwise asks for it and returns false.
     */
    public boolean hasStoragePermissions() {
        // If either permission is missing, both are requested together and false returns at once,
        // so the caller has to try again after the user answers.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE);
                return false;
            }
        }
        return true;
    }
}
