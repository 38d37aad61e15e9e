/*
 * Gson model for one sticker category. It has five private fields, each marked @Expose with an
 * explicit JSON key, and they are read and written only through the getters and setters.
 */
package com.melbera.college.storymaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StickerCategory {
    @Expose
    @SerializedName("id")
    private int id;
    /**
     * category_name and category are separate JSON keys, stored and set independently of each
     * other.
     */
    @Expose
    @SerializedName("category_name")
    private String category_name;
    @Expose
    @SerializedName("thumbnail")
    private String thumbnail;
    @Expose
    @SerializedName("category")
    private String category;
    /**
     * Kept as a String, so any yes/no test on it compares text rather than reading a boolean.
     */
    @Expose
    @SerializedName("is_trending")
    private String is_trending;

    public String getCategory() {
        return category;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getId() {
        return id;
    }

    public String getIs_trending() {
        return is_trending;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_trending(String is_trending) {
        this.is_trending = is_trending;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
