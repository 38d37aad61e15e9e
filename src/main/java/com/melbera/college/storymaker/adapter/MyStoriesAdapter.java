/*
 * Lists saved story images by URI in a RecyclerView, loading each preview with Glide and showing a
 * placeholder while loading and on errors. A tap on a row reports its adapter position through
 * OnProgressChangeListener.onProgressChanged, and the caller looks up the URI in its own list. The
 * uris list is held by reference, so changes the caller makes to it show once the adapter is
 * notified.
 */
package com.melbera.college.storymaker.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.listener.OnProgressChangeListener;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class MyStoriesAdapter extends RecyclerView.Adapter<MyStoriesAdapter.StoryViewHolder> {

    /**
     * Must not be null, since getItemCount reads its size directly.
     */
    private ArrayList<Uri> uris;
    private OnProgressChangeListener listener;
    private Activity activity;

    public MyStoriesAdapter(Activity activity, ArrayList<Uri> uris, OnProgressChangeListener listener) {
        this.activity = activity;
        this.uris = uris;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {

        // Options are rebuilt on every bind; DiskCacheStrategy.ALL lets Glide cache both the
        // source data and the sized result.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_place_holder)
                .error(R.drawable.ic_place_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(activity)
                .load(uris.get(position))
                .apply(requestOptions)
                .into(holder.previewImage);

    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's layout params but without attaching, as RecyclerView
        // requires.
        View v = LayoutInflater.from(activity).inflate(R.layout.row_my_stories, parent, false);
        return new StoryViewHolder(v);
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;

        public StoryViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.ivFramePreview);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must not be null; the position is read at the moment of the
                    // click.
                    listener.onProgressChanged(getAdapterPosition());
                }
            });
        }
    }
}
