package com.brinerix.sdk.ads;

/**
 * A rewarded interstitial ad, as its load callback hands it on.
 */
public abstract class BeesRewardedInterstitialAd {
}
