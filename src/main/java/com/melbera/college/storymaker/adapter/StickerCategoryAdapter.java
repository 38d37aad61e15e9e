/*
 * Shows a list of sticker categories, one row per entry, each titled with the category's parent
 * text. A tap on a row is passed to an OnItemClickListener as the row view and its adapter
 * position. The adapter holds the caller's list itself, so changes the caller makes show only once
 * the caller notifies the adapter.
 */
package com.melbera.college.storymaker.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.listener.OnItemClickListener;
import com.melbera.college.storymaker.model.StickerCategory2;

import java.util.ArrayList;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {
    Activity activity;
    ArrayList<StickerCategory2> categories;
    OnItemClickListener listener;

    public StickerCategoryAdapter(Activity activity, ArrayList<StickerCategory2> categories, OnItemClickListener onItemClickListener) {
        this.activity = activity;
        this.categories = categories;
        this.listener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {
        // Binds only the title text for row i; the thumbnail and container keep whatever the
        // layout inflates.
        categoryViewHolder.titleLabel.setText(categories.get(i).getParentText());
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sticker_category, viewGroup, false));
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        LinearLayout container;
        public TextView titleLabel;

        public CategoryViewHolder(final View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            titleLabel = itemView.findViewById(R.id.tv_species);
            container = itemView.findViewById(R.id.rel_main);
            // The title is made visible once, when the holder is built, not on each bind.
            titleLabel.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("TAG", "clicked position:" + CategoryViewHolder.this.getAdapterPosition());
                    // The listener is called without a null check, so the adapter must be built
                    // with a non-null one. The position may be RecyclerView.NO_POSITION (-1) if
                    // the tap lands during a layout change.
                    listener.onItemClick(itemView, CategoryViewHolder.this.getAdapterPosition());

                }
            });
        }
    }
}
