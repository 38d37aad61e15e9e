/*
 * Checks three helpers through the screens that use them. The editor's gallery lists media store
 * albums with their counts, and a picked image fills the first slot. A failed or non-zip template
 * download shows the sorry toast, leaves .StoryMask empty and starts nothing. A text sticker
 * rotated 90 degrees takes its delete tap at the rotated corner. home launches MainActivity and
 * waits out the tap guard before the first two tests tap a template.
 */
package com.melbera.college.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melbera.college.storymaker.activity.MainActivity;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.analytics.AppPreferences;
import com.melbera.college.storymaker.custom.TextStickerView;
import com.melbera.college.storymaker.fragment.GalleryFragment;
import com.melbera.college.storymaker.loader.FontLoader;
import com.melbera.college.storymaker.model.FontStyle;
import com.melbera.college.storymaker.model.MaskItem;
import com.melbera.college.storymaker.stubs.StoryServer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The rules of the gallery, template download and text handle helpers, through the screens that use them. */
public class SupportRulesTest extends AppTestCase {

    /**
     * Returns null while the list or its first holder does not exist yet, so waitUntil can keep
     * polling until the first template row is bound.
     */
    private static View firstTemplate(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerTemplate);
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    private MainActivity home() throws InterruptedException {
        // setup runs the activity through its create, start and resume steps. The template list
        // fills later, which is why the next line waits for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> firstTemplate(main) != null);
        // TemplatesFragment drops taps within 1 s of the last open, the first time counting from 0.
        idle(1000);
        return main;
    }

