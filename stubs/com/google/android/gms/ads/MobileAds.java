// Stand-in for the Google Mobile Ads SDK's entry point (com.google.android.gms.ads).
// Hands out a local RewardedVideoAd stand-in; nothing is initialised or fetched.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
