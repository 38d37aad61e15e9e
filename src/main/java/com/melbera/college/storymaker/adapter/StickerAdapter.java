/*
 * Supplies the thumbnails of one sticker set to an AdapterView, reading PNG files from the app's
 * assets. The set index chooses both the item count, taken from StoryEditorActivity.stickerCounts,
 * and the asset folder. Each getView reuses a holder stored in the tag and decodes the matching
 * file into its ImageView on the calling thread.
 */
package com.melbera.college.storymaker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;

import java.io.IOException;
import java.io.InputStream;

public class StickerAdapter extends BaseAdapter {

    /**
     * Used as an index into stickerCounts and in the asset path, so it must be a valid index of
     * that array.
     */
    int stickerSet = 0;
    private Context context;

    public StickerAdapter(Context context, int stickerSet) {
        this.stickerSet = stickerSet;
        this.context = context;
    }

    @Override
    public int getCount() {
        return StoryEditorActivity.stickerCounts[stickerSet];
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as the item, since a sticker is identified by its set and
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sticker, null);

            holder = new StickerViewHolder();
            holder.imageView = convertView.findViewById(R.id.item_image_view);

            convertView.setTag(holder);

        } else {
            holder = (StickerViewHolder) convertView.getTag();
        }

        // Files are numbered from 1, so set 2 at position 0 opens images/sticker/s2/s2_1.png;
        // try-with-resources closes the stream. If the file cannot be opened the IOException is
        // dropped and the image view keeps whatever bitmap it last had.
        try (InputStream in = context.getAssets().open("images/sticker/s" + stickerSet + "/s" + stickerSet + "_" + (position + 1) + ".png")) {
            // The full file is decoded again on every call, with no scaling.
            Bitmap b = BitmapFactory.decodeStream(in);
            holder.imageView.setImageBitmap(b);
        } catch (IOException e) {
        }

        return convertView;
    }

    static class StickerViewHolder {
        ImageView imageView;
    }
}