    /**
     * Runs the main looper's queued tasks while its emulated clock moves on by ms. No real time
     * passes.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void galleryListsAlbumsAndTheirImagesFromTheMediaStore() throws Exception {
        MainActivity main = home();
        firstTemplate(main).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric only records started activities, so the editor is built by hand from the
        // intent that the template tap produced.
        StoryEditorActivity editor = Robolectric.buildActivity(StoryEditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(100);
        editor.findViewById(R.id.editor_button_photos).performClick();
        idle(1100);
        ListView albums = editor.findViewById(R.id.gallery_album_list_view);
        // The album list fills asynchronously, so the test waits for both rows instead of reading
        // them at once.
        waitUntil(() -> albums.getChildCount() == 2);
        String[] rows = new String[2];
        for (int i = 0; i < 2; i++) {
            View row = albums.getChildAt(i);
            // Each entry joins the title and count views with a space, for example "Camera" and
            // "(3)" give "Camera (3)".
            rows[i] = ((TextView) row.findViewById(R.id.item_title)).getText() + " " + ((TextView) row.findViewById(R.id.item_count)).getText();
        }
        assertEquals("[Camera (3), Screenshots (2)]", Arrays.toString(rows));

        // Clicking row 1, the Screenshots album, makes a GalleryFragment the editor's current
        // fragment, filled with that album's images.
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        idle(100);
        GalleryFragment gallery = (GalleryFragment) editor.currentFragment;
        // Media store ids run 1..3 for Camera and 4..5 for Screenshots.
        assertEquals(Arrays.asList(Uri.parse("content://media/external/images/media/4"), Uri.parse("content://media/external/images/media/5")),
                gallery.imageUris);
        GridView grid = gallery.getView().findViewById(R.id.gallery_grid);
        assertEquals(2, grid.getCount());
        // Picking the second of the two screenshots must put a bitmap into imageBitmaps[0].
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertNotNull("the picked image fills the first slot", editor.imageBitmaps[0]);
    }

    @Test
    public void failedTemplateDownloadLeavesNoFolderAndOpensNothing() throws Exception {
        // Zips fail from before launch, so the very first tap's download cannot succeed.
        StoryServer.setFailZips(true);
        MainActivity main = home();
        String sorry = main.getString(R.string.txt_sorry_something_went_wrong);
        File root = new File(Environment.getExternalStorageDirectory(), ".StoryMask");

        firstTemplate(main).performClick();
        // Toast counts are polled because the error arrives after background work. Waiting for
        // count 1 and then 2 keeps the two failures apart.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(sorry, ShadowToast.getTextOfLatestToast());

        // A body that is not a zip: the server answers a sticker PNG for the template's url.
        StoryServer.setFailZips(false);
        // With this PNG address as the zip preference, the fetch can succeed but yields a body
        // that is not a zip.
        AppPreferences.getInstance().putString("zip", StoryServer.baseUrl() + "stickers/hearts/heart_1.png?");
        // Another 1.1 s of emulated time clears the 1 s guard started by the first tap.
        idle(1100);
        firstTemplate(main).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(sorry, ShadowToast.getTextOfLatestToast());

        // File.list gives null when .StoryMask does not exist, so both a missing folder and an
        // empty one pass.
        String[] left = root.list();
        assertTrue("left: " + Arrays.toString(left), left == null || left.length == 0);
        // null means neither tap started the editor.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deleteHandleFollowsTheTextsRotation() {
        // Gson builds a MaskItem from a minimal template holding one text entry, so the sticker
        // gets real font settings through FontStyle.
        MaskItem mask = new Gson().fromJson("{\"textinfo\":[{\"text\":\"Together forever\",\"color\":\"#FFFFFF\","
                + "\"font_name\":\"Montserrat-Regular.ttf\",\"font_category\":\"fonts\",\"size\":0.1}]}", MaskItem.class);
        MaskItem.TextInfo info = mask.getTextInfo().get(0);
        Context context = RuntimeEnvironment.getApplication();
        // The view gets a 1000 by 1000 area and is centred at 500, 500 with scale 1 and a 90
        // degree turn.
        TextStickerView text = new TextStickerView(context, 1000, 1000, new FontLoader(context));
        text.setFont(new FontStyle(info));
        text.setText(info.text);
        text.setScale(1);
        text.setLayoutX(500);
        text.setLayoutY(500);
        text.setRotateAngle(90);
        // A one-element array lets the anonymous listener count onDelete calls.
        int[] deletes = {0};
        text.setOperationListener(new TextStickerView.OperationListener() {
            public void onTransformed(TextStickerView view) {
            }

            public void onDelete(TextStickerView view) {
                deletes[0]++;
            }

            public void onEdit(TextStickerView view) {
            }
        });
        // The border is drawn round the unrotated text box (in a rotated canvas): keep that box.
        RectF box = new RectF();
        // drawRoundRect is overridden to record the rect instead of drawing it, and the bitmap
        // only gives draw a canvas of the view's size.
        text.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                box.set(rect);
            }
        });
        // The box must be wider than it is tall by more than four icon sizes. That keeps the
        // unrotated corner far from the rotated one, so the first tap cannot hit the handle by
        // chance.
        assertTrue("box " + box, box.width() > box.height() + 4 * text.iconSize);

        // Just outside the unrotated top-left corner, where the delete handle sits at 0 degrees.
        tap(text, box.left - text.iconSize / 2f, box.top - text.iconSize / 2f);
        // No delete at the unrotated spot shows that the handle does not stay there after
        // rotation.
        assertEquals(0, deletes[0]);
        // That corner turned 90 degrees clockwise round the box centre.
        tap(text, box.centerX() + box.height() / 2, box.centerY() - box.width() / 2);
        // Worked position for the tap above: the top-left corner is at (centerX - w/2, centerY -
        // h/2). Turned 90 degrees clockwise about the centre on screen axes, (dx, dy) becomes
        // (-dy, dx), which gives (centerX + h/2, centerY - w/2).
        assertEquals(1, deletes[0]);
    }

    /**
     * Sends only ACTION_DOWN, with down and event time 0 and no up after it, so the delete must
     * happen on the down event. recycle returns the event to the pool.
     */
    private static void tap(View view, float x, float y) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }
}
