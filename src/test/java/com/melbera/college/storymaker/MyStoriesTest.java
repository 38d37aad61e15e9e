/*
 * Checks the My stories list and the share screen against image files written straight into the
 * app's story folder on external storage. saveStories copies sample PNGs from the test resources
 * under the given names and stamps each one minute after the previous, so the listing order can be
 * checked. The first test opens each listed story and checks the intent sent to ShareActivity. The
 * second starts ShareActivity directly and checks where its share targets send the image,
 * depending on whether the target's package is installed.
 */
package com.melbera.college.storymaker;

import static com.melbera.college.storymaker.HomeScreenTest.launch;
import static com.melbera.college.storymaker.HomeScreenTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.activity.MainActivity;
import com.melbera.college.storymaker.activity.ShareActivity;
import com.melbera.college.storymaker.loader.GalleryHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** J5, J6: the saved stories and sharing one. */
public class MyStoriesTest extends AppTestCase {

    /** Saves sample images as stories; returns their folder. */
    private static File saveStories(String... names) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.app_folder_new_pip));
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            // Name i takes sample IMG_00(i+1).png; the stream is closed by try-with-resources, and
            // a missing resource gives null, so readAllBytes throws.
            try (InputStream in = MyStoriesTest.class.getClassLoader().getResourceAsStream("gallery/Camera/IMG_00" + (i + 1) + ".png")) {
                Files.write(f.toPath(), in.readAllBytes());
            }
            // Later names in the argument list are newer: the second file (i = 1) is stamped
            // 60,000 ms after the first.
            f.setLastModified(1_700_000_000_000L + i * 60_000L);
        }
        return dir;
    }

    private static void assertSend(Intent send, Uri uri) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void myStoriesListsSavedImagesAndOpensShare() throws Exception {
        // story_c was stamped last (i = 2) and story_b first, which gives the expected order.
        File dir = saveStories("story_b.png", "story_a.png", "story_c.png");
        // A subfolder and a hidden .nomedia file sit beside the images; the count of 3 shows the
        // list takes only the three images.
        new File(dir, "drafts").mkdir();
        new File(dir, ".nomedia").createNewFile();
        List<String> expected = Arrays.asList("story_c.png", "story_a.png", "story_b.png"); // newest first

        MainActivity a = launch();
        a.findViewById(R.id.btnMyStories).performClick();
        // The list view appears only once the My stories screen has been built after the click.
        waitUntil(() -> a.findViewById(R.id.recycler) != null);
        RecyclerView list = a.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Each tap opens the story, the third after the interstitial.
            row(list, i).performClick();
            // peekNextStartedActivity leaves the intent in place; getNextStartedActivity then
            // takes it off, so each round sees only its own tap's intent.
            waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
            // The default true makes this fail when the extra is missing.
            assertFalse(intent.getBooleanExtra("isEdit", true));
            Uri uri = Uri.parse(intent.getStringExtra("uriImage"));
            // The uri goes through the app's FileProvider authority, and its last segment is the
            // file name.
            assertEquals("com.melbera.college.storymaker.fileprovider", uri.getAuthority());
            assertEquals(expected.get(i), uri.getLastPathSegment());
        }
    }

    @Test
    public void shareSendsImageToInstalledAppOrChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File story = new File(saveStories("story.png"), "story.png");
        // The file path becomes a content uri, passed to ShareActivity as a string extra.
        Uri uri = GalleryHelper.getFileUri(app, story.getPath());
        Intent start = new Intent(app, ShareActivity.class).putExtra("uriImage", uri.toString()).putExtra("isEdit", false);
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        ImageView image = a.findViewById(R.id.ivStory);
        waitUntil(() -> image.getDrawable() != null);
        RecyclerView targets = a.findViewById(R.id.rvShareOptions);
        assertEquals(4, targets.getAdapter().getItemCount());

        // Instagram (first) is not installed: the chooser.
        row(targets, 0).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSend(chooser.getParcelableExtra(Intent.EXTRA_INTENT), uri);

        // WhatsApp (second) installed: straight to it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers the second target's package with a launcher activity so the share screen finds
        // it installed.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        row(targets, 1).performClick();
        Intent direct = shadowOf(a).getNextStartedActivity();
        // The send intent names that package itself, with no chooser.
        assertEquals("com.whatsapp", direct.getPackage());
        assertSend(direct, uri);
    }
}
