/*
 * Gson fills the title from "parent_text" and the stickers from "stickers". getStickers returns
 * the stored list itself, so any change made to that list is seen here.
 */
package com.melbera.college.storymaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A server sticker group: its title and its stickers.
 */
public class StickerCategory2 {
    @SerializedName("parent_text")
    private String parentText;
    @SerializedName("stickers")
    private ArrayList<StickerItem> stickers;

    public String getParentText() {
        return parentText;
    }

    public ArrayList<StickerItem> getStickers() {
        return stickers;
    }
}
