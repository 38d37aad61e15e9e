/*
 * Pairs an int sticker value with a stickerImage string, exposed both as public fields and through
 * matching getters and setters.
 */
package com.melbera.college.storymaker.model;

public class StickerItem {
    public int sticker;
    public String stickerImage;

    public int getSticker() {
        return this.sticker;
    }

    public String getStickerImage() {
        return this.stickerImage;
    }

    public void setSticker(int sticker) {
        this.sticker = sticker;
    }

    public void setStickerImage(String stickerImage) {
        this.stickerImage = stickerImage;
    }
}
