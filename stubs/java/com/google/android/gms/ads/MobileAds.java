// Stand-in for the ads SDK's MobileAds: hands out a rewarded video ad that never loads (no ad network here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new NoFillRewardedVideoAd();
    }

    private static class NoFillRewardedVideoAd implements RewardedVideoAd {

        private RewardedVideoAdListener listener;

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void show() {
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
