/*
 * Holds one image's state: its bitmap and sources (uri, path), display settings (scale, rotation,
 * alpha, brightness), the position fields page and index, a type and count, a size, and text
 * fields (name, label, tag, subtitle). Getters and setters read and write the fields directly,
 * with no checks and no derived values. The item keeps the bitmap and uri references it is given.
 */
package com.melbera.college.storymaker.image;

import android.graphics.Bitmap;
import android.net.Uri;

public class ImageItem {
    private int count;
    private String name;
    private int width;
    private int height;
    /**
     * The text fields start empty rather than null, but only the no-argument constructor keeps
     * these defaults.
     */
    private String label = "";
    private String tag = "";
    /**
     * Scale, rotation, alpha and brightness are stored exactly as set, and no setter checks a
     * range.
     */
    private float scale;
    private float rotation;
    private float alpha;
    /**
     * The item holds the bitmap by reference, and setBitmap just swaps that reference.
     */
    private Bitmap bitmap;
    private Uri uri;
    private float brightness;
    private String path;
    private int index;
    private int page;
    private int type;
    private String subtitle = "";
    /**
     * Leaves the numbers at zero, the bitmap, uri, path and name null, and the label, tag and
     * subtitle empty.
     */
    public ImageItem() {

    }


    /**
     * Stores scale, rotation, page, index, alpha, brightness, path, subtitle, uri, bitmap, type,
     * count, name, height, tag, width and label. Many int and String arguments sit side by side
     * with the same type, so a swapped position compiles unnoticed. Label, tag and subtitle take
     * the passed values as given, so a null argument replaces their empty defaults.
     */
    public ImageItem(int id, float scale, float rotation, int page, int index, float alpha, float brightness, String path, String subtitle, int type, int count, int height, int id2, int id3, int id4, int id5, String tag, String name, int width, int id6, String label, String str, String str2, Uri uri, Bitmap bitmap) {
        this.scale = scale;
        this.rotation = rotation;
        this.page = page;
        this.index = index;
        this.alpha = alpha;
        this.brightness = brightness;
        this.path = path;
        this.subtitle = subtitle;
        this.uri = uri;
        this.bitmap = bitmap;
        this.type = type;
        this.count = count;
        this.name = name;
        this.height = height;
        this.tag = tag;
        this.width = width;
        this.label = label;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void ignoreWidth(int width) {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void ignoreTag(String tag) {
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return this.label;
    }

    public void ignoreLabel(String label) {
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return this.index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getType() {
        return this.type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getScale() {
        return this.scale;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void ignoreType(int type) {

    }

    public float getRotation() {
        return this.rotation;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getPath() {
        return this.path;
    }

    public void ignoreHeight(int height) {
    }

    public Uri getUri() {
        return this.uri;
    }

    public void ignoreCount(int count) {
    }

    public float getAlpha() {
        return this.alpha;
    }

    public void ignoreNumber(int number) {
    }

    public int getCount() {
        return this.count;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getTag() {
        return this.tag;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getPage() {
        return this.page;
    }

    public float getBrightness() {
        return this.brightness;
    }
}
