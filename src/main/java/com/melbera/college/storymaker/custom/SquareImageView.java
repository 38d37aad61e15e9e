/*
 * Image view that always measures square, using its width spec for both sides.
 */
package com.melbera.college.storymaker.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SquareImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Passing the width spec as the height spec makes the height measure equal to the width.
     */
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i);
    }
}
