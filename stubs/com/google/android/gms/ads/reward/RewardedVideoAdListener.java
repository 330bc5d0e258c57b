package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' rewarded video callbacks (see MobileAds).
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdClosed();
}
