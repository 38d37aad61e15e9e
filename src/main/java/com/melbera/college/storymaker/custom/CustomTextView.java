/*
 * Text view that sets its typeface from a font file in the app's assets, named by the fontName XML
 * attribute, and falls back to a fixed regular font when that attribute is missing.
 */
package com.melbera.college.storymaker.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melbera.college.storymaker.R;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
        // Built in code with no attributes, the view keeps the default typeface, because applyFont
        // does nothing for a null set.
        applyFont(null);
    }

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyFont(attributeSet);
    }

    public CustomTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applyFont(attributeSet);
    }

    private void applyFont(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.CustomTextView);
            String string = obtainStyledAttributes.getString(R.styleable.CustomTextView_fontName);
            if (string != null) {
                // The attribute value is a file name under assets/fonts; for example "Foo.ttf"
                // loads "fonts/Foo.ttf".
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + string));
            } else {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf"));
            }
            // The TypedArray must be recycled after use, so this runs after both branches.
            obtainStyledAttributes.recycle();
        }
    }
}
