// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the reward a video grants.
package com.google.android.gms.ads.reward;

/**
 * A class with no reward type here; the SDK's RewardItem is an interface that also has getType.
 */
public class RewardItem {
    private final int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
