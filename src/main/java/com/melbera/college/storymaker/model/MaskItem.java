/*
 * Holds one mask item's data. Public fields carry ids, position, counts, thumbnail, zip, ratio and
 * mask_param, and two private Gson-mapped lists carry text layers and stickers. The inner classes
 * StickerInfo and TextInfo describe entries of those lists, and each TextInfo points to a
 * TextPosition. All four classes implement Serializable, so an item and its lists travel together
 * through Java serialization.
 */
package com.melbera.college.storymaker.model;

import android.graphics.Shader;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaskItem implements Serializable {
    /**
     * category_id and mask_position are the only fields the constructor sets; every other field
     * stays 0 or null until a setter or direct assignment fills it.
     */
    public int category_id;
    public int mask_position;
    public String thumbnail;
    public int id;
    public String zip;
    /**
     * ratio and mask_param have no getters or setters, so code reaches them only through these
     * public fields.
     */
    public String ratio;
    public String mask_param;
    public int download_count;
    public int view_count;
    public int isFeature;
    @Expose
    @SerializedName("textinfo")
    private List<TextInfo> textinfo = null;
    @Expose
    @SerializedName("sticker_info")
    private ArrayList<StickerInfo> sticker_info = null;

    public MaskItem(int category_id, int mask_position) {
        this.category_id = category_id;
        this.mask_position = mask_position;
    }

    public int getDownload_count() {
        return this.download_count;
    }

    public int getId() {
        return this.id;
    }

    public int getIsFeature() {
        return this.isFeature;
    }

    public int getMaskCatPos() {
        return this.category_id;
    }

    public int getMaskPos() {
        return this.mask_position;
    }

    public ArrayList<StickerInfo> getSticker_info() {
        return this.sticker_info;
    }

    public List<TextInfo> getTextInfo() {
        return this.textinfo;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public int getView_count() {
        return this.view_count;
    }

    public String getZip() {
        return this.zip;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setDownload_count(int download_count) {
        this.download_count = download_count;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsFeature(int isFeature) {
        this.isFeature = isFeature;
    }

    public void setMask_position(int mask_position) {
        this.mask_position = mask_position;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list show through
     * getSticker_info; setTextInfo does the same.
     */
    public void setSticker_info(ArrayList<StickerInfo> sticker_info) {
        this.sticker_info = sticker_info;
    }

    public void setTextInfo(List<TextInfo> textinfo) {
        this.textinfo = textinfo;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        // Joins the two keys with a hyphen: category_id 3 and mask_position 7 give "3-7".
        return this.category_id + "-" + this.mask_position;
    }

    /**
     * Inner, not static: every StickerInfo holds a reference to an enclosing MaskItem, Java code
     * must create it through a MaskItem instance, and Java serialization writes that MaskItem
     * along with it.
     */
    public class StickerInfo implements Serializable {
        @SerializedName("sticker_id")
        public int sticker_id;
        @SerializedName("st_image")
        public String st_image;
        @SerializedName("st_height")
        public float st_height;
        @SerializedName("st_width")
        public float st_width;
        @SerializedName("st_x_pos")
        public float st_x_pos;
        @SerializedName("st_y_pos")
        public float st_y_pos;
        @SerializedName("st_order")
        public int st_order;
        /**
         * Text fields from here down start as empty strings rather than null when an instance is
         * built by its constructor.
         */
        @SerializedName("st_field1")
        public String st_field1 = "";
        @SerializedName("st_field2")
        public String st_field2 = "";
        @SerializedName("st_field3")
        public String st_field3 = "";
        @SerializedName("st_field4")
        public String st_field4 = "";
        @SerializedName("st_hue")
        public String st_hue = "";
        @SerializedName("st_res_id")
        public String st_res_id = "";
        @SerializedName("st_res_uri")
        public String st_res_uri = "";
        @SerializedName("st_rotation")
        public float st_rotation = 0.0f;
        /**
         * Scale and rotation progress values are stored as strings, unlike the float st_rotation,
         * so code using them must parse them.
         */
        @SerializedName("st_scale_prog")
        public String st_scale_prog = "";
        @SerializedName("st_x_rotateprog")
        public String st_x_rotateprog = "";
        @SerializedName("st_y_rotateprog")
        public String st_y_rotateprog = "";
        @SerializedName("st_y_rotation")
        public String st_y_rotation = "";
        @SerializedName("st_z_rotateprog")
        public String st_z_rotateprog = "";
    }

    /**
     * Also an inner class; its explicit no-argument constructor still takes the enclosing MaskItem
     * implicitly.
     */
    public class TextInfo implements Serializable {
        @SerializedName("line_spacing")
        public float line_spacing;
        @SerializedName("letter_spacing")
        public float letter_spacing;
        @SerializedName("id")
        public int id;
        @SerializedName("text")
        public String text;
        @SerializedName("color")
        public String color;
        @SerializedName("font_name")
        public String font_name;
        /**
         * Read from a nested JSON object with its own keys and mapped onto TextPosition.
         */
        @SerializedName("position")
        public TextPosition position;
        @SerializedName("opacity")
        public int opacity;
        @SerializedName("size")
        public float size;
        @SerializedName("layout_x")
        public float layout_x;

        @SerializedName("layout_y")
        public float layout_y;
        @SerializedName("layout_id")
        public int layout_id;
        @SerializedName("padding_left")
        public int padding_left;
        @SerializedName("padding_right")
        public int padding_right;
        @SerializedName("margin_top")
        public int margin_top;
        @SerializedName("margin_bottom")
        public int margin_bottom;
        @SerializedName("scale")
        public float scale;
        @SerializedName("rotate")
        public float rotate;
        @SerializedName("align")
        public String align;
        @SerializedName("font_category")
        public String font_category;
        /**
         * This key keeps the camel-case spelling underLine, unlike the snake_case keys around it.
         */
        @SerializedName("underLine")
        public boolean underLine;
        @SerializedName("strikethrough")
        public boolean strikethrough;
        @SerializedName("layout_padding")
        public boolean layout_padding;

        @SerializedName("gradient")
        public String gradient;
        @SerializedName("gradient_type")
        public String gradient_type;
        @SerializedName("linear_direction")
        public String linear_direction;

        @SerializedName("pattern_path")
        public String pattern_path;
        @SerializedName("tile_mode")
        public String tile_mode;
        /**
         * tile_mode is free text, while pattern_mode is a Shader.TileMode enum that Gson writes
         * and reads by constant name, such as REPEAT.
         */
        @SerializedName("pattern_mode")
        public Shader.TileMode pattern_mode;
        @SerializedName("pattern_repeats")
        public int pattern_repeats;

        public TextInfo() {
        }
    }

    /**
     * Holds a center and four side values as strings; the empty constructor assigns nothing, so
     * each stays null until it is set or filled from JSON.
     */
    public class TextPosition implements Serializable {
        @SerializedName("center")
        public String center;
        @SerializedName("left")
        public String left;
        @SerializedName("right")
        public String right;
        @SerializedName("top")
        public String top;
        @SerializedName("bottom")
        public String bottom;

        public TextPosition() {
        }
    }
}
