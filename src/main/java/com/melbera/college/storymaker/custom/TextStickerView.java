/*
 * Draws a block of styled text on a canvas that the user can drag, resize and rotate, with a
 * dashed border and four corner handles while editing. Every draw and every height or centre query
 * first runs updateLayout, which rebuilds the paint, the StaticLayout, the shaders and textBox
 * from the font, spacing, padding, position and scale. onTouchEvent picks a mode on ACTION_DOWN,
 * and each ACTION_MOVE changes layoutX/layoutY, or changes scale or rotateAngle through
 * applyTransform. The listener then receives onTransformed, onEdit or onDelete. setFont must be
 * called before non-empty text is drawn, and scale starts at zero, so setScale must be called for
 * anything to be visible.
 */
package com.melbera.college.storymaker.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.loader.BitmapUtils;
import com.melbera.college.storymaker.loader.FontLoader;
import com.melbera.college.storymaker.loader.RectFUtils;
import com.melbera.college.storymaker.model.FontStyle;

public class TextStickerView extends View {
   /**
    * Reused for every layout, and fully reconfigured at the start of each updateLayout.
    */
   private TextPaint textPaint = new TextPaint();
   private FontStyle font;
   private StaticLayout staticLayout;
   private FontLoader typefaceProvider;

   private String text;
   private Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
   private int textWidth;
   private int canvasWidth;

   /**
    * layoutX and layoutY are the text anchor in view coordinates. paddingLeft and paddingRight are
    * percentages of half a width, and shiftLeft and shiftRight are the pixel amounts updateLayout
    * derives from them.
    */
   private int layoutX, layoutY, paddingLeft = 0, paddingRight = 0, paddingTotal, shiftLeft, shiftRight;
   /**
    * lineSpacing and letterSpacing are kept ten times larger and divided by 10 before use, so the
    * default lineSpacing of 10 gives a line multiplier of 1.0.
    */
   private float scale, lastX = 0, lastY = 0, deltaX, deltaY, rotateAngle, lineSpacing = 10, letterSpacing = 0;
   private int opacity = 255;
   private boolean underline = false, strikethrough = false, editText = true, inEdit = true, showHelpBox = true;

   private OperationListener operationListener;

   private Bitmap rotateIcon, resizeIcon, deleteIcon, editIcon;

   public int boxMargin, iconSize;
   private long lastTouchTime;
   /**
    * Values used: 2 idle, 3 dragging the body, 4 rotating, 5 delete pressed, 6 edit pressed, 7
    * resizing.
    */
   private int touchMode = 2;
   private RectF deleteBox = new RectF();
   private Rect deleteIconBounds = new Rect();
   private RectF editBox = new RectF();
   private Rect editIconBounds = new Rect();
   /**
    * Unrotated frame of the text after scaling, in view coordinates. It is the pivot for drawing
    * and the area hit-tested for drags.
    */
   private RectF textBox = new RectF();
   private Paint borderPaint = new Paint(), maskPaint = new Paint();
   private RectF rotateBox = new RectF();
   private Rect rotateIconBounds = new Rect();
   private RectF resizeBox = new RectF();
   private Rect resizeIconBounds = new Rect();
   private Rect textBounds = new Rect();

   private boolean measurePending = true;

   public TextStickerView(Context context, int canvasWidth, int canvasSize, FontLoader fontLoader) {
      super(context);
      this.typefaceProvider = fontLoader;
      this.canvasWidth = canvasWidth;
      initResources(context);
   }

