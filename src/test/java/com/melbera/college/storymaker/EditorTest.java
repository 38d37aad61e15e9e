/*
 * Drives the story editor end to end under Robolectric with native graphics. Each test opens the
 * editor on a downloaded template through openEditor, then works it with simulated touches, clicks
 * and list taps and checks the activity's fields and views. After each action the helpers idle the
 * main looper (run) so posted work and delayed messages finish. waitUntil from AppTestCase covers
 * work that ends off the main thread, such as network answers and downloads. Text handle boxes are
 * read from the sticker view by reflection and are only placed once the view is drawn, so draw
 * must come before box or outside.
 */
package com.melbera.college.storymaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.melbera.college.storymaker.activity.MainActivity;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.adapter.StickerAdapter2;
import com.melbera.college.storymaker.adapter.StickerCategoryAdapter;
import com.melbera.college.storymaker.analytics.ShareUtils;
import com.melbera.college.storymaker.custom.TextStickerView;
import com.melbera.college.storymaker.fragment.EditorResultFragment;
import com.melbera.college.storymaker.fragment.GalleryAlbumFragment;
import com.melbera.college.storymaker.fragment.GalleryFragment;
import com.melbera.college.storymaker.model.MaskItem;
import com.melbera.college.storymaker.network.ApiRequests;
import com.melbera.college.storymaker.network.JsonParser;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The editor's jobs, on templates downloaded from the story server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends AppTestCase {
    /**
     * Shared by all touch calls: set on each ACTION_DOWN and reused for the MOVE and UP events
     * after it, so every event of one gesture reports its own down time; being static, two
     * gestures must not interleave.
     */
    private static long downTime;

    /**
     * Runs the home screen once (it sets up the image loader and the server prefixes), then does
     * what a template tap does: reads category 1 from the server, downloads the template and
     * opens the editor on it, and waits for the canvas.
     */
    static StoryEditorActivity openEditor(int id) throws Exception {
        // Set up fully for its effect on shared app state and to serve as the context of the
        // request and download below; the activity itself is not returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<MaskItem> masks = new ArrayList<>();
        // The list is filled only from onSuccess, so a failed request leaves it empty and the wait
        // below never sees a template.
        ApiRequests.requestStories(R.string.internet_connection_error_text, main, 1, 1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject data) {
                masks.addAll(JsonParser.parseMaskList(data));
            }
        });
        waitUntil(() -> !masks.isEmpty());
        // get() throws NoSuchElementException when the page holds no template with this id, which
        // fails the test here rather than at a later, less clear step.
        MaskItem mask = masks.stream().filter(m -> m.getId() == id).findFirst().get();
        // A one-element array because the lambda cannot assign a local; the callback's flag is
        // stored as given, so a download reported as failed (false) keeps the wait going.
        boolean[] done = {false};
        new ShareUtils.DownloadTask(main, mask, ok -> done[0] = ok).execute();
        waitUntil(() -> done[0]);
        Intent intent = new Intent(main, StoryEditorActivity.class).putExtra("selectedMaskModel", mask);
        StoryEditorActivity editor = Robolectric.buildActivity(StoryEditorActivity.class, intent).setup().get();
        // The slot views are added after setup returns, so a non-empty imageContainer shows the
        // canvas is built; the further 100 ms lets posted layout work settle before tests measure
        // views.
        waitUntil(() -> editor.imageContainer.getChildCount() > 0);
        run(100);
        return editor;
    }

    static void run(long ms) {
        // Advances the paused main looper by ms of simulated time and runs every task and delayed
        // message due within it; it does not sleep the thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A touch at (x, y) of the view, sent to the window as the screen does. */
    static void touch(View view, int action, float x, float y) {
        // Holds the view's offset in the window, turning (x, y) local to the view into window
        // coordinates: a view at window (40, 200) touched at (20, 20) yields an event at (60,
        // 220).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, at[0] + x, at[1] + y, 0);
        // Sent from the root so the event passes through normal hit-testing and any parent's
        // interception, as a real finger would, instead of going straight to the view.
        view.getRootView().dispatchTouchEvent(event);
        // The event came from the obtain pool and goes back after dispatch.
        event.recycle();
    }

    /**
     * Down at (x, y), a move by (dx, dy), up; then the view is drawn, which places its handles. The
     * finger stays down 20 ms of wall clock, as a text hides its handles after a quicker release.
     */
    static void drag(View view, float x, float y, float dx, float dy) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        Thread.sleep(20);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        // Lets anything posted by the release run before the view is drawn.
        run(10);
        draw(view);
    }

    /** Draws the view as the screen would; a text places its handles when drawn. */
    static void draw(View view) {
        // Draws into a throwaway ARGB_8888 bitmap of the view's own size; createBitmap throws if
        // the view has not been laid out with a non-zero width and height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static List<TextStickerView> texts(StoryEditorActivity editor) {
        // Keeps only TextStickerView children, in child order; image stickers in the same layer
        // are skipped, so index 0 is the first text and not the first child.
        List<TextStickerView> texts = new ArrayList<>();
        ViewGroup layer = editor.findViewById(R.id.text_layer);
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof TextStickerView) {
                texts.add((TextStickerView) layer.getChildAt(i));
            }
        }
        return texts;
    }

    /** The text's body box or one of its handle boxes (textBox, resizeBox, rotateBox, editBox, deleteBox). */
    static RectF box(TextStickerView text, String name) {
        // Reads the private field by name, so a renamed field fails here at run time; the result
        // is the object the view holds, so it reflects the view's latest draw.
        return ReflectionHelpers.getField(text, name);
    }

    /** A corner of the handle box that lies outside the text's body and inside the canvas. */
    static float[] outside(TextStickerView text, String handle) {
        // Each corner is inset by 1 px so the point lies strictly inside the handle box even where
        // a box edge meets the body edge.
        RectF h = box(text, handle), body = box(text, "textBox");
        // Tries top-left, top-right, bottom-left, then bottom-right and takes the first that
        // qualifies; a point inside the body would start a body drag instead of the handle's
        // action.
        for (float[] p : new float[][] {{h.left + 1, h.top + 1}, {h.right - 1, h.top + 1}, {h.left + 1, h.bottom - 1}, {h.right - 1, h.bottom - 1}}) {
            // The point must also lie within the view's own bounds or the touch would not reach
            // it: for a view 300 wide and a handle spanning x 290 to 320, the right corners at 319
            // fail and a left corner at 291 is taken.
            if (!body.contains(p[0], p[1]) && new RectF(0, 0, text.getWidth(), text.getHeight()).contains(p[0], p[1])) {
                return p;
            }
        }
        throw new AssertionError(handle + " lies inside the text");
    }

    static void click(StoryEditorActivity editor, int id) {
        // performClick calls the listener directly with no touch; the 100 ms lets the panel or
        // fragment change it posts take effect.
        editor.findViewById(id).performClick();
        run(100);
    }

    static RecyclerView.ViewHolder panelItem(StoryEditorActivity editor, int position) {
        run(100);
        RecyclerView panel = editor.findViewById(R.id.editor_panel_list);
        return panel.findViewHolderForAdapterPosition(position);
    }

    static void clickListItem(StoryEditorActivity editor, int listId, int position) {
        run(1100); // the albums load a second after the gallery opens
        AbsListView list = editor.findViewById(listId);
        // getChildAt uses the child index, which equals the adapter position only while the list
        // is scrolled to its top, as it is in these tests.
        list.performItemClick(list.getChildAt(position), position, position);
        run(100);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search in tree order that checks the view itself before its children and
        // returns the first match, or null when none is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Bitmap shown(View slot) {
        // Throws ClassCastException when the slot is not an ImageView or its drawable is not a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) slot).getDrawable()).getBitmap();
    }

    @Test
    public void photoSlotsFillFromTheGalleryAndSwapByDrag() throws Exception {
        // Template 3 has three photo slots; each starts with no bitmap and shows the one shared
        // default bitmap.
        StoryEditorActivity editor = openEditor(3);
        ViewGroup slots = editor.imageContainer;
        assertEquals(3, slots.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertNull(editor.imageBitmaps[i]);
            assertSame(StoryEditorActivity.defaultBitmap, shown(slots.getChildAt(i)));
        }
        // A tap on the empty slot 2 opens the albums; Back closes the album's images on top.
        View slot1 = slots.getChildAt(1), slot2 = slots.getChildAt(2);
        // A down and an up at the same point with no looper time between them make a tap; the 400
        // ms after lets the albums fragment open.
        touch(slot2, MotionEvent.ACTION_DOWN, 20, 20);
        touch(slot2, MotionEvent.ACTION_UP, 20, 20);
        run(400);
        assertTrue(editor.currentFragment instanceof GalleryAlbumFragment);
        clickListItem(editor, R.id.gallery_album_list_view, 0);
        assertTrue(editor.currentFragment instanceof GalleryFragment);
        click(editor, R.id.gallery_button_back);
        assertTrue(editor.currentFragment instanceof GalleryAlbumFragment);
        clickListItem(editor, R.id.gallery_album_list_view, 0);
        // Picking an image closes the gallery and fills the slot that was tapped, slot 2, not the
        // first empty one, as slot 0 stays null.
        clickListItem(editor, R.id.gallery_grid, 0);
        assertNull(editor.currentFragment);
        assertEquals(View.GONE, editor.findViewById(R.id.main_fragment_container).getVisibility());
        assertNull(editor.imageBitmaps[0]);
        assertSame(editor.imageBitmaps[2], shown(slot2));
        // An image the media store no longer has leaves the slot empty.
        editor.addImageWithBounds(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999), null);
        assertNull(editor.imageBitmaps[0]);
        // Photos: each tapped image fills the next empty slot, until OK.
        click(editor, R.id.editor_button_photos);
        clickListItem(editor, R.id.gallery_album_list_view, 0);
        clickListItem(editor, R.id.gallery_grid, 1);
        assertNotNull(editor.imageBitmaps[0]);
        assertNull(editor.imageBitmaps[1]);
        clickListItem(editor, R.id.gallery_grid, 2);
        assertSame(editor.imageBitmaps[1], shown(slot1));
        assertTrue(editor.currentFragment instanceof GalleryFragment);
        click(editor, R.id.gallery_button_ok);
        assertNull(editor.currentFragment);
        // A held photo dragged onto another slot changes places with its photo.
        Bitmap left = editor.imageBitmaps[1], right = editor.imageBitmaps[2];
        // dx is the horizontal distance from slot 2 to slot 1, so x + dx lands on slot 1's centre
        // at the same height.
        float x = slot2.getWidth() / 2f, y = slot2.getHeight() / 2f, dx = slot1.getX() - slot2.getX();
        touch(slot2, MotionEvent.ACTION_DOWN, x, y);
        // Holds the press for 600 ms of looper time before any move, making it a held press that
        // shows the overlay during the drag.
        run(600);
        // Two moves, halfway and then the full distance, so the drag passes an intermediate
        // position before reaching slot 1.
        touch(slot2, MotionEvent.ACTION_MOVE, x + dx / 2, y);
        touch(slot2, MotionEvent.ACTION_MOVE, x + dx, y);
        assertEquals(View.VISIBLE, editor.overlayView.getVisibility());
        touch(slot2, MotionEvent.ACTION_UP, x + dx, y);
        // After the release the two bitmaps have changed places both in imageBitmaps and in the
        // slot views, and the overlay is hidden again.
        assertSame(right, editor.imageBitmaps[1]);
        assertSame(left, editor.imageBitmaps[2]);
        assertSame(left, shown(slot2));
        assertEquals(View.GONE, editor.overlayView.getVisibility());
    }

    @Test
    public void textsMoveResizeTurnEditRecolourAndDelete() throws Exception {
        StoryEditorActivity editor = openEditor(1);
        TextStickerView text = texts(editor).get(0);
        assertEquals("Together", text.getText());
        // Drawn first so textBox holds the body's box before it is read.
        draw(text);
        RectF body = box(text, "textBox");
        int x = text.getLayoutX(), y = text.getLayoutY();
        // A drag that starts in the body moves the layout position by exactly (12, -60), even past
        // the canvas's top edge.
        drag(text, body.centerX(), body.centerY(), 12, -60); // up, off the canvas edge
        assertEquals(x + 12, text.getLayoutX());
        assertEquals(y - 60, text.getLayoutY());
        // Each handle is found again after the previous drag, because moving, scaling and turning
        // change where the handles are drawn.
        float[] p = outside(text, "resizeBox");
        drag(text, p[0], p[1], 0, 20); // straight down, away from the centre
        assertTrue(text.getScale() > 1.1f);
        p = outside(text, "rotateBox");
        drag(text, p[0], p[1], 0, 15);
        // Only the size of the turn is checked, in either direction.
        assertTrue(Math.abs(text.getRotateAngle()) > 1);
        // The edit handle's dialog sets a new text and refuses an empty one.
        for (String entry : new String[] {"Us two", ""}) {
            p = outside(text, "editBox");
            // A drag of zero length acts as a tap on the handle.
            drag(text, p[0], p[1], 0, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog's input field is located by type in its view tree.
            find(dialog.getWindow().getDecorView(), EditText.class).setText(entry);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            run(10);
        }
        assertEquals("Us two", text.getText());
        assertEquals(editor.getString(R.string.text_empty), ShadowToast.getTextOfLatestToast());
        // The panels restyle the selected text; a colour set recolours all texts.
        click(editor, R.id.editor_button_text_color);
        panelItem(editor, 2).itemView.performClick();
        assertEquals(Color.parseColor("#F44336"), text.getFont().getColor());
        assertNull(text.getFont().getGradient());
        click(editor, R.id.editor_button_gradient);
        panelItem(editor, 1).itemView.performClick();
        assertArrayEquals(new String[] {"#ff9800", "#e91e63"}, text.getFont().getGradient());
        text.getFont().setTypeface(null); // so that the font item visibly sets it
        click(editor, R.id.editor_button_font);
        panelItem(editor, 0).itemView.performClick();
        assertEquals("Montserrat-Regular.ttf", text.getFont().getTypeface());
        assertEquals("fonts", text.getFont().getCategory());
        // Colour set 1 sets black and clears the gradient; with a single text on this template
        // that covers all of them.
        click(editor, R.id.editor_button_color_sets);
        panelItem(editor, 1).itemView.performClick();
        assertEquals(Color.BLACK, text.getFont().getColor());
        assertNull(text.getFont().getGradient());
        // The delete handle removes it.
        p = outside(text, "deleteBox");
        // The delete handle takes the text out of the layer, leaving no texts.
        drag(text, p[0], p[1], 0, 0);
        assertTrue(texts(editor).isEmpty());
    }

    @Test
    public void backgroundColourAndGradient() throws Exception {
        // Colour item 2 sets a plain ColorDrawable background, then gradient item 0 replaces it
        // with a two-colour GradientDrawable; each cast also checks the drawable's type.
        StoryEditorActivity editor = openEditor(2);
        View canvas = editor.findViewById(R.id.canvas);
        click(editor, R.id.editor_button_background);
        panelItem(editor, 2).itemView.performClick();
        assertEquals(Color.parseColor("#F44336"), ((ColorDrawable) canvas.getBackground()).getColor());
        click(editor, R.id.editor_button_bg_gradient);
        panelItem(editor, 0).itemView.performClick();
        assertArrayEquals(new int[] {Color.RED, Color.BLUE}, ((GradientDrawable) canvas.getBackground()).getColors());
    }

    @Test
    public void stickersFromTheTemplateAssetsAndServer() throws Exception {
        // Template 3's layer starts with two children, the first an image sticker with a colour
        // filter; the two grid taps bring it to four.
        StoryEditorActivity editor = openEditor(3);
        ViewGroup layer = editor.findViewById(R.id.text_layer);
        ImageView star = (ImageView) layer.getChildAt(0);
        assertNotNull(star.getDrawable());
        assertNotNull(star.getColorFilter()); // st_hue 120
        click(editor, R.id.editor_button_stickers);
        View canvas = editor.findViewById(R.id.canvas); // whole in view with the panel open
        // With the sticker panel open the canvas must still fit inside its holder, top at or below
        // 0 and bottom within the holder's height.
        assertTrue(canvas.getTop() >= 0 && canvas.getBottom() <= editor.findViewById(R.id.canvas_holder).getHeight());
        clickListItem(editor, R.id.editor_sticker_grid, 0);
        click(editor, R.id.editor_sticker_set_1);
        clickListItem(editor, R.id.editor_sticker_grid, 3);
        assertEquals(4, layer.getChildCount());
        assertNotNull(((ImageView) layer.getChildAt(2)).getDrawable());
        assertTrue(layer.getChildAt(3) instanceof TextStickerView);
        // The server's categories, then a category's stickers: a tap adds one, the button downloads one.
        click(editor, R.id.editor_button_server_stickers);
        RecyclerView panel = editor.findViewById(R.id.editor_panel_list);
        waitUntil(() -> panel.getAdapter() instanceof StickerCategoryAdapter);
        panelItem(editor, 0).itemView.performClick();
        assertTrue(panel.getAdapter() instanceof StickerAdapter2);
        ((StickerAdapter2.StickerViewHolder) panelItem(editor, 0)).stickerImage.performClick();
        // The tap adds a fifth child, and the check after it expects an image at index 3.
        waitUntil(() -> layer.getChildCount() == 5);
        assertNotNull(((ImageView) layer.getChildAt(3)).getDrawable());
        ((StickerAdapter2.StickerViewHolder) panelItem(editor, 1)).downloadButton.performClick();
        // The downloaded sticker lands under the sticker folder on external storage, at
        // hearts/heart_2.png inside it.
        File file = new File(Environment.getExternalStorageDirectory() + editor.getString(R.string.app_folder_sticker), "hearts/heart_2.png");
        waitUntil(file::exists);
        // Offline, the downloaded sticker shows from its file, without the download button.
        click(editor, R.id.editor_button_server_stickers);
        waitUntil(() -> panel.getAdapter() instanceof StickerCategoryAdapter);
        ConnectivityManager cm = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        panelItem(editor, 0).itemView.performClick();
        // Item 1's file now exists, so its download button is hidden.
        assertEquals(View.GONE, ((StickerAdapter2.StickerViewHolder) panelItem(editor, 1)).downloadButton.getVisibility());
    }

    @Test
    public void saveWritesAnImageThenSharesItOrGoesBack() throws Exception {
        StoryEditorActivity editor = openEditor(2);
        // Saving is expected to leave exactly one PNG in the story folder, so no earlier PNG may
        // be there.
        click(editor, R.id.editor_button_save);
        File[] saved = new File(Environment.getExternalStorageDirectory() + editor.getString(R.string.app_folder_new_pip)).listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, saved.length);
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        // Bytes 1 to 3 of a PNG file are the letters PNG, so this checks the content and not just
        // the file name.
        assertEquals("PNG", new String(bytes, 1, 3));
        assertTrue(editor.currentFragment instanceof EditorResultFragment);
        // Kept before the share click to compare with the stream the share intent carries.
        Uri uri = ((EditorResultFragment) editor.currentFragment).shareUri;
        click(editor, R.id.editor_share_image_button);
        // getNextStartedActivity removes the intent it returns, so each started activity is read
        // once.
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(editor, R.id.editor_share_button_back);
        assertNull(editor.currentFragment);
        assertEquals(View.GONE, editor.findViewById(R.id.main_fragment_container).getVisibility());
    }
}
