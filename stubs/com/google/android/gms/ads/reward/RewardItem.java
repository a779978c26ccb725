// Stand-in for the Google Mobile Ads SDK's reward item (com.google.android.gms.ads.reward).
// An empty marker type: the app only receives it as a parameter and reads nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
