/* Stand-in for the Google Mobile Ads RewardItem; none is ever handed out. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
