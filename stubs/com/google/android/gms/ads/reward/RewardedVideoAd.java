// Stand-in for the Google Mobile Ads SDK's rewarded video ad (com.google.android.gms.ads.reward).
// No network and no video: loadAd reports onRewardedVideoAdLoaded later, posted to the main
// thread like a network answer; show() runs opened, started, rewarded, closed in that order.
// It never fails by itself.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public void show() {
        RewardedVideoAdListener l = listener;
        if (l == null) {
            return;
        }
        l.onRewardedVideoAdOpened();
        l.onRewardedVideoStarted();
        l.onRewarded(new RewardItem() {
        });
        l.onRewardedVideoAdClosed();
    }
}
