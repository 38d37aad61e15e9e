package com.melbera.college.storymaker.analytics;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melbera.college.storymaker.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows an interstitial on every third click of each kind (the 3rd, 6th, ...); the listener runs
 * when that ad closes, or at once when no ad is shown.
 */
public class InterstitialAdHelper {
    private static final int EVERY = 3;

    public enum ClickAttribute {
        ATTR_STORY_CLICK, ATTR_MY_STORY_CLICK
    }

    public interface AdDismissListener {
        void onAdDismissed();
    }

    /**
     * Counts are kept per attribute for the life of the process and are never reset.
     */
    private static final Map<ClickAttribute, Integer> clicks = new EnumMap<ClickAttribute, Integer>(ClickAttribute.class);
    private static InterstitialAd interstitialAd;

    public static void showInterstitialEvery(final Activity activity, ClickAttribute attribute, final AdDismissListener listener) {
        Integer count = clicks.get(attribute);
        // The first click counts 1. The 3rd, 6th and so on give click % 3 == 0.
        int click = count == null ? 1 : count + 1;
        clicks.put(attribute, click);
        // An ad is requested on every call, so one is likely loaded by the third click. If the ad
        // is still loading on that turn, the ad waits for the next multiple of three.
        final InterstitialAd ad = loadAhead(activity);
        if (click % EVERY != 0 || !ad.isLoaded()) {
            listener.onAdDismissed();
            return;
        }
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Clearing the shown ad makes loadAhead request a fresh one for the next turn.
                interstitialAd = null;
                loadAhead(activity);
                listener.onAdDismissed();
            }
        });
        ad.show();
    }

    /** The waiting interstitial, requested first if there is none. */
    private static InterstitialAd loadAhead(Activity activity) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(activity.getString(R.string.ad_unit_id_interstitial));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        return interstitialAd;
    }
}