   private void initResources(Context ctx) {
      maskPaint.setColor(Color.parseColor("#66ff0000"));

      deleteIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_delete);
      editIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_edit);
      rotateIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_rotate);
      resizeIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_resize);
      deleteIconBounds.set(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
      editIconBounds.set(0, 0, editIcon.getWidth(), editIcon.getHeight());
      rotateIconBounds.set(0, 0, rotateIcon.getWidth(), rotateIcon.getHeight());
      resizeIconBounds.set(0, 0, resizeIcon.getWidth(), resizeIcon.getHeight());

      // Handles are sized from the delete icon. For example, a 96 px icon gives iconSize 16,
      // boxMargin 20 and 32×32 handle boxes.
      iconSize = deleteIcon.getWidth() / 6;
      boxMargin = iconSize + 4;// padding on the textarea border line

      deleteBox = new RectF(0, 0, iconSize << 1, iconSize << 1);
      editBox = new RectF(0, 0, iconSize << 1, iconSize << 1);
      rotateBox = new RectF(0, 0, iconSize << 1, iconSize << 1);
      resizeBox = new RectF(0, 0, iconSize << 1, iconSize << 1);
   }

   /**
    * Recomputed on every draw, so the handle boxes that onTouchEvent hit-tests always come from
    * the most recent frame.
    */
   private void drawControls(Canvas canvas) {
      // Each handle is centred on a corner of textBox and then moved around the text centre by
      // rotateAngle, so it follows the rotated border. The icons themselves are drawn upright.
      int half = (int) (deleteBox.width()) >> 1;

      //delete
      deleteBox.offsetTo(textBox.left - half, textBox.top - half);

      //edit
      editBox.offsetTo(textBox.left - half, textBox.bottom - half);

      //rotate
      rotateBox.offsetTo(textBox.right - half, textBox.top - half);

      //scale
      resizeBox.offsetTo(textBox.right - half, textBox.bottom - half);

      // rotate icons
      RectFUtils.rotateRect(deleteBox, textBox.centerX(), textBox.centerY(), rotateAngle);
      RectFUtils.rotateRect(editBox, textBox.centerX(), textBox.centerY(), rotateAngle);
      RectFUtils.rotateRect(rotateBox, textBox.centerX(), textBox.centerY(), rotateAngle);
      RectFUtils.rotateRect(resizeBox, textBox.centerX(), textBox.centerY(), rotateAngle);

      // The border is drawn on a rotated canvas, but the icons are drawn after restore, so only
      // their positions rotate.
      if (showHelpBox && inEdit) {
         canvas.save();
         canvas.rotate(rotateAngle, textBox.centerX(), textBox.centerY());
         canvas.drawRoundRect(textBox, 10, 10, borderPaint);
         canvas.restore();

         canvas.drawBitmap(deleteIcon, deleteIconBounds, deleteBox, null);
         canvas.drawBitmap(editIcon, editIconBounds, editBox, null);
         canvas.drawBitmap(rotateIcon, rotateIconBounds, rotateBox, null);
         canvas.drawBitmap(resizeIcon, resizeIconBounds, resizeBox, null);
      }
   }

   /**
    * Must run after staticLayout is built, because every gradient is sized from the layout.
    * Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
    */
   private Shader createGradientShader() {
      String[] colors = font.getGradient();
      Shader.TileMode tileMode = Shader.TileMode.MIRROR;
      Shader gradient;
      int[] intColors = new int[colors.length];
      for (int i = 0; i < colors.length; i++) {
         intColors[i] = Color.parseColor(colors[i]);
      }
      // Passing null positions spreads the colours evenly. An unknown type or linear direction
      // returns null, which leaves the text without a shader.
      if (font.getGradientType().equals("Linear")) {
         if (font.getLinearDirection().equals("Horizontal"))
            gradient = new LinearGradient(0, 0, staticLayout.getWidth(), 0, intColors, null, tileMode);
         else if (font.getLinearDirection().equals("Vertical"))
            gradient = new LinearGradient(0, 0, 0, staticLayout.getHeight(), intColors, null, tileMode);
         else
            gradient = null;
      } else if (font.getGradientType().equals("Radial")) {
         // The radius is the full layout width, measured from the layout centre, and colours
         // mirror beyond it.
         gradient = new RadialGradient(staticLayout.getWidth() / 2, staticLayout.getHeight() / 2, staticLayout.getWidth(), intColors, null, tileMode);
      } else if (font.getGradientType().equals("Sweep")) {
         gradient = new SweepGradient(staticLayout.getWidth() / 2, staticLayout.getHeight() / 2, intColors, null);
      } else {
         gradient = null;
      }
      return gradient;
   }

   private Shader createPatternShader() {
      // Requests a bitmap sized to the canvas width divided by the repeat count. For example, 1080
      // with 4 repeats asks for 270. The font's mode tiles X and Y always mirrors.
      Bitmap pattern = BitmapUtils.decodeScaledBitmap(font.getPatternPath(), canvasWidth / font.getPatternRepeats());
      BitmapShader bitmapShader = new BitmapShader(pattern, font.getPatternMode(), Shader.TileMode.MIRROR);
      return bitmapShader;
   }

   private void updateLayout() {
      // configure text paint
      textPaint.setShader(null);
      textPaint.setStyle(Paint.Style.FILL);
      // The font size is a fraction of the canvas width. For example, 0.05 × 1080 gives 54 px.
      textPaint.setTextSize(font.getSize() * canvasWidth);
      textPaint.setColor(font.getColor());
      textPaint.setTypeface(typefaceProvider.getTypeface(font.getCategory(), font.getTypeface(), StoryEditorActivity.fontSource));

      // Paint.setLetterSpacing exists only from API 21. A stored value of 5 becomes 0.5 em.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         textPaint.setLetterSpacing(getLetterSpacing() / 10);
      }
      textPaint.setUnderlineText(underline);
      textPaint.setAlpha(opacity);
      textPaint.setStrikeThruText(strikethrough);

      borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorRed));
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setAntiAlias(true);
      borderPaint.setStrokeWidth(1);
      borderPaint.setPathEffect(new DashPathEffect(new float[]{5, 20}, 0));
      // configure layout

      textPaint.getTextBounds(text, 0, text.length(), textBounds);
      // Bounds are measured on the whole text as one line, then centred horizontally on layoutX
      // and offset vertically by layoutY.
      textBounds.offset(layoutX - (textBounds.width() >> 1), layoutY);
      textWidth = textBounds.width();

      int textLeft, textRight;
      // Text wider than the canvas less four margins is pulled inward by half the overflow. For
      // example, with canvas 1080, margin 20 and text 1200, the box is 1200 − 40 − 120 = 1040
      // wide, and paddingLeft 10 gives shiftLeft 500 × 10 / 100 = 50.
      if (textWidth + boxMargin * 4 > canvasWidth) {
         // text too wide: base the padding shift on the remaining canvas width
         int remainSpaceHalf = (canvasWidth - boxMargin * 4) / 2;
         shiftLeft = remainSpaceHalf * paddingLeft / 100;
         shiftRight = remainSpaceHalf * paddingRight / 100;

         textLeft = textBounds.left + boxMargin + (textWidth - canvasWidth) / 2;
         textRight = textBounds.right - boxMargin - (textWidth - canvasWidth) / 2;
      } else {
         // Otherwise padding is a share of half the text width. For example, text 400 px wide with
         // paddingLeft 10 gives 200 × 10 / 100 = 20, and the box reaches one margin past each side
         // of the text.
         shiftLeft = textWidth / 2 * paddingLeft / 100;
         shiftRight = textWidth / 2 * paddingRight / 100;

         textLeft = textBounds.left - boxMargin;
         textRight = textBounds.right + boxMargin;
      }
      paddingTotal = shiftLeft + shiftRight;
      // When padding plus both margins would fill the box, about one average character width minus
      // a margin is given back to the layout width.
      if (boxMargin * 2 + paddingTotal >= textRight - textLeft) {
         paddingTotal -= textWidth / text.length() - boxMargin;
      }
      // Wrapping happens here, at the box width minus padding and one margin, using lineSpacing /
      // 10 as the multiplier and no extra spacing.
      staticLayout = new StaticLayout(text, textPaint, textRight - textLeft - paddingTotal - boxMargin, align, lineSpacing / 10, 1, true);
      // The pattern is set after the gradient, so a font that has both shows the pattern. Both
      // shaders need staticLayout to exist first.
      if (font.getGradient() != null) {
         textPaint.setShader(createGradientShader());
      }
      if (font.getPatternPath() != null) {
         textPaint.setShader(createPatternShader());
      }
      Log.d("tst", "textLeft: " + textLeft);
      // The box height is the layout height plus two margins, centred on layoutY. Its horizontal
      // edges come from textLeft and textRight.
      textBox.set(textLeft, layoutY - (staticLayout.getHeight() / 2) - boxMargin,
            textRight, layoutY + (staticLayout.getHeight() / 2) + boxMargin);

      RectFUtils.scaleRect(textBox, scale);
   }

   /**
    * Compares the vector from the box center to the dragged handle (the resize handle when
    * scaling, the rotate handle when rotating) before and after the drag by (dX, dY). Scaling uses
    * the ratio of the lengths, and rotating uses the signed angle between the vectors.
    */
   public void applyTransform(float dX, float dY, boolean scaling) {
      float centerX = textBox.centerX();
      float centerY = textBox.centerY();
      float scaleBoxCenterX = (scaling ? resizeBox : rotateBox).centerX();
      float scaleBoxCenterY = (scaling ? resizeBox : rotateBox).centerY();

      float x1 = scaleBoxCenterX - centerX;
      float y1 = scaleBoxCenterY - centerY;
      float x2 = scaleBoxCenterX + dX - centerX;
      float y2 = scaleBoxCenterY + dY - centerY;

      // length
      float l1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
      float l2 = (float) Math.sqrt(x2 * x2 + y2 * y2);

      if (scaling) {
         // Scaling
         float scaleFactor = l2 / l1;
         // The factor is applied first and undone if the predicted width leaves the range. For
         // example, with canvas 1000 the limits are 100 and 1100, so a 500 px box with factor 2.4
         // (1200) is reverted.
         scale *= scaleFactor;

         int minSize = canvasWidth * 10 / 100;
         int maxSize = canvasWidth;

         // textBox already holds the old scale, so only this step's factor is applied to it.
         float predictTextWidth = textBox.width() * scaleFactor;
         if ((predictTextWidth < minSize) || (predictTextWidth > maxSize + minSize)) {
            scale /= scaleFactor;
         }
      } else {
         // rotation
         //noinspection SuspiciousNameCombination
         double cos = (x1 * x2 + y1 * y2) / (l1 * l2);
         // Float rounding can push cos slightly outside [-1, 1], where acos returns NaN, so that
         // step is skipped.
         if (cos > 1 || cos < -1) return;
         float angle = (float) Math.toDegrees(Math.acos(cos));

         // rotation direction
         float calcDir = x1 * y2 - x2 * y1;
         float direction = calcDir > 0 ? 1 : -1;
         angle = angle * direction;

         // update rotation
         rotateAngle += angle;
      }
   }

   public boolean isShowHelpBox() {
      return showHelpBox;
   }

   public boolean isStrikethrough() {
      return strikethrough;
   }

   public boolean isUnderline() {
      return underline;
   }

   public Layout.Alignment getAlign() {
      return align;
   }

   public FontStyle getFont() {
      return font;
   }

   public int getLayoutX() {
      return layoutX;
   }

   public int getLayoutY() {
      return layoutY;
   }

   public float getLetterSpacing() {
      return letterSpacing;
   }

   public float getLineSpacing() {
      return lineSpacing;
   }

   public int getOpacity() {
      return opacity;
   }

   /**
    * Returns the padding percentage set through setPaddingLeft, not View's pixel padding.
    * getPaddingRight works the same way.
    */
   @Override
   public int getPaddingLeft() {
      return paddingLeft;
   }

   @Override
   public int getPaddingRight() {
      return paddingRight;
   }

   public float getRotateAngle() {
      return rotateAngle;
   }

   public float getScale() {
      return scale;
   }

   public String getText() {
      return text;
   }

   public float getTextCenterY() {
      // Rebuilds the layout first, so the result reflects the latest properties. getTextHeight
      // does the same, and its height includes both margins but not scale.
      updateLayout();
      return textBox.centerY();
   }

   public int getTextHeight() {
      updateLayout();
      return staticLayout.getHeight() + boxMargin * 2;
   }

   @Override
   public void onDraw(Canvas canvas) {
      // With empty or null text, neither the text nor the handles are drawn.
      if (!TextUtils.isEmpty(getText())) {
         updateLayout();

         canvas.save();
         canvas.scale(scale, scale, textBox.centerX(), textBox.centerY());
         canvas.rotate(rotateAngle, textBox.centerX(), textBox.centerY());
         // Centres the layout in textBox and moves it right by half the shift difference. For
         // example, shiftLeft 40 and shiftRight 10 move it 15 px right.
         canvas.translate(textBox.centerX() - staticLayout.getWidth() / 2 + shiftLeft / 2 - shiftRight / 2, textBox.centerY() - staticLayout.getHeight() / 2);
         staticLayout.draw(canvas);
         canvas.restore();

         super.onDraw(canvas);
         drawControls(canvas);
      }
   }

   @Override
   public void onMeasure(int widthspec, int heightSpec) {
      super.onMeasure(widthspec, heightSpec);
      if (measurePending && !editText) {
         measurePending = false;
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean handled = super.onTouchEvent(event);
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            // Hit tests run in order: body, resize, rotate, edit, delete; the handles only while
            // they are shown. A handle that overlaps the text box loses to a drag. The tests use
            // unrotated hit rects in view coordinates.
            if (textBox.contains(event.getX(), event.getY())) {
               showHelpBox = true;
               // Only a body press records lastTouchTime, which ACTION_UP uses to tell a quick tap
               // from a drag.
               touchMode = 3;

               lastX = event.getX();
               lastY = event.getY();

               lastTouchTime = System.currentTimeMillis();
               if (operationListener != null) {
                  operationListener.onTransformed(this);
               }
               return true;
            } else if (showHelpBox && inEdit && resizeBox.contains(event.getX(), event.getY())) {
               showHelpBox = true;
               touchMode = 7;

               // Rotate and resize start from the handle centre rather than the finger, so the
               // first move's delta is added to the same centre that applyTransform reads.
               lastX = resizeBox.centerX();
               lastY = resizeBox.centerY();

               if (operationListener != null) {
                  operationListener.onTransformed(this);
               }
               return true;
            } else if (showHelpBox && inEdit && rotateBox.contains(event.getX(), event.getY())) {
               showHelpBox = true;
               touchMode = 4;

               lastX = rotateBox.centerX();
               lastY = rotateBox.centerY();

               if (operationListener != null) {
                  operationListener.onTransformed(this);
               }
               return true;
            } else if (showHelpBox && inEdit && editBox.contains(event.getX(), event.getY())) {
               showHelpBox = true;
               touchMode = 6;

               if (operationListener != null) {
                  operationListener.onEdit(this);
               }

               invalidate();

               // Handled Event
               return true;
            } else if (showHelpBox && inEdit && deleteBox.contains(event.getX(), event.getY())) {
               showHelpBox = true;
               touchMode = 5;

               if (operationListener != null) {
                  operationListener.onDelete(this);
               }
               return true;
            }
            return handled;
         case MotionEvent.ACTION_MOVE:
            // Each branch measures the step from the last point and then stores the current point,
            // so deltas are incremental. In modes 2, 5 and 6 moves are consumed but ignored.
            if (touchMode == 4) {
               touchMode = 4;
               deltaX = event.getX() - lastX;
               deltaY = event.getY() - lastY;
               applyTransform(deltaX, deltaY, false);

               invalidate();

               lastX = event.getX();
               lastY = event.getY();
               if (operationListener != null) {
                  operationListener.onTransformed(this);
               }
            } else if (touchMode == 7) {
               touchMode = 7;
               deltaX = event.getX() - lastX;
               deltaY = event.getY() - lastY;
               applyTransform(deltaX, deltaY, true);

               invalidate();

               lastX = event.getX();
               lastY = event.getY();
               if (operationListener != null) {
                  operationListener.onTransformed(this);
               }
            } else if (touchMode == 3) {
               touchMode = 3;
               deltaX = event.getX() - lastX;
               deltaY = event.getY() - lastY;
               layoutX += deltaX;
               layoutY += deltaY;

               invalidate();

               lastX = event.getX();
               lastY = event.getY();
               if (operationListener != null) {
                  operationListener.onTransformed(this);
               }
            }
            return true;
         case MotionEvent.ACTION_UP:

         // ACTION_UP falls through to this case.
         case MotionEvent.ACTION_CANCEL:
            // A release more than 10 ms after the last body press ends the gesture and notifies
            // the listener. A faster release hides the handles unless the last recorded move step
            // exceeded 20 px on both axes, since down does not reset deltaX or deltaY.
            if (System.currentTimeMillis() - lastTouchTime > 10) {
               touchMode = 2;

               Log.d("tv", "x = " + layoutX + " y = " + layoutY + " scale = " + scale + " rotation = " + rotateAngle);
               if (operationListener != null) {
                  operationListener.onTransformed(this);
               }
            } else {
               if (deltaX > 20) {
                  if (deltaY > 20) {
                     touchMode = 2;

                     Log.d("tv", "x = " + layoutX + " y = " + layoutY + " scale = " + scale + " rotation = " + rotateAngle);
                     if (operationListener != null) {
                        operationListener.onTransformed(this);
                     }
                  }
                  return false;
               }
               showHelpBox = false;
               invalidate();
            }
            return false;
      }
      return handled;
   }

   /**
    * Each setter from here on only stores the value and invalidates, and the next onDraw rebuilds
    * the layout from it.
    */
   public void setAlign(Layout.Alignment alignment) {
      align = alignment;
      invalidate();
   }

   public void setEditText(boolean status) {
      editText = status;
      invalidate();
   }

   public void setFont(FontStyle f) {
      font = f;
      invalidate();
   }

   public void setInEdit(boolean isInEdit) {
      inEdit = isInEdit;
      invalidate();
   }

   public void setLayoutX(int position) {
      layoutX = position;
      invalidate();
   }

   public void setLayoutY(int position) {
      layoutY = position;
      invalidate();
   }

   public void setLetterSpacing(float value) {
      letterSpacing = value;
      invalidate();
   }

   public void setLineSpacing(float value) {
      lineSpacing = value;
      invalidate();
   }

   public void setOpacity(int value) {
      opacity = value;
      invalidate();
   }

   /**
    * Does not invalidate, because the listener does not affect drawing.
    */
   public void setOperationListener(OperationListener listener) {
      operationListener = listener;
   }

   public void setPaddingLeft(int value) {
      paddingLeft = value;
      invalidate();
   }

   public void setPaddingRight(int value) {
      paddingRight = value;
      invalidate();
   }

   public void setRotateAngle(float value) {
      rotateAngle = value;
      invalidate();
   }

   public void setScale(float value) {
      scale = value;
      invalidate();
   }

   public void setShowHelpBox(boolean b) {
      showHelpBox = b;
      invalidate();
   }

   public void setStrikethrough(boolean flag) {
      strikethrough = flag;
      invalidate();
   }

   /**
    * Both null and empty text make onDraw skip all drawing.
    */
   public void setText(String str) {
      text = str;
      invalidate();
   }

   public void setUnderLine(boolean flag) {
      underline = flag;
      invalidate();
   }

   /**
    * onTransformed fires on each press, move and release of a drag, resize or rotate. onEdit and
    * onDelete fire once, when their handle is pressed.
    */
   public interface OperationListener {
      public void onTransformed(TextStickerView view);

      public void onDelete(TextStickerView view);

      public void onEdit(TextStickerView view);
   }
}
