/*
 * Shows solid color swatches in a RecyclerView and reports a tapped swatch to the
 * StoryEditorActivity behind the context. onCreateViewHolder inflates a swatch view, and
 * onBindViewHolder paints it with the parsed color string and gives the holder a fresh listener.
 * The holder's click handler calls that listener with its current adapter position. The editorMode
 * flag set at construction decides whether a tap applies the color as a background or as a plain
 * color.
 */
package com.melbera.college.storymaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.OnItemActionListener;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    public Context context;
    /**
     * Each entry must be a string Color.parseColor accepts, such as "#FF5722", or binding throws
     * IllegalArgumentException; a null array gives zero items.
     */
    public String[] colors;
    public boolean editorMode;

    public ColorAdapter(Context context, String[] colors, boolean editorMode, int columnCount) {
        this.context = context;
        this.colors = colors;
        this.editorMode = editorMode;
    }

    @Override
    public int getItemCount() {
        if (colors != null) {
            return colors.length;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        holder.colorView.setBackgroundColor(Color.parseColor(colors[position]));

        holder.setListener(new OnItemActionListener() {
            @Override
            public void onItemSelected(View v, int position, boolean isLongClick) {
                // context must be a StoryEditorActivity; in editor mode only the first argument of
                // applyBackground is set and the other two are null.
                if (editorMode) {
                    ((StoryEditorActivity) context).applyBackground(colors[position], null, null);
                } else {
                    ((StoryEditorActivity) context).applyColor(colors[position]);
                }

            }
        });
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colors_rect, parent, false));
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View colorView;
        OnItemActionListener listener;

        public ColorViewHolder(View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.v_color);
            itemView.setOnClickListener(this);
        }

        public void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Forwards every tap to the listener from the latest bind, with isLongClick always
            // false.
            listener.onItemSelected(v, getAdapterPosition(), false);
        }
    }
}
