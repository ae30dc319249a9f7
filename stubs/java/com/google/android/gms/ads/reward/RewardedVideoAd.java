// Stand-in for the ads SDK's RewardedVideoAd (no ad network here).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    boolean isLoaded();

    void show();

    void loadAd(String adUnitId, AdRequest request);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
