// Stand-in for the ads SDK's RewardItem (no ad network here); no members are called.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
