/*
 * Loads a Google-channel native ad through a NativeAdLoader and turns the loader's callbacks into
 * reporting calls, dispatched ad events and results for the caller's load callback. Each load
 * first reports a channel request. The anonymous callback then reports the channel response as
 * loaded or failed and hands the ad or the error to the caller. Clicks and impressions are
 * reported and dispatched as events, while opened and closed are only logged.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.loader.NativeAdLoader;

public class NativeAdWrapper extends AdsLoader {

    private final AdsChannel channel = AdsChannel.GOOGLE;
    private final NativeAdLoader loader;

    public NativeAdWrapper(Context context, String unitId) {
        super(context, AdsFormat.NATIVE, unitId);

        // The loader is built after super() returns, so the channel field read through
        // getChannel() is already set to GOOGLE.
        this.loader = new NativeAdLoader(context, getChannel(), getFormat(), unitId);
    }

    @Override
    public void load(final AdsLoadCallback callback) {
        reportChannelRequest();

        this.loader.requestAd(new NativeAdCallback() {
            // This flag belongs to one load call, so each request reports at most one impression
            // even if the SDK calls back again; clicks have no such guard.
            private boolean impressionReported = false;

            @Override
            public void onAdClicked() {
                AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s, " + "callback=onAdClicked)", getAdUnitId());
                reportClick();
                dispatchEvent(AdEvent.CLICK);
            }

            @Override
            public void onAdImpression() {
                if (impressionReported) return;
                AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s, " + "callback=onAdImpression)", getAdUnitId());
                impressionReported = true;
                reportDisplay();
                reportImpression();
                dispatchEvent(AdEvent.IMPRESSION);
            }

            @Override
            public void onSuccess(Object nativeAd) {
                // The loader's result is cast to GoogleNativeAd, so a result of any other type
                // would throw a ClassCastException here.
                onNativeAdLoaded((GoogleNativeAd) nativeAd);
            }

            @Override
            public void onAdClosed() {
                AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s, " + "callback=onAdClosed)", getAdUnitId());
            }

            public void onNativeAdLoaded(GoogleNativeAd nativeAd) {
                AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s, " + "callback=onAdLoadSuccess)", getAdUnitId());

                // The wrapper's current listener is attached to the ad before the caller receives
                // it.
                nativeAd.setListener(getListener());
                reportChannelResponse(AdsEventResponse.LOADED);

                callback.onAdLoaded(nativeAd);
            }

            @Override
            public void onError(AdsError error) {
                AdsLog.iTag("NativeWrapper",
                        "Ad(adUnitId=%s, " + "callback=onAdLoadFailure, error=%s)",
                        getAdUnitId(),
                        error.getErrorMessage());

                reportChannelResponse(AdsEventResponse.FAILURE);

                callback.onAdLoadFailed(error);
            }

            @Override
            public void onAdOpened() {
                AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s, " + "callback=onAdOpened)", getAdUnitId());
            }
        });
    }

    @Override
    public AdsChannel getChannel() {
        return channel;
    }

    @Override
    public void clearListener() {
        AdsLog.iTag("NativeWrapper", "Ad(adUnitId=%s) start destroy...", getAdUnitId());
        super.clearListener();
    }
}
