/*
 * Checks through Robolectric how tapping a home screen template opens it. The first tap on a
 * template that is not installed fetches its files into .StoryMask/t<id> on external storage and
 * starts StoryEditorActivity with that MaskItem, and a second tap opens it without a second
 * download. It also checks that nothing opens while storage permission is denied or the zip fetch
 * fails, and that a locked template opens only after the reward dialog and video. Each test calls
 * pause before a tap to clear the double-tap guard, and it reads the StoryServer view and download
 * counts to see what the app requested.
 */
package com.melbera.college.storymaker;

import static com.melbera.college.storymaker.HomeScreenTest.launch;
import static com.melbera.college.storymaker.HomeScreenTest.list;
import static com.melbera.college.storymaker.HomeScreenTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melbera.college.storymaker.activity.MainActivity;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.fragment.TemplatesFragment;
import com.melbera.college.storymaker.model.MaskItem;
import com.melbera.college.storymaker.stubs.StoryServer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J3, J4: tapping a template downloads it if needed and opens the editor; a locked one needs the reward. */
public class OpenTemplateTest extends AppTestCase {

    /**
     * The assertions below name template folders "t" plus the template id, so folder("t8") is
     * .StoryMask/t8 under the external storage root.
     */
    private static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), ".StoryMask/" + name);
    }

    /** Waits out the double-tap guard and the requests of a tap that should do nothing. */
    private static void pause() throws InterruptedException {
        // Twelve rounds of 100 ms move the main looper's emulated clock on by 1.2 s in all, which
        // is past the 1 s tap guard. The 20 ms real sleeps let background threads finish between
        // rounds.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The editor intent started for the template with this id. */
    private static void assertEditorOpened(MainActivity a, int id) throws InterruptedException {
        // Polls first because the editor may start only after asynchronous work such as the
        // download. getNextStartedActivity then consumes the intent, so a later call sees only
        // newer starts.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(StoryEditorActivity.class.getName(), intent.getComponent().getClassName());
        // The template travels as the Serializable extra selectedMaskModel, and its id is enough
        // to tell which row was opened.
        assertEquals(id, ((MaskItem) intent.getSerializableExtra("selectedMaskModel")).getId());
    }

    @Test
    public void tapDownloadsThenOpensTemplate() throws Exception {
        MainActivity a = launch();
        RecyclerView latest = list(a, 0); // ids 9, 8, ad, 7, 6
        pause(); // the emulated clock starts near 0, within the guard
        // Row 1 holds id 8, because id 9 comes first in the order given above.
        row(latest, 1).performClick();
        assertEditorOpened(a, 8);
        assertTrue(new File(folder("t8"), "mask_0.png").isFile());
        assertTrue(new File(folder("t8"), "dot.png").isFile());
        // Polled because the server may record the view after the editor has already started.
        // downloads(8) == 1 shows that the first tap fetched the template exactly once.
        waitUntil(() -> StoryServer.views(8) >= 1 && StoryServer.downloads(8) == 1);

        // Installed now: a later tap opens it (after the interstitial) without downloading again.
        pause();
        // The view count is taken before the second tap, so the check below can require exactly
        // one more view while downloads stay at one.
        int views = StoryServer.views(8);
        row(latest, 1).performClick();
        assertEditorOpened(a, 8);
        waitUntil(() -> StoryServer.views(8) == views + 1);
        assertEquals(1, StoryServer.downloads(8));
    }

    @Test
    public void nothingOpensWithoutStorageOrZip() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both storage permissions are denied before launch, so the tap asks for them instead of
        // downloading.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        MainActivity a = launch();
        RecyclerView latest = list(a, 0);
        pause();
        row(latest, 0).performClick();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        pause();
        // Consuming this recorded start lets the assertNull below check that no editor was started
        // after it.
        shadowOf(a).getNextStartedActivity(); // the permission dialog
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertEquals(0, StoryServer.downloads(9));

        // Granted, but the zip cannot be fetched: a message, no folder, no editor.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // setFailZips(true) makes the archive fetch fail after the permission check passes. The
        // pause before the tap clears the guard left by the first tap.
        StoryServer.setFailZips(true);
        pause();
        row(latest, 0).performClick();
        // Polled because the failure is reported asynchronously before the toast appears.
        waitUntil(() -> a.getString(R.string.txt_sorry_something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(folder("t9").exists());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void lockedTemplateOpensAfterReward() throws Exception {
        MainActivity a = launch();
        RecyclerView popular = list(a, 1); // id 5 (locked) first
        View row = row(popular, 0);
        // Row 0 must show its lock icon before the tap, since that row is the locked template
        // under test.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_lock).getVisibility());
        row.performClick();
        // Tapping a locked template shows a dialog rather than starting a download.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Color.luminance runs from 0 for black to 1 for white, so a value below 0.5 means a dark
        // text colour.
        for (int button : new int[] {AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE}) {
            // Dark words, readable on the dialog's white.
            assertTrue(Color.luminance(dialog.getButton(button).getCurrentTextColor()) < 0.5f);
        }
        // After the pause nothing has started and nothing has been fetched, so the dialog on its
        // own does not open the template.
        pause();
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertEquals(0, StoryServer.downloads(5));

        // The positive button leads to the reward, and only then is template 5 downloaded and the
        // editor started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEditorOpened(a, 5);
        assertTrue(new File(folder("t5"), "mask_0.png").isFile());

        // A later video closed before its reward opens nothing, and the next video is asked for.
        RewardedVideoAd ad = FragmentManager.<TemplatesFragment>findFragment(popular).rewardedAd;
        // Clearing the stub's private loaded flag makes it look as if the video was already shown.
        // The isLoaded check at the end can then only pass if the app loads another.
        ReflectionHelpers.setField(ad, "loaded", false); // shown
        // onRewardedVideoAdClosed is called directly, with no onRewarded before it, which makes
        // this a close without a reward.
        ReflectionHelpers.<RewardedVideoAdListener>getField(ad, "listener").onRewardedVideoAdClosed();
        pause();
        assertNull(shadowOf(a).peekNextStartedActivity());
        // The stub's loadAd sets loaded at once, so true here means the app asked for the next
        // video when this one closed.
        assertTrue(ad.isLoaded());
    }
}
