/*
 * Shows one row per drawable resource ID in the given array, each as a logo image, and reports a
 * tap as that row's index to the listener. The adapter reads the caller's array in place, so the
 * row count and images follow that array, and a reported index maps straight back into it.
 */
package com.melbera.college.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.listener.OnIndexSelectedListener;

public class ShareOptionAdapter extends RecyclerView.Adapter<ShareOptionAdapter.ShareOptionViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private OnIndexSelectedListener listener;
    /**
     * Drawable resource IDs, one per row; the row count is their length.
     */
    private int[] imageResIds;

    public ShareOptionAdapter(Context context, int[] imageResIds, OnIndexSelectedListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.imageResIds = imageResIds;
    }

    @Override
    public int getItemCount() {
        return imageResIds.length;
    }

    @Override
    public void onBindViewHolder(ShareOptionViewHolder holder, int position) {
        holder.logoView.setImageResource(imageResIds[position]);
    }

    @Override
    public ShareOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_share_option_list, parent, false);
        return new ShareOptionViewHolder(view);
    }

    public class ShareOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView logoView;

        public ShareOptionViewHolder(View view) {
            super(view);
            logoView = view.findViewById(R.id.ivShareOptionLogo);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the tap lands
                // while the layout is updating, so a listener should check the index before using
                // it on the array.
                listener.onIndexSelected(getAdapterPosition());
            }
        }
    }
}
