package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' reward (see MobileAds).
 */
public interface RewardItem {
    int getAmount();
}
