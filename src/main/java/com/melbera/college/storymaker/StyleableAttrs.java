package com.melbera.college.storymaker;

/**
 * Styleable attribute arrays read by the custom views.
 */
public final class StyleableAttrs {
    /** CustomTextView: index 0 is fontName, a font file name under assets/fonts/. */
    public static final int[] CustomTextView = {R.attr.fontName};

    private StyleableAttrs() {
    }
}
