/*
 * Supplies album rows to an AdapterView, each showing a cover image, a title and an image count in
 * parentheses. getView reuses views through a holder stored in the tag and loads the cover from a
 * file path with the Universal Image Loader and StoryEditorActivity.displayOptions. setItems swaps
 * the whole list without notifying, so the caller has to request the redraw itself.
 */
package com.melbera.college.storymaker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.model.Album;

import java.util.List;

public class GalleryAlbumAdapter extends BaseAdapter {
    private Context context;
    private List<Album> items;

    public GalleryAlbumAdapter(Context context, List<Album> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns null instead of throwing when the list is null or the position is out of range; the
     * exception is printed and swallowed.
     */
    public Album getAlbum(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setItems(List<Album> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Null and empty lists both give 0.
        if (items != null && !items.isEmpty()) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Album getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;

        if(convertView == null) {
            // Inflated with no parent, which the SuppressLint annotation covers; without a parent
            // the root's layout_ attributes are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_album, null);

            holder = new AlbumViewHolder();
            holder.imageView = convertView.findViewById(R.id.item_image_view);
            holder.titleView = convertView.findViewById(R.id.item_title);
            holder.countView = convertView.findViewById(R.id.item_count);

            convertView.setTag(holder);

        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        // Read directly from items rather than through getAlbum, so the null fallback does not
        // apply here.
        Album album = items.get(position);

        holder.titleView.setText(album.title);
        // An imgCount of 12 shows as "(12)".
        holder.countView.setText("(" + album.imgCount + ")");

        // Clearing the drawable keeps a recycled row from showing the previous album's cover.
        if (album.imgUri == null) {
            holder.imageView.setImageDrawable(null);

        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.parse("file://" + album.imgUri).toString(), holder.imageView, StoryEditorActivity.displayOptions);

        }

        return convertView;
    }

    static class AlbumViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView countView;
    }
}
