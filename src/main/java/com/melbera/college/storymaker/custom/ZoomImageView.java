/*
 * Image tile for the story editor. It shows a bitmap through a matrix, lets the user pan with one
 * finger and pinch-zoom with two, and can clip its drawing to a mask bitmap. setFrame fits the
 * bitmap to cover the view and sets the minimum scale; zoomAt and scaleAround change the scale
 * within minScale and maxScale, and clampTranslation keeps the scaled image covering the view, or
 * centred when it is smaller. Touches arrive through onTouchEvent or from a parent calling
 * handleTouch. A finger held still for longPressDelay turns later moves into drags reported to
 * StoryEditorActivity.instance, and taps reach the activity through the GestureDetector using the
 * view's integer tag.
 */
package com.melbera.college.storymaker.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.melbera.college.storymaker.activity.StoryEditorActivity;

public class ZoomImageView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Intrinsic size of the current drawable, read in initMatrix; the fit and clamp arithmetic
     * works from these values.
     */
    private int bitmapHeight;
    private int bitmapWidth;
    private boolean zooming;
    private Handler handler;
    /**
     * Image matrix. Its scale and translation entries are read back through getMatrixValue, and
     * each change is applied with setImageMatrix.
     */
    private Matrix matrix;
    /**
     * Lower bound in clampTranslation for how far right and down the image may sit; setFrame sets
     * both to 0.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Finger spacing at the previous pinch event; the change from it is turned into a scale step.
     */
    private float lastSpacing;
    /**
     * Scratch array of nine entries, reused by every matrix read.
     */
    private final float[] matrixValues;
    /**
     * Lowest allowed scale, set from the cover-fit scale in setFrame.
     */
    private float minScale;
    /**
     * Upper bound on the matrix scale in zoomAt and scaleAround.
     */
    private float maxScale = 100.0F;
    /**
     * Long-press state. It is posted on handler at a one-finger down and cleared on up, on cancel,
     * or on a move past the touch slop.
     */
    private final PendingTapRunnable pendingTap;
    private int lastX;
    private int lastY;
    /**
     * Finger position at the one-finger down, used for the slop test; lastX and lastY hold the
     * previous event's position for pan deltas.
     */
    private int downX;
    private int downY;
    /**
     * When set, onDraw keeps image pixels only where this mask is opaque, with the mask stretched
     * to the view bounds.
     */
    private Bitmap maskBitmap;
    private int viewWidth;
    private int viewHeight;
    /**
     * Long-press delay in milliseconds for postDelayed.
     */
    private long longPressDelay = 500L;
    /**
     * -1 means the next setFrame of an interactive view must recompute the fit; setImageBitmap
     * sets it back to -1.
     */
    private float fitScale = -1.0F;
    /**
     * True once the user pinches or setScaled(true) is called; resetZoom does nothing while it is
     * true.
     */
    private Boolean scaled;
    /**
     * Gate for onTouchEvent; when false, the view does not take its own touches.
     */
    private Boolean touching;
    /**
     * False while the default bitmap is shown; handleTouch then does nothing, and setFrame refits
     * on every layout.
     */
    private Boolean interactive;

    private float distance(float x0, float x1, float y0, float y1) {
        float dx = x0 - x1;
        float dy = y0 - y1;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    private void initMatrix() {
        this.setScaleType(ScaleType.MATRIX);
        this.matrix = new Matrix();
        Drawable d = this.getDrawable();
        if (d != null) {
            this.bitmapWidth = d.getIntrinsicWidth();
            this.bitmapHeight = d.getIntrinsicHeight();
        }

    }

    private float getDiagonal() {
        return (float)Math.sqrt(this.viewWidth * this.viewWidth + this.viewHeight * this.viewHeight);
    }

    /**
     * Posts the long-press runnable only once. scheduled stays true after the runnable fires,
     * until cancelPendingTap clears it, so repeated downs do not post it again.
     */
    private void schedulePendingTap() {
        if (!this.pendingTap.scheduled) {
            this.pendingTap.fired = false;
            this.handler.postDelayed(this.pendingTap, this.longPressDelay);
            this.pendingTap.scheduled = true;
        }

    }

    /**
     * Reads one entry of the matrix's 3x3 values: index 0 is the x scale, 2 the x translation and
     * 5 the y translation.
     */
    protected float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(this.matrixValues);
        return this.matrixValues[valueIndex];
    }

    /**
     * Scales by zoom, clamped so the total scale stays within minScale..maxScale, then shifts to
     * keep the view centre fixed and moves the focus point to the centre. Example: with a view 300
     * wide and scale 2, postScale moves the centre from 150 to 300, and the shift of -(600-300)/2
     * = -150 brings it back. A focusX of 200 then adds -(200-150)*2 = -100, so point 200 ends at
     * 150.
     */
    public void zoomAt(float zoom, int focusX, int focusY) {
        float scale = zoom;
        if (zoom * this.getScale() < this.minScale) {
            scale = this.minScale / this.getScale();
        }

        // The upper clamp applies only when the step enlarges; a shrinking step is bounded from
        // below only.
        if (scale >= 1.0F && scale * this.getScale() > this.maxScale) {
            scale = this.maxScale / this.getScale();
        }

        this.matrix.postScale(scale, scale);
        this.matrix.postTranslate(-((float)this.viewWidth * scale - (float)this.viewWidth) / 2.0F, -((float)this.viewHeight * scale - (float)this.viewHeight) / 2.0F);
        this.matrix.postTranslate(-((float)(focusX - this.viewWidth / 2) * scale), 0.0F);
        this.matrix.postTranslate(0.0F, scale * -((float)(focusY - this.viewHeight / 2)));
        this.setImageMatrix(this.matrix);
    }

    public void handleTouch(MotionEvent event) {
        Log.e("PPPP", "3");
        if(this.interactive) {
            int pointerCount = event.getPointerCount();
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    StoryEditorActivity.instance.overlayView.setVisibility(View.GONE);
                    // A one-finger down arms the long press and records the start point. A second
                    // finger cancels the long press and starts a pinch from the current spacing.
                    if (pointerCount < 2) {
                        this.schedulePendingTap();
                        this.lastX = this.downX = (int)event.getX();
                        this.lastY = this.downY = (int)event.getY();
                    } else {
                        this.cancelPendingTap();
                        this.lastSpacing = this.distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                        this.zooming = true;
                        this.scaled = true;
                    }
                    // down events continue with the move handling
                case MotionEvent.ACTION_MOVE:
                    if (pointerCount >= 2 && this.zooming) {
                        this.cancelPendingTap();
                        float spacing = this.distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                        // The scale step is (1 + change in spacing / diagonal) squared. Example:
                        // with a diagonal of 500 and spacing grown by 50, the step is 1.1 squared,
                        // 1.21. On a down event the spacing has not changed, so the step is 1.
                        float scale = (1.0F + (spacing - this.lastSpacing) / getDiagonal());
                        this.lastSpacing = spacing;
                        scale *= scale;
                        // Scaling is around the view centre, not the fingers' midpoint; with the
                        // centre as focus, both translations in scaleAround are zero.
                        this.scaleAround(scale, this.viewWidth / 2, this.viewHeight / 2);
                        this.scaled = true;
                        this.clampTranslation();
                    } else {
                        // After one finger of a pinch lifts, zooming stays true until ACTION_UP,
                        // so the remaining finger does not pan.
                        if (this.zooming) {
                            return;
                        }

                        // dx and dy are previous minus current position, so negating them moves
                        // the image with the finger; on a down event both are zero.
                        int dx = this.lastX - (int)event.getX();
                        int dy = this.lastY - (int)event.getY();
                        this.lastX = (int)event.getX();
                        this.lastY = (int)event.getY();
                        // After the long-press delay, the motion is handed to the activity as a
                        // drag of the image rather than a pan inside the view; a finger that moves
                        // past the touch slop before then pans, and cancels the long press.
                        if (this.pendingTap.fired) {
                            StoryEditorActivity.instance.onImageDragged(-dx, -dy, event);
                            return;
                        } else {
                            this.matrix.postTranslate(-dx, -dy);
                            int slop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
                            // The slop is measured from the down point, not from the last event,
                            // so slow drift also cancels the long press once it adds up past the
                            // slop.
                            if (this.pendingTap.scheduled && Math.hypot(this.lastX - this.downX, this.lastY - this.downY) > slop) {
                                this.cancelPendingTap();
                            }
                        }

                        this.clampTranslation();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                    // getPointerCount still includes the finger being lifted, so only the last
                    // finger's up ends the pinch.
                    if (event.getPointerCount() <= 1) {
                        this.zooming = false;
                    }

                    // Every up, and through the default branch any other action such as cancel,
                    // ends the long press. cancelPendingTap also makes the view visible and tells
                    // the activity the drag ended.
                    this.cancelPendingTap();
                    break;
                default:
                    this.cancelPendingTap();
            }
        }
    }

    /**
     * Holds each axis's translation within offset - (scaled size - view size) .. offset, so an
     * image larger than the view always covers it, then centres any axis whose scaled size is
     * smaller. Example: a bitmap 200 wide at scale 3 gives w 600 in a 300 view, so x is held in
     * -300..0. At scale 1, w is 200: the two clamps leave x at 0, and the last step adds
     * (300-200)/2 = 50.
     */
    public void clampTranslation() {
        int w = (int)((float)this.bitmapWidth * this.getScale());
        int h = (int)((float)this.bitmapHeight * this.getScale());
        if (this.getTranslateX() < (float)this.offsetX - (float)(w - this.viewWidth)) {
            this.matrix.postTranslate((float)this.offsetX - (this.getTranslateX() + (float)w - (float)this.viewWidth), 0.0F);
        }

        if (this.getTranslateX() > (float)this.offsetX) {
            this.matrix.postTranslate((float)this.offsetX - this.getTranslateX(), 0.0F);
        }

        if (this.getTranslateY() < (float)this.offsetY - (float)(h - this.viewHeight)) {
            this.matrix.postTranslate(0.0F, (float)this.offsetY - (this.getTranslateY() + (float)h - (float)this.viewHeight));
        }

        if (this.getTranslateY() > (float)this.offsetY) {
            this.matrix.postTranslate(0.0F, (float)this.offsetY - this.getTranslateY());
        }

        if (w < this.viewWidth) {
            this.matrix.postTranslate((float)((this.viewWidth - w) / 2), 0.0F);
        }

        if (h < this.viewHeight) {
            this.matrix.postTranslate(0.0F, (float)((this.viewHeight - h) / 2));
        }

        this.setImageMatrix(this.matrix);
    }

    /**
     * Applies the same clamps as zoomAt, but postScale pivots on the view's top-left with no
     * centring shift. The translations then move by the focus point's scaled distance from the
     * centre, which is zero when the focus is the centre.
     */
    public void scaleAround(float zoom, int focusX, int focusY) {
        float scale = zoom;
        if (zoom * this.getScale() < this.minScale) {
            scale = this.minScale / this.getScale();
        }

        if (scale >= 1.0F && scale * this.getScale() > this.maxScale) {
            scale = this.maxScale / this.getScale();
        }

        this.matrix.postScale(scale, scale);
        this.matrix.postTranslate(-((float)(focusX - this.viewWidth / 2) * scale), 0.0F);
        this.matrix.postTranslate(0.0F, scale * -((float)(focusY - this.viewHeight / 2)));
        this.setImageMatrix(this.matrix);
    }

    /**
     * Removes the runnable if it is still queued and clears fired. Each call also makes the view
     * visible and calls the activity's onDragCancelled, including on every up event.
     */
    public void cancelPendingTap() {
        if (this.pendingTap.scheduled) {
            this.handler.removeCallbacks(this.pendingTap);
            this.pendingTap.scheduled = false;
        }

        this.pendingTap.fired = false;
        this.setVisibility(View.VISIBLE);
        StoryEditorActivity.instance.onDragCancelled();
    }

    /**
     * Calls zoomAt(1) at the centre only while the user has not zoomed. With no clamp this leaves
     * the matrix unchanged, so its effect is to pull the scale into minScale..maxScale.
     */
    public void resetZoom() {
        if(!this.scaled) {
            this.zoomAt(1.0F, this.viewWidth / 2, this.viewHeight / 2);
        }

    }

    /**
     * The view starts non-interactive, with touch handling on, until setImageBitmap supplies a
     * bitmap.
     */
    public ZoomImageView(Context context) {
        super(context);
        this.zooming = false;
        this.handler = new Handler();
        this.matrixValues = new float[9];
        this.scaled = false;
        this.touching = true;
        this.interactive = false;
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.pendingTap = new PendingTapRunnable();
        this.initMatrix();
    }

    protected float getScale() {
        return this.getMatrixValue(this.matrix, 0);
    }

    public float getTranslateX() {
        return this.getMatrixValue(this.matrix, 2);
    }

    protected float getTranslateY() {
        return this.getMatrixValue(this.matrix, 5);
    }

    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        RectF sharedBounds = new RectF(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
        Drawable drawable = this.getDrawable();
        // With a mask, the mask is drawn stretched to the view into an offscreen layer. The image
        // is then drawn with SRC_IN on the drawable's own paint, which keeps image pixels only
        // where the mask has alpha. The drawable must be a BitmapDrawable for the cast.
        if (this.maskBitmap != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            Paint paint = bitmapDrawable.getPaint();
            int sc = canvas.saveLayer(sharedBounds, null, Canvas.ALL_SAVE_FLAG);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            RectF dstRect = new RectF();
            dstRect.left = 0.0F;
            dstRect.top = 0.0F;
            dstRect.right = (float)this.getWidth();
            dstRect.bottom = (float)this.getHeight();
            canvas.drawBitmap(this.maskBitmap, new Rect(0, 0, this.maskBitmap.getWidth(), this.maskBitmap.getHeight()), dstRect, paint);
            Xfermode currentMode = paint.getXfermode();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            super.onDraw(canvas);
            // Restores the paint's earlier transfer mode so later draws of the same drawable are
            // not clipped.
            paint.setXfermode(currentMode);
            canvas.restoreToCount(sc);
        } else {
            super.onDraw(canvas);
        }

    }

    GestureDetector gestureDetector;

    /**
     * Used as a listener, passes the event to the base ImageView handling and bypasses
     * handleTouch.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * While touching is true, the gesture detector sees each event first, and handleTouch runs
     * only when the detector does not consume it; either way the event is consumed. With touching
     * false the view returns false, so it does not take the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if(touching) {
            if (this.gestureDetector.onTouchEvent(event)) {
                Log.e("PPPP", "2");
                return true;
            } else {
                this.handleTouch(event);
                return true;
            }
        }else{
            Log.e("PPPP", "1");
            return false;
        }
    }

    /**
     * Runs on layout with the new bounds. A non-interactive view is refitted every time. An
     * interactive one is refitted only while fitScale is -1 after a new bitmap; otherwise it keeps
     * its zoom and pan, and only minScale follows the new size.
     */
    protected boolean setFrame(int left, int top, int right, int bottom) {
        this.offsetX = this.offsetY = 0;
        this.viewWidth = right - left;
        this.viewHeight = bottom - top;
        float scaleX;
        float scaleY;
        if (!this.interactive) {
            this.matrix.reset();
            // Cover fit: scale by width unless that leaves the height short. Example: a 100x200
            // bitmap in a 300x300 view gives scaleX 3 and a height of 600, which is at least 300,
            // so the scale is 3 and a vertical shift of -(600-300)/2 = -150 centres it.
            scaleX = (float)this.viewWidth / (float)this.bitmapWidth;
            this.fitScale = scaleX;
            if ((float)this.bitmapHeight * scaleX < (float)this.viewHeight) {
                scaleY = (float)this.viewHeight / (float)this.bitmapHeight;
                this.fitScale = scaleY;
                this.matrix.postScale(scaleY, scaleY);
                this.matrix.postTranslate(-((float)this.bitmapWidth * this.fitScale - (float)this.viewWidth) * 0.5F, 0.0F);
            } else {
                this.matrix.postScale(scaleX, scaleX);
                this.matrix.postTranslate(0.0F, -((float)this.bitmapHeight * this.fitScale - (float)this.viewHeight) * 0.5F);
            }

            this.setImageMatrix(this.matrix);
            this.minScale = this.fitScale;
            // scaleAround(1) applies the min and max clamp, and clampTranslation the bounds, both
            // against the fit just set.
            this.scaleAround(1.0F, this.viewWidth / 2, this.viewHeight / 2);
            this.clampTranslation();
        } else if (this.fitScale < 0.0F) {
            this.matrix.reset();
            scaleX = (float)this.viewWidth / (float)this.bitmapWidth;
            this.fitScale = scaleX;
            if ((float)this.bitmapHeight * scaleX < (float)this.viewHeight) {
                scaleY = (float)this.viewHeight / (float)this.bitmapHeight;
                this.fitScale = scaleY;
                this.matrix.postScale(scaleY, scaleY);
                this.matrix.postTranslate(-((float)this.bitmapWidth * this.fitScale - (float)this.viewWidth) * 0.5F, 0.0F);
            } else {
                this.matrix.postScale(scaleX, scaleX);
                this.matrix.postTranslate(0.0F, -((float)this.bitmapHeight * this.fitScale - (float)this.viewHeight) * 0.5F);
            }

            this.setImageMatrix(this.matrix);
            this.minScale = this.fitScale;
            this.scaleAround(1.0F, this.viewWidth / 2, this.viewHeight / 2);
            this.clampTranslation();
        } else {
            // Same cover-fit choice as above, kept only as the new lower zoom limit.
            this.minScale = (float)this.viewWidth / (float)this.bitmapWidth;
            if ((float)this.bitmapHeight * this.minScale < (float)this.viewHeight) {
                this.minScale = (float)this.viewHeight / (float)this.bitmapHeight;
            }
        }

        return super.setFrame(left, top, right, bottom);
    }

    /**
     * A null bitmap shows StoryEditorActivity.defaultBitmap and leaves the view non-interactive.
     * Setting fitScale to -1 makes the next setFrame refit, initMatrix starts a fresh identity
     * matrix and reads the new size, and resetZoom runs because scaled was just cleared.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.interactive = true;
        if (bitmap == null) {
            this.interactive = false;
            bitmap = StoryEditorActivity.defaultBitmap;
        }

        super.setImageBitmap(bitmap);
        this.fitScale = -1.0F;
        this.initMatrix();
        this.scaled = false;
        this.resetZoom();
        this.clampTranslation();
        this.invalidate();
    }


    public void setIsTouching(Boolean isTouching) {
        this.touching = isTouching;
    }

    /**
     * Takes effect on the next draw; null draws the image unmasked.
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        this.invalidate();
    }

    public void setScaled(boolean value) {
        this.scaled = value;
    }

    /**
     * fired turns true when the delay passes while the runnable is still queued; the runnable
     * itself never clears scheduled.
     */
    private class PendingTapRunnable implements Runnable {
        boolean fired = false;
        boolean scheduled = false;

        PendingTapRunnable() {
        }

        public void run() {
            this.fired = true;
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        GestureListener() {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Point point = new Point((int) e.getX(), (int) e.getY());

            // The view's tag must be an Integer slot index. A negative or out-of-range index is
            // ignored, an empty slot calls onEmptySlotTapped, and a filled one calls onImageTapped
            // with the tap point in view coordinates.
            int tag = (int) ZoomImageView.this.getTag();
            if (tag >= 0 && StoryEditorActivity.instance.imageBitmaps.length > tag) {
                if (StoryEditorActivity.instance.imageBitmaps[tag] == null) {
                    StoryEditorActivity.instance.onEmptySlotTapped(tag);
                } else {
                    StoryEditorActivity.instance.onImageTapped(ZoomImageView.this, tag, point);
                }
            }
            return super.onSingleTapConfirmed(e);
        }


    }

}
