/*
 * Backs a grid of gallery images for a GalleryFragment and reads the fragment's imageUris list
 * directly instead of holding its own. getView reuses a row through a holder stored in the view's
 * tag, resets its ProgressWheel to a spinning zero and asks the Universal Image Loader singleton
 * to load the URI with StoryEditorActivity.displayOptions. The loader's callbacks drive the same
 * wheel: progress updates set a percentage, and completion or failure stop and hide it. The
 * ImageLoader must be initialized before the first row is shown.
 */
package com.melbera.college.storymaker.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.fragment.GalleryFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

public class GalleryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    final GalleryFragment host;

    public GalleryAdapter(GalleryFragment fragment) {
        this.host = fragment;
        inflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public int getCount() {
        // A null list counts as empty; the size is read from the fragment on each call.
        return host.imageUris == null ? 0 : host.imageUris.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned; the data for a position is host.imageUris.get(position).
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the anonymous loading listeners below can capture it.
        final ImageViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gallery, parent, false);
            holder = new ImageViewHolder();
            holder.imageView = convertView.findViewById(R.id.item_image_view);
            holder.progressWheel = convertView.findViewById(R.id.item_progress);
            convertView.setTag(holder);

        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // Reset before each load because a recycled row may still show the stopped or hidden wheel
        // from its previous image.
        holder.progressWheel.setProgress(0);
        holder.progressWheel.spin();
        holder.progressWheel.setVisibility(View.VISIBLE);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
            host.imageUris.get(position).toString(),
            holder.imageView,
            StoryEditorActivity.displayOptions,
            new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressWheel.setProgress(0);
                    holder.progressWheel.spin();
                    holder.progressWheel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressWheel.stopSpinning();
                    holder.progressWheel.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    holder.progressWheel.stopSpinning();
                    holder.progressWheel.setVisibility(View.GONE);
                }
            },
            new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Turns the loaded amount into a percentage, e.g. 512 of 2048 gives
                    // round(25.0) = 25.
                    holder.progressWheel.setProgress(Math.round(100.0f * current / total));
                }
            }
        );
        return convertView;
    }

    class ImageViewHolder {
        ImageView imageView;
        ProgressWheel progressWheel;
    }
}
