/*
 * Load callback type whose successful result is a rewarded interstitial ad object.
 */
package com.brinerix.sdk.callback;

import com.brinerix.sdk.ads.BeesRewardedInterstitialAd;
import com.brinerix.sdk.internal.AdLoadCallback;

public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<BeesRewardedInterstitialAd> {

}
