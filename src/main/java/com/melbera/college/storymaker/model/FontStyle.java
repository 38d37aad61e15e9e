package com.melbera.college.storymaker.model;

import android.graphics.Color;
import android.graphics.Shader;
import android.text.TextUtils;

/**
 * Look of one template text: size (a fraction of the canvas width), colour, optional gradient or
 * pattern, and the font's category and file name.
 */
public class FontStyle {
    private float size;
    private int color;
    private String[] gradient;
    private String gradientType;
    private String linearDirection;
    private String patternPath;
    private int patternRepeats;
    private Shader.TileMode patternMode;
    private String category;
    private String typeface;

    /**
     * Reads a template's text info: the gradient is split on " ", the gradient type defaults to
     * "Linear", the direction to "Horizontal" and the colour to black.
     */
    public FontStyle(MaskItem.TextInfo info) {
        size = info.size;
        // An unreadable colour string makes parseColor throw, so construction fails.
        color = TextUtils.isEmpty(info.color) ? Color.BLACK : Color.parseColor(info.color);
        // "#ff0000 #0000ff" gives two colours.
        gradient = TextUtils.isEmpty(info.gradient) ? null : info.gradient.trim().split(" ");
        gradientType = TextUtils.isEmpty(info.gradient_type) ? "Linear" : info.gradient_type;
        linearDirection = TextUtils.isEmpty(info.linear_direction) ? "Horizontal" : info.linear_direction;
        // An empty path is stored as null, so callers only test for null.
        patternPath = TextUtils.isEmpty(info.pattern_path) ? null : info.pattern_path;
        patternRepeats = info.pattern_repeats;
        patternMode = info.pattern_mode;
        // Both may be null. FontLoader returns Typeface.DEFAULT for a null name.
        category = info.font_category;
        typeface = info.font_name;
    }

    public float getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns the stored array itself, so changes to it show here.
     */
    public String[] getGradient() {
        return gradient;
    }

    public void setGradient(String[] gradient) {
        this.gradient = gradient;
    }

    public String getGradientType() {
        return gradientType;
    }

    public String getLinearDirection() {
        return linearDirection;
    }

    public String getPatternPath() {
        return patternPath;
    }

    public int getPatternRepeats() {
        return patternRepeats;
    }

    public Shader.TileMode getPatternMode() {
        return patternMode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTypeface() {
        return typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }
}
