package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' rewarded video ad (see MobileAds). No ad ever loads here; only
 * a test's own call of deliverLoad or deliverReward plays the ad network's part.
 */
public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }

    public void deliverLoad() {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    public void deliverReward(RewardItem reward) {
        listener.onRewarded(reward);
        listener.onRewardedVideoAdClosed();
    }
}
