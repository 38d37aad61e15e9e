package com.melbera.college.storymaker;

import static com.melbera.college.storymaker.EditorTest.box;
import static com.melbera.college.storymaker.EditorTest.click;
import static com.melbera.college.storymaker.EditorTest.drag;
import static com.melbera.college.storymaker.EditorTest.draw;
import static com.melbera.college.storymaker.EditorTest.openEditor;
import static com.melbera.college.storymaker.EditorTest.outside;
import static com.melbera.college.storymaker.EditorTest.panelItem;
import static com.melbera.college.storymaker.EditorTest.run;
import static com.melbera.college.storymaker.EditorTest.texts;
import static com.melbera.college.storymaker.EditorTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.custom.TextStickerView;
import com.melbera.college.storymaker.custom.ZoomImageView;
import com.melbera.college.storymaker.loader.GalleryHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The rules the editor's jobs rest on: zoom limits, edge clamping, text hit order and scale limits, swaps. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest extends AppTestCase {

    /** Fills the editor's empty slots with the gallery's first images, as the Photos button does. */
    private static void fillSlots(StoryEditorActivity editor) {
        // Takes the first album. It must hold at least as many images as the editor has slots, or
        // uris.get(i) throws.
        GalleryHelper gallery = GalleryHelper.getInstance();
        List<Uri> uris = gallery.getImageUris(editor, gallery.getImageFolders(editor).get(0));
        for (int i = 0; i < editor.imageBitmaps.length; i++) {
            editor.addImageWithBounds(uris.get(i), null);
        }
        run(100);
    }

    /**
     * Matrix values: [0] is the x scale, [2] the x translation and [5] the y translation.
     */
    private static float[] matrix(ZoomImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void zoomStaysWithinLimitsAndTheImageCoversTheSlot() throws Exception {
        StoryEditorActivity editor = openEditor(2);
        ZoomImageView slot = (ZoomImageView) editor.imageContainer.getChildAt(0);
        int w = slot.getWidth(), h = slot.getHeight();
        // The placeholder is scaled once, just enough to fill the slot.
        Drawable placeholder = slot.getDrawable();
        // Centre-crop scale, the larger ratio, so both sides cover the slot. A 1080x540 slot with
        // a 100x100 placeholder gives max(10.8, 5.4) = 10.8.
        float fill = Math.max((float) w / placeholder.getIntrinsicWidth(), (float) h / placeholder.getIntrinsicHeight());
        assertEquals(fill, matrix(slot)[0], 1e-4);
        fillSlots(editor);
        float fit = matrix(slot)[0];
        // A zoom below the fit scale is held at fit.
        slot.zoomAt(0.5f, w / 2, h / 2);
        assertEquals(fit, matrix(slot)[0], 1e-4);
        // Scaling from fit by 3 gives exactly 3 times fit.
        slot.zoomAt(3, w / 2, h / 2);
        assertEquals(3 * fit, matrix(slot)[0], 1e-4);
        slot.zoomAt(0.01f, w / 2, h / 2);
        assertEquals(fit, matrix(slot)[0], 1e-4);
        // The upper limit is an absolute scale of 100. The lower limit is the fit scale.
        slot.scaleAround(1e6f, w / 2, h / 2);
        assertEquals(100, matrix(slot)[0], 1e-3);
        slot.scaleAround(1e-6f, w / 2, h / 2);
        assertEquals(fit, matrix(slot)[0], 1e-4);
        // A pan far past either edge stops where the zoomed image still covers the slot.
        slot.zoomAt(2, w / 2, h / 2);
        // The image's displayed size at twice the fit scale.
        float iw = slot.getDrawable().getIntrinsicWidth() * 2 * fit, ih = slot.getDrawable().getIntrinsicHeight() * 2 * fit;
        for (int d : new int[] {1000, -1000}) {
            touch(slot, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
            touch(slot, MotionEvent.ACTION_MOVE, w / 2f + d, h / 2f + d);
            touch(slot, MotionEvent.ACTION_UP, w / 2f + d, h / 2f + d);
            float[] m = matrix(slot);
            // A pan right or down stops with the image's left or top edge at 0. A pan left or up
            // stops at w - iw: a 500 px slot with an 800 px image gives -300. The 1.5 px tolerance
            // allows for rounding.
            assertEquals(d > 0 ? 0 : w - iw, m[2], 1.5);
            assertEquals(d > 0 ? 0 : h - ih, m[5], 1.5);
        }
    }

    @Test
    public void textBodyWinsOverHandlesAndResizeKeepsWithinLimits() throws Exception {
        StoryEditorActivity editor = openEditor(2);
        TextStickerView text = texts(editor).get(0);
        draw(text);
        // The resize handle's inner corner lies on the body: the drag moves the text.
        RectF resize = box(text, "resizeBox");
        int x = text.getLayoutX();
        // One pixel inside the handle's inner corner, where it overlaps the body.
        touch(text, MotionEvent.ACTION_DOWN, resize.left + 1, resize.top + 1);
        touch(text, MotionEvent.ACTION_MOVE, resize.left + 9, resize.top + 1);
        Thread.sleep(20); // a quicker release hides the handles
        touch(text, MotionEvent.ACTION_UP, resize.left + 9, resize.top + 1);
        assertEquals(x + 8, text.getLayoutX());
        assertEquals(1, text.getScale(), 0);
        draw(text);
        // Resize steps to under 10% and over 110% of the canvas are undone; a modest one holds.
        RectF body = box(text, "textBox");
        float width = body.width(), canvas = text.getWidth();
        resize = box(text, "resizeBox");
        float vx = resize.centerX() - body.centerX(), vy = resize.centerY() - body.centerY();
        float[] p = outside(text, "resizeBox");
        touch(text, MotionEvent.ACTION_DOWN, p[0], p[1]);
        float fx = resize.centerX(), fy = resize.centerY();
        // Each step moves the finger by a multiple of the handle's offset from the body centre.
        // Only the 0.3 step is expected to hold, ending at scale 1.3.
        for (float step : new float[] {-0.95f, 20, 0.3f}) {
            fx += step * vx;
            fy += step * vy;
            touch(text, MotionEvent.ACTION_MOVE, fx, fy);
            // An exact float comparison works because it tests against the same literal.
            if (step != 0.3f) {
                assertEquals(1, text.getScale(), 0);
            }
        }
        touch(text, MotionEvent.ACTION_UP, fx, fy);
        assertEquals(1.3f, text.getScale(), 0.01);
        // Drawn at that scale, and moved up for room, a step to 105% of the canvas holds: the scale
        // is counted once.
        drag(text, body.centerX(), body.centerY(), 0, -60);
        // target is the scale at which the body spans 105% of the canvas. A width of 300 on a 1000
        // canvas gives 3.5, and from 1.3 the step is f = 3.5 / 1.3 - 1 ≈ 1.69.
        float scale = text.getScale(), target = 1.05f * canvas / width, f = target / scale - 1;
        vx = resize.centerX() - body.centerX();
        vy = resize.centerY() - body.centerY();
        p = outside(text, "resizeBox");
        touch(text, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(text, MotionEvent.ACTION_MOVE, resize.centerX() + f * vx, resize.centerY() + f * vy);
        touch(text, MotionEvent.ACTION_UP, resize.centerX() + f * vx, resize.centerY() + f * vy);
        assertEquals(target, text.getScale(), 0.01);
        // A touch on a photo slot unselects the text: the colour panel then leaves it alone.
        int color = text.getFont().getColor();
        View slot = editor.imageContainer.getChildAt(0);
        touch(slot, MotionEvent.ACTION_DOWN, 5, 5);
        touch(slot, MotionEvent.ACTION_UP, 5, 5);
        click(editor, R.id.editor_button_text_color);
        // Any colour pick would do. Only the selected text would take it.
        panelItem(editor, 2).itemView.performClick();
        assertEquals(color, text.getFont().getColor());
        // Its handles are hidden then: a touch on the delete handle leaves it.
        p = outside(text, "deleteBox");
        touch(text, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(text, MotionEvent.ACTION_UP, p[0], p[1]);
        assertTrue(texts(editor).contains(text));
    }

    @Test
    public void photosSwapOnlyWhenAHeldPhotoIsDroppedOnAnotherSlot() throws Exception {
        StoryEditorActivity editor = openEditor(1);
        fillSlots(editor);
        Bitmap first = editor.imageBitmaps[0], second = editor.imageBitmaps[1];
        // A cancel with no drag in progress leaves both photos in place.
        editor.onDragCancelled();
        assertSame(first, editor.imageBitmaps[0]);
        assertSame(second, editor.imageBitmaps[1]);
        View slot = editor.imageContainer.getChildAt(0);
        // dy is the vertical gap from slot 0 to slot 1, so y + dy lies over the second slot in
        // slot 0's coordinates.
        float x = slot.getWidth() / 2f, y = slot.getHeight() / 2f, dy = editor.imageContainer.getChildAt(1).getY() - slot.getY();
        // A quick pan over the other slot is no drag.
        touch(slot, MotionEvent.ACTION_DOWN, x, y);
        touch(slot, MotionEvent.ACTION_MOVE, x, y + dy);
        touch(slot, MotionEvent.ACTION_UP, x, y + dy);
        // The overlay shows only while a held photo is dragged.
        assertEquals(View.GONE, editor.overlayView.getVisibility());
        // A pan that goes on past the hold delay stays a pan.
        touch(slot, MotionEvent.ACTION_DOWN, x, y);
        touch(slot, MotionEvent.ACTION_MOVE, x, y + 20);
        // The finger moved before the hold delay ran out, so the gesture stays a pan.
        run(600);
        touch(slot, MotionEvent.ACTION_MOVE, x, y + 40);
        assertEquals(View.GONE, editor.overlayView.getVisibility());
        touch(slot, MotionEvent.ACTION_UP, x, y + 40);
        // A held photo dropped back on its own slot stays.
        touch(slot, MotionEvent.ACTION_DOWN, x, y);
        // Holding still past the delay starts a drag, and the overlay appears on the next move.
        run(600);
        touch(slot, MotionEvent.ACTION_MOVE, x + 10, y + 10);
        assertEquals(View.VISIBLE, editor.overlayView.getVisibility());
        touch(slot, MotionEvent.ACTION_UP, x + 10, y + 10);
        assertSame(first, editor.imageBitmaps[0]);
        assertSame(second, editor.imageBitmaps[1]);
        // The source slot is visible again after the drop.
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals(View.GONE, editor.overlayView.getVisibility());
    }
}
