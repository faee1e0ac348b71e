/*
 * Loads banner ads on the Google channel at a fixed size through a BannerAdLoader. It reports a
 * channel request before loading and a LOADED or FAILURE response after. On success the wrapper's
 * listener is attached to the ad before the caller's callback receives it. On failure the error
 * goes to the callback unchanged.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.loader.BannerAdLoader;
import org.tellevo.ads.core.manager.banner.BannerSize;

public class BannerAdWrapper extends AdsLoader {


    private final AdsChannel channel = AdsChannel.GOOGLE;
    private final BannerAdLoader loader;
    private final BannerSize size;

    public BannerAdWrapper(Context context, String adUnitId, BannerSize size) {
        super(context, AdsFormat.BANNER, adUnitId);
        this.size = size;
        // The loader is built once per wrapper with the GOOGLE channel, so every load call reuses
        // it.
        this.loader = new BannerAdLoader(context, channel, getFormat(), adUnitId);
    }

    @Override
    public void load(AdsLoadCallback callback) {
        reportChannelRequest();
        // Width and height come from the BannerSize given at construction, and each load call
        // issues one request.
        loader.loadBannerAd(size.getWidth(), size.getHeight(), new AdCallback<GoogleBannerAd>() {
            @Override
            public void onSuccess(GoogleBannerAd ad) {
                AdsLog.iTag("BannerWrapper", "Ad(adUnitId=%s, callback=onAdLoadSuccess)", getAdUnitId());
                // The listener is attached before onAdLoaded, so the ad is already wired when the
                // callback gets it.
                ad.setListener(getListener());
                reportChannelResponse(AdsEventResponse.LOADED);
                callback.onAdLoaded(ad);
            }

            @Override
            public void onError(AdsError error) {
                AdsLog.iTag("BannerWrapper", "Ad(adUnitId=%s, callback=onAdLoadFailure, error=%s)", getAdUnitId(), error);
                reportChannelResponse(AdsEventResponse.FAILURE);
                callback.onAdLoadFailed(error);
            }
        });
    }

    @Override
    public AdsChannel getChannel() {
        return channel;
    }

}
