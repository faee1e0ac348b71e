package com.brinerix.sdk.listener;

/**
 * Events of a shown rewarded ad, with the reward.
 */
public interface BeesRewardedListener extends BrineRixListener {

    void onAdUserRewarded();
}
