/*
 * Layout that receives touches for the story editor and forwards them to the image tile under the
 * finger in the editor activity's image container. A one-finger down picks the tile under it. A
 * two-finger down picks a tile only if both fingers fall on the same one. While dragging is 1,
 * each later event goes to that tile's handleTouch until an up resets it. Shared state is read
 * through the activity's static instance, so that activity must exist and any touched child must
 * be a ZoomImageView.
 */
package com.melbera.college.storymaker.custom;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.loader.ViewUtils;

public class EditorMainView extends RelativeLayout implements View.OnTouchListener {


    int downX, downY;
    /**
     * 1 while a tile is receiving the gesture, 0 otherwise.
     */
    int dragging = 0;
    /**
     * Index in the image container of the tile that receives events while dragging is 1.
     */
    int selectedIndex = 0;


    public EditorMainView(Context context) {
        super(context);
    }

    public EditorMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the index of the first child that contains pt, or -1 if none does; when children
     * overlap, the lower index wins.
     */
    int findTouchedChild(final Point pt) {

        for (int i = 0; i < StoryEditorActivity.instance.imageContainer.getChildCount(); i++) {
            if (ViewUtils.isPointInView(StoryEditorActivity.instance.imageContainer.getChildAt(i), pt))
                return i;
        }

        return -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int pointerCount = event.getPointerCount();
        int action = event.getAction();

        // getAction() is not masked, so the pointer constants carry a pointer index. POINTER_DOWN
        // and POINTER_UP match pointer 0, POINTER_2_DOWN and POINTER_2_UP match pointer 1, and a
        // third finger matches no case.
        switch (action) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {

                StoryEditorActivity.instance.overlayView.setVisibility(View.GONE);
                StoryEditorActivity.instance.onEditorTouchDown();
                if (pointerCount >= 2) {
                    Point pt1 = new Point((int) event.getX(0), (int) event.getY(0));
                    Point pt2 = new Point((int) event.getX(1), (int) event.getY(1));

                    int idx1 = findTouchedChild(pt1);
                    if (idx1 >= 0) {
                        int idx2 = findTouchedChild(pt2);
                        // If the fingers land on different tiles, or the first finger on none,
                        // dragging and selectedIndex keep their earlier values.
                        if (idx2 == idx1) {
                            dragging = 1;
                            selectedIndex = idx1;
                        }
                    }
                } else {
                    downX = (int) event.getX();
                    downY = (int) event.getY();

                    int idx = findTouchedChild(new Point(downX, downY));

                    dragging = (idx < 0) ? 0 : 1;
                    selectedIndex = idx;
                }

                if (dragging == 1) {
                    ((ZoomImageView) StoryEditorActivity.instance.imageContainer.getChildAt(selectedIndex)).handleTouch(event);
                }

            }
            break;

            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                if (dragging == 1) {
                    ((ZoomImageView) StoryEditorActivity.instance.imageContainer.getChildAt(selectedIndex)).handleTouch(event);
                }

                dragging = 0;
            }
            break;
        }

        // Move events reach the tile only here. A down that selected a tile is delivered a second
        // time here, while up events never pass this test because their case has just cleared
        // dragging.
        if (dragging == 1) {
            ((ZoomImageView) StoryEditorActivity.instance.imageContainer.getChildAt(selectedIndex)).handleTouch(event);
        }
        downX = (int) event.getX();
        downY = (int) event.getY();

        // Always consumes the event, so touches never reach views behind this layout.
        return true;

    }
}
