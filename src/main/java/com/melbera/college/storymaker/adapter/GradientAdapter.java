/*
 * Shows gradient swatches in a RecyclerView and applies a tapped gradient through the
 * StoryEditorActivity behind the context. Each entry of gradients is a space-separated color list.
 * Binding splits it and asks PreferenceUtils.createGradientDrawable for a drawable built from
 * those colors, the start and end colors and the swatch's current size. A tap splits the clicked
 * entry again and, depending on isBackground, passes the colors to applyBackground as its second
 * argument or to applyGradient. The constructor also opens "prefs" and calls
 * PreferenceUtils.ensureAddTime with "gradientsAddTime" and PreferenceUtils.readRecent.
 */
package com.melbera.college.storymaker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.OnItemActionListener;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.loader.PreferenceUtils;

import java.util.ArrayList;

public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientViewHolder> {

    public Context context;
    public String[] gradients;
    /**
     * Shared by all rows and overwritten on every bind and every tap, so it holds the colors of
     * whichever entry was bound or clicked last rather than a selection.
     */
    public String[] selectedColors;
    private String startColor;
    private String endColor;
    public boolean isBackground;

    private SharedPreferences prefs;
    private ArrayList<String> recentGradients = new ArrayList<>();


    public GradientAdapter(Context context, String[] gradients, String startColor, String endColor, boolean isBackground, int columnCount) {
        this.context = context;
        this.gradients = gradients;
        this.startColor = startColor;
        this.endColor = endColor;
        this.isBackground = isBackground;

        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        PreferenceUtils.ensureAddTime(prefs, "gradientsAddTime");
        recentGradients.addAll(PreferenceUtils.readRecent(prefs));
    }

    @Override
    public int getItemCount() {
        if (gradients != null) {
            return gradients.length;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(GradientViewHolder holder, final int position) {
        // An entry "#FF0000 #0000FF" yields two colors; the split is on single spaces, so two
        // spaces in a row produce an empty string between them.
        selectedColors = gradients[position].split(" ");
        // startColor and endColor from the constructor are passed along with each entry's own
        // colors.
        holder.gradientView.setBackgroundDrawable(PreferenceUtils.createGradientDrawable(selectedColors, startColor, endColor, holder.gradientView.getWidth(), holder.gradientView.getHeight()));

        holder.setListener(new OnItemActionListener() {
            @Override
            public void onItemSelected(View v, final int position, boolean isLongClick) {
                // Splits again the entry at the click-time adapter position instead of reusing the
                // field, which later binds may have overwritten.
                selectedColors = PreferenceUtils.split(gradients[position], " ");
                // context must be a StoryEditorActivity; a background gets the colors as
                // applyBackground's second argument with the others null.
                if (isBackground) {
                    ((StoryEditorActivity) context).applyBackground(null, selectedColors, null);
                } else {
                    ((StoryEditorActivity) context).applyGradient(selectedColors);
                }
            }
        });
    }

    @Override
    public GradientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GradientViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colors_rect, parent, false));
    }

    static class GradientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View gradientView;
        OnItemActionListener listener;

        public GradientViewHolder(View itemView) {
            super(itemView);

            gradientView = itemView.findViewById(R.id.v_color);
            itemView.setOnClickListener(this);
        }

        public void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onItemSelected(v, getAdapterPosition(), false);
        }
    }
}
