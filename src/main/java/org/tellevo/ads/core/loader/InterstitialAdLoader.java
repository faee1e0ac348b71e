/*
 * Final loading step for interstitial ads. AdManagerLoader.loadAd measures the screen, runs
 * bidding and then calls loadAdWithRequest here. That method passes the request, with or without
 * bid targeting, to AdManagerInterstitialAd.load. The SDK result becomes one call on the
 * AdCallback: a wrapped ad on success or an AdsError on failure.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.AdCallback;
import org.tellevo.ads.core.internal.GoogleInterstitialAd;

/**
 * Google interstitial ad loader
 */
public final class InterstitialAdLoader extends AdManagerLoader {

    /**
     * Constructor for defining an interstitial ad loader
     *
     * @param context     Android context.
     * @param channel     the ad channel
     * @param format      the ad format
     * @param adUnitId ad unit id
     */
    public InterstitialAdLoader(final Context context, final AdsChannel channel, final AdsFormat format, final String adUnitId) {
        super(context, channel, format, adUnitId);
    }

    @Override
    protected void loadAdWithRequest(AdManagerAdRequest request, AdCallback callback) {
        // The load uses the application context and the unit id stored by BiddingAdLoader.
        AdManagerInterstitialAd.load(getAppContext(), getAdUnitId(), request,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        logMessage("onAdLoaded: " + interstitialAd);
                        // The loaded ad is wrapped with this loader's channel, format and unit id,
                        // so callers get the same fields for every format.
                        callback.onSuccess(new GoogleInterstitialAd(
                                getAdsChannel(), getAdsFormat(),
                                getAdUnitId(), interstitialAd));
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        logMessage("onAdFailedToLoad: " + loadAdError.getMessage());
                        // Only the SDK's message string reaches the AdsError, and the error code
                        // is dropped.
                        callback.onError(AdsError.createGoogleAdError(loadAdError.getMessage()));
                    }
                });
    }
}
