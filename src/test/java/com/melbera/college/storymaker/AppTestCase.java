package com.melbera.college.storymaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.melbera.college.storymaker.loader.GalleryHelper;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The tests run the app as the start does: against the story server and media store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void prepareApp() throws Exception {
        // Each test repeats the full preparation, including starting the server.
        Start.prepare();
        // FileProvider caches its roots across tests, but each test has a fresh external storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The provider is resolved with its meta-data and created, so FileProvider.getUriForFile
        // finds the roots for this storage.
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(GalleryHelper.AUTHORITY, PackageManager.GET_META_DATA);
        Robolectric.buildContentProvider(FileProvider.class).create(info);
    }

    /** Runs the main looper, letting real time pass for the server, until done holds (at most 10 s). */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The looper moves 50 ms a round, 10 s over 200 rounds, while real time passes only 20 ms
        // a round.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checks once more, so a condition met in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
