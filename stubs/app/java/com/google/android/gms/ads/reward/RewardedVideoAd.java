// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a rewarded video loads at once and,
// when shown, grants its reward and closes at once.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Fires every callback in one go here; the SDK waits for the video and the user.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem(1));
            listener.onRewardedVideoAdClosed();
        }
    }
}
