/*
 * Shows font names in a RecyclerView, each drawn in its own typeface, and marks the chosen one.
 * Typefaces come from FontLoader using folder and StoryEditorActivity.fontSource. A tap calls
 * applyFont on the owning StoryEditorActivity, stores the name in selectedFont and calls
 * notifyDataSetChanged, so every row rebinds and the indicator moves to the new row. The
 * constructor also opens the "prefs" SharedPreferences, calls PreferenceUtils.ensureAddTime with
 * "fontsAddTime" and copies PreferenceUtils.readRecent into recentFonts, so these run each time an
 * adapter is built.
 */
package com.melbera.college.storymaker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.OnItemActionListener;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.loader.FontLoader;
import com.melbera.college.storymaker.loader.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    public Context context;
    public String folder;
    public List<String> fontNames;
    private FontLoader typefaceLoader;
    private int itemWidth;
    /**
     * Name of the row that shows the selection indicator; matched with equals, so it must equal a
     * fontNames entry exactly, and null marks no row.
     */
    public String selectedFont;

    private SharedPreferences prefs;
    private ArrayList<String> recentFonts = new ArrayList<String>();

    public FontAdapter(Context context, String folder, List<String> fontNames, FontLoader typefaceLoader, String selectedFont, int itemWidth) {
        this.context = context;
        this.folder = folder;
        this.fontNames = fontNames;
        this.typefaceLoader = typefaceLoader;
        this.itemWidth = itemWidth;
        this.selectedFont = selectedFont;
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        PreferenceUtils.ensureAddTime(prefs, "fontsAddTime");
        recentFonts.addAll(PreferenceUtils.readRecent(prefs));
    }

    @Override
    public int getItemCount() {
        if (fontNames != null) {
            return fontNames.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, final int position) {
        holder.nameView.setText(fontNames.get(position));
        // The typeface is requested again on every bind, including the full rebind after each tap.
        holder.nameView.setTypeface(typefaceLoader.loadTypeface(folder, fontNames.get(position), StoryEditorActivity.fontSource));
        ViewGroup.LayoutParams layoutParams = holder.nameView.getLayoutParams();
        // Each name label gets itemWidth divided by 3.5; with itemWidth 1080 that is 308.57,
        // truncated by the int cast to 308. The params object is changed in place.
        layoutParams.width = (int) (itemWidth / 3.5);

        holder.setListener(new OnItemActionListener() {
            // Uses the click-time adapter position; applyFont runs before selectedFont changes,
            // and notifyDataSetChanged then redraws all rows with the new indicator.
            @Override
            public void onItemSelected(View v, final int position, boolean isLongClick) {
                ((StoryEditorActivity) context).applyFont(folder, fontNames.get(position));
                selectedFont = fontNames.get(position);
                notifyDataSetChanged();
            }
        });

        // Visibility is set both ways on every bind, so a recycled holder does not keep the mark
        // from another font.
        boolean isSelected = fontNames.get(position).equals(selectedFont);
        holder.selectedIndicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fonts, parent, false));
    }

    static class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        View selectedIndicator;
        OnItemActionListener listener;
        RelativeLayout lockedOverlay;

        public FontViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_font);
            selectedIndicator = itemView.findViewById(R.id.v_selected);
            lockedOverlay = itemView.findViewById(R.id.rl_locked);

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
