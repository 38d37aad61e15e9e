/*
 * Lists color sets as rows of three swatches in a RecyclerView and tells the StoryEditorActivity
 * behind the context which set was tapped. Binding paints the first three colors of the set and
 * installs a listener, and the holder's click handler passes its adapter position to that
 * listener. The activity receives only the index through applyColorSet, not the colors. The
 * editorMode and columnCount constructor arguments are not stored.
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

import java.util.ArrayList;

public class ColorMenuAdapter extends RecyclerView.Adapter<ColorMenuAdapter.ColorMenuViewHolder> {

    public Context context;
    /**
     * Each array needs at least three Color.parseColor-compatible entries; only indices 0 to 2 are
     * read, so a set of four colors shows its first three.
     */
    private ArrayList<String[]> colorSets;

    public ColorMenuAdapter(Context context, ArrayList<String[]> colorSets, boolean editorMode, int columnCount) {
        this.context = context;
        this.colorSets = colorSets;
    }

    @Override
    public int getItemCount() {
        if (colorSets != null) {
            return colorSets.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ColorMenuViewHolder holder, final int position) {
        // colors[0] goes to the first swatch view and colors[2] to the third.
        String[] colors = colorSets.get(position);
        holder.color3View.setBackgroundColor(Color.parseColor(colors[2]));
        holder.color2View.setBackgroundColor(Color.parseColor(colors[1]));
        holder.color1View.setBackgroundColor(Color.parseColor(colors[0]));

        holder.setListener(new OnItemActionListener() {
            // The index refers to colorSets, so the activity must resolve it against the same list
            // order; context must be a StoryEditorActivity.
            @Override
            public void onItemSelected(View v, final int position, boolean isLongClick) {
                ((StoryEditorActivity) context).applyColorSet(position);
            }
        });
    }

    @Override
    public ColorMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorMenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colors_rect_menu, parent, false));
    }

    static class ColorMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View color1View, color2View, color3View;
        OnItemActionListener listener;

        public ColorMenuViewHolder(View itemView) {
            super(itemView);

            color1View = itemView.findViewById(R.id.v_color1);
            color2View = itemView.findViewById(R.id.v_color2);
            color3View = itemView.findViewById(R.id.v_color3);

            itemView.setOnClickListener(this);
        }

        public void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read with getAdapterPosition at the moment of the click.
            listener.onItemSelected(v, getAdapterPosition(), false);
        }
    }
}
