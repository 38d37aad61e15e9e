/*
 * Shows the saved image passed as the "uriImage" string extra above a horizontal row of share
 * logos. A tap reports the logo's index, and share sends the package at that index in PACKAGES an
 * ACTION_SEND image intent. The intent goes straight to that package when it can be launched, and
 * otherwise through the system chooser. PACKAGES and LOGOS are matched by index, so they must keep
 * the same length and order.
 */
package com.melbera.college.storymaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.adapter.ShareOptionAdapter;
import com.melbera.college.storymaker.listener.OnIndexSelectedListener;

/**
 * Shows a saved story (extra "uriImage") and sends it to the chosen app, or to the system chooser
 * for "More" and for apps that are not installed.
 */
public class ShareActivity extends AppCompatActivity {
    /** Target packages, one per logo; null is "More". */
    private static final String[] PACKAGES = {"com.instagram.android", "com.whatsapp", "com.facebook.katana", null};
    /**
     * Index-aligned with PACKAGES: the last logo, "more", maps to null.
     */
    private static final int[] LOGOS = {R.drawable.ic_share_instagram, R.drawable.ic_share_whatsapp,
            R.drawable.ic_share_facebook, R.drawable.ic_share_more};
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The same Uri is used both for the preview and as the stream that share sends.
        imageUri = Uri.parse(getIntent().getStringExtra("uriImage"));
        Glide.with(this).load(imageUri).into((ImageView) findViewById(R.id.ivStory));

        RecyclerView recyclerView = findViewById(R.id.rvShareOptions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ShareOptionAdapter(this, LOGOS, new OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                // The index comes from the adapter and picks the package at that position; the
                // null entry means "More".
                share(PACKAGES[index]);
            }
        }));
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void share(String targetPackage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the receiving app read the content Uri without its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry. So an app that is absent and the "More" entry both fall back to the
        // chooser.
        if (targetPackage != null && getPackageManager().getLaunchIntentForPackage(targetPackage) != null) {
            intent.setPackage(targetPackage);
            startActivity(intent);
        } else {
            startActivity(Intent.createChooser(intent, getString(R.string.txt_share_via)));
        }
    }
}
