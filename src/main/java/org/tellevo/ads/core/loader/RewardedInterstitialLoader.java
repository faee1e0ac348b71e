/*
 * Loads a Google rewarded interstitial ad for an Ad Manager request and reports the result to an
 * AdCallback, wrapping a loaded ad in RewardedInterstitialWrapper.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.AdCallback;
import org.tellevo.ads.core.internal.RewardedInterstitialWrapper;

public final class RewardedInterstitialLoader extends AdManagerLoader {

    public RewardedInterstitialLoader(Context context, AdsChannel adsChannel, AdsFormat adsFormat, String adUnitId) {
        super(context, adsChannel, adsFormat, adUnitId);
    }

    @Override
    protected void loadAdWithRequest(AdManagerAdRequest adRequest, final AdCallback callback) {
        RewardedInterstitialAd.load(getAppContext(), getAdUnitId(), adRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                logMessage("onAdFailedToLoad: " + loadAdError.getMessage());
                AdsError error = AdsError.createGoogleAdError(loadAdError.getMessage());
                callback.onError(error);
            }

            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                logMessage("onAdLoaded: " + rewardedInterstitialAd);
                RewardedInterstitialWrapper wrapper = new RewardedInterstitialWrapper(getAdsFormat(), getAdsChannel(), getAdUnitId(), rewardedInterstitialAd);
                callback.onSuccess(wrapper);
            }
        });
    }
}
