/*
 * Final loading step for app open ads. AdManagerLoader.loadAd first builds the request, with
 * bidding targeting or without it, and then calls loadAdWithRequest here. That method passes the
 * request to AppOpenAd.load and turns the SDK result into one call on the AdCallback.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.AdCallback;
import org.tellevo.ads.core.internal.GoogleAppOpenAd;

/**
 * Google app open ad loader
 */
public final class AppOpenAdLoader extends AdManagerLoader {

    /**
     * Constructor for defining an app open ad loader
     *
     * @param context     Android context.
     * @param channel     the ad channel
     * @param format      the ad format
     * @param adUnitId ad unit id
     */
    public AppOpenAdLoader(final Context context, final AdsChannel channel, final AdsFormat format, final String adUnitId) {
        super(context, channel, format, adUnitId);
    }

    @Override
    protected void loadAdWithRequest(AdManagerAdRequest request, AdCallback callback) {
        // Uses the application context and the unit id stored by BiddingAdLoader, so the request
        // carries whatever targeting requestAd added.
        AppOpenAd.load(getAppContext(), getAdUnitId(), request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                logMessage("onAdFailedToLoad: " + loadAdError.getMessage());
                // Only the SDK's message string is carried into the AdsError, so the SDK's error
                // code is not passed on.
                callback.onError(AdsError.createGoogleAdError(loadAdError.getMessage()));
            }

            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                logMessage("onAdLoaded: " + appOpenAd);
                // The loaded AppOpenAd is wrapped together with this loader's channel, format and
                // unit id.
                callback.onSuccess(new GoogleAppOpenAd(
                        getAdsChannel(), getAdsFormat(),
                        getAdUnitId(), appOpenAd));
            }
        });
    }
}
