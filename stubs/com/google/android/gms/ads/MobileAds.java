/* Stand-in for Google Mobile Ads' MobileAds entry point. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new object per call here, while the library returns one shared instance.
        return new RewardedVideoAd();
    }
}
