/*
 * Loads a Google rewarded ad for an Ad Manager request and reports the result to an AdCallback,
 * wrapping a loaded ad in GoogleRewardedAd.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.AdCallback;
import org.tellevo.ads.core.internal.GoogleRewardedAd;

public final class RewardedLoader extends AdManagerLoader {

    public RewardedLoader(Context context, AdsChannel adsChannel, AdsFormat adsFormat, String adUnitId) {
        super(context, adsChannel, adsFormat, adUnitId);
    }

    @Override
    protected void loadAdWithRequest(AdManagerAdRequest adRequest, final AdCallback callback) {
        RewardedAd.load(getAppContext(), getAdUnitId(), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                logMessage("onAdFailedToLoad: " + loadAdError.getMessage());
                AdsError error = AdsError.createGoogleAdError(loadAdError.getMessage());
                callback.onError(error);
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                logMessage("onAdLoaded: " + rewardedAd);
                GoogleRewardedAd googleRewardedAd = new GoogleRewardedAd(getAdsChannel(), getAdsFormat(), getAdUnitId(), rewardedAd);
                callback.onSuccess(googleRewardedAd);
            }
        });
    }
}
