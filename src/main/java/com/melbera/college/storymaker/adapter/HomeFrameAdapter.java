/*
 * Shows a mixed RecyclerView list of frame thumbnails and native ad slots, where a null entry in
 * items marks an ad position. getItemViewType maps entries to type 1 for frames and 2 for ads, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder either loads a frame thumbnail
 * with Glide or fills the ad view from the first UnifiedNativeAd. Frame taps go to an
 * OnValueChangeListener, choosing onValueChanged or onValueSelected by whether the lock icon is
 * showing. addItems and replaceItems change the same list object that was passed to the
 * constructor.
 */
package com.melbera.college.storymaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.analytics.AppPreferences;
import com.melbera.college.storymaker.listener.OnValueChangeListener;
import com.melbera.college.storymaker.model.MaskItem;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class HomeFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May contain nulls as ad placeholders but must not itself be null, since getItemCount reads
     * its size directly.
     */
    private List<MaskItem> items;
    private OnValueChangeListener listener;
    private Activity activity;
    /**
     * Only the first element is ever displayed, in every ad slot.
     */
    List<UnifiedNativeAd> adItems;

    public HomeFrameAdapter(Activity activity, List<MaskItem> items, List<UnifiedNativeAd> adItems, OnValueChangeListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.adItems = adItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends to the shared list and redraws all rows; any null elements added here become ad
     * slots.
     */
    public void addItems(List<MaskItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks an ad slot
        if (items.get(position) == null) {
            // 1 and 2 are the only types returned, so the switch in onCreateViewHolder always
            // creates a holder.
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:

                View v1 = inflater.inflate(R.layout.row_home_horizontal_category_frame, parent, false);
                viewHolder = new FrameViewHolder(v1);

                break;

            case 2:

                View v2 = inflater.inflate(R.layout.ad_unified_landscape, parent, false);
                viewHolder = new AdViewHolder(v2);

                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                FrameViewHolder fvh = (FrameViewHolder) holder;
                MaskItem frame = items.get(position);
                // The thumbnail is appended to the base stored under the "thumb" preference, e.g.
                // a base ending in /thumbs/ and a thumbnail of a.png give .../thumbs/a.png.
                String url = AppPreferences.getInstance().getString("thumb", "") + frame.getThumbnail();

                // The placeholder shows while loading and on error; DiskCacheStrategy.ALL caches
                // both the downloaded data and the resized result.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.ic_place_holder)
                        .error(R.drawable.ic_place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(activity)
                        .load(url)
                        .apply(requestOptions)
                        .into(fvh.previewImage);

                // isFeature equal to 1 shows the lock and any other value hides it; that
                // visibility later decides which listener method a tap calls.
                if (frame.getIsFeature() == 1) {
                    fvh.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    fvh.lockIcon.setVisibility(View.GONE);
                }
                break;
        }

        // Kept apart from the switch: a null entry always has view type 2, so the holder here is
        // an AdViewHolder.
        if (items.get(position) == null) {
            AdViewHolder advh = (AdViewHolder) holder;
            // With no ads the slot shows its empty view instead; with several ads every slot still
            // shows adItems.get(0).
            if (adItems == null || adItems.size() == 0) {
                advh.getEmptyView().setVisibility(View.VISIBLE);
                advh.getAdView().setVisibility(View.GONE);
            } else {
                advh.getEmptyView().setVisibility(View.GONE);
                advh.getAdView().setVisibility(View.VISIBLE);
                bindNativeAd(adItems.get(0), advh.getAdView());
            }

        }
    }

    /**
     * Copies headline, body and call-to-action text into the asset views registered in
     * AdViewHolder, which must be TextViews, sets or hides the icon, then attaches the ad.
     */
    private void bindNativeAd(UnifiedNativeAd adItem, UnifiedNativeAdView adView) {

        ((TextView) adView.getHeadlineView()).setText(adItem.getHeadline());
        ((TextView) adView.getBodyView()).setText(adItem.getBody());
        ((TextView) adView.getCallToActionView()).setText(adItem.getCallToAction());

        NativeAd.Image icon = adItem.getIcon();

        // An ad without an icon hides the icon view.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called last, once the asset views hold this ad's content.
        adView.setNativeAd(adItem);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        ImageView lockIcon;

        public FrameViewHolder(View itemView) {
            super(itemView);

            previewImage = itemView.findViewById(R.id.ivFramePreview);
            lockIcon = itemView.findViewById(R.id.iv_lock);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlocked frames (lock GONE) report onValueChanged and locked ones
                    // onValueSelected, both with the click-time adapter position.
                    if (lockIcon.getVisibility() == View.GONE) {
                        listener.onValueChanged(getAdapterPosition());
                    } else {
                        listener.onValueSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout emptyView;
        private UnifiedNativeAdView adView;

        AdViewHolder(View v) {
            super(v);
            emptyView = v.findViewById(R.id.ivEmptyAdsView);
            adView = v.findViewById(R.id.ad_view);

            MediaView mediaView = adView.findViewById(R.id.ad_media);
            // Each ImageView the media view adds gets adjustViewBounds, so the image keeps its
            // aspect ratio inside the slot.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });

            // Registers the asset views with UnifiedNativeAdView; bindNativeAd reads them back
            // through the matching getters, so each id must exist in ad_unified_landscape.
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
        }

        public UnifiedNativeAdView getAdView() {
            return adView;
        }

        public LinearLayout getEmptyView() {
            return emptyView;
        }
    }

    public void replaceItems(List<MaskItem> items) {
        // Clears and refills the same list object, keeping the shared reference, then redraws
        // every row.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
