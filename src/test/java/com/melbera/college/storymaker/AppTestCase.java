package com.melbera.college.storymaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tests run the app as the start does: against the story server and media store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void prepareApp() throws Exception {
        Start.prepare();
    }

    /** Runs the main looper, letting real time pass for the server, until done holds (at most 10 s). */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
