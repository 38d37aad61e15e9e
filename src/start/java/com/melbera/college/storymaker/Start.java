package com.melbera.college.storymaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.activity.MainActivity;
import com.melbera.college.storymaker.stubs.MediaStoreProvider;
import com.melbera.college.storymaker.stubs.StoryServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app's home screen against the local story server and the stand-in media
 * store, then saves the screen as target/start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Starts the story server and points the app at it, registers the media store over the sample
     * gallery, grants storage as a user would when asked, and connects the networks. The tests
     * share it.
     */
    public static void prepare() throws Exception {
        // Before any app class reads ApiClient.BASE_URL.
        System.setProperty("storymaker.api", StoryServer.start());
        // The gallery folder must be on the test classpath. Otherwise getResource returns null and
        // this throws.
        MediaStoreProvider.setFolder(new File(Start.class.getClassLoader().getResource("gallery").toURI()));
        // Registered under "media", the authority of MediaStore content uris, so GalleryHelper's
        // queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's default networks have no type name, which ApiRequests.isNetworkAvailable reads.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both wifi and mobile are marked connected.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            // Private field of NetworkInfo, so it is set by reflection.
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    @Test
    public void start() throws Exception {
        prepare();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Wait (up to 10 s) for the first page of templates, then 1.5 s more for the thumbnails.
            int loaded = -1;
            // Each round moves the looper 50 ms and sleeps 50 ms, for at most 100 rounds. The loop
            // ends 15 rounds after items first appear, so a list filled at round 20 stops after
            // round 34.
            for (int i = 0; i < 100 && (loaded < 0 || i < loaded + 15); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // A real sleep lets the server and background tasks answer, since idleFor only
                // moves the looper clock.
                Thread.sleep(50);
                RecyclerView list = activity.findViewById(R.id.recyclerTemplate);
                if (loaded < 0 && list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                    loaded = i;
                }
            }
            View decor = activity.getWindow().getDecorView();
            // The decor view has its size from the layout done by setup().
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Relative to the working directory, where target/ must already exist.
            File out = new File("target/start-home.png").getAbsoluteFile();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println(loaded < 0 ? "Templates did not load in 10 s" : "Templates loaded");
            System.out.println("Home screen: " + out);
        } finally {
            // In finally, so the server stops even when a step above throws.
            StoryServer.stop();
        }
    }
}
