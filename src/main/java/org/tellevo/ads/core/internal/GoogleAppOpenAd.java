/*
 * Wraps a loaded Google AppOpenAd so it can be shown through the shared fullscreen-ad base class
 * and can report its lifecycle as library events. show() installs a FullScreenContentCallback and
 * then displays the ad. Each SDK callback logs, records an AdsEvent through addEvent and forwards
 * an AdEvent through dispatchEvent. Dismissal and show failure both end the ad's life: each drops
 * the ad from AdsCacheManager, reports the outcome and calls destroy(), which detaches the
 * callback. An instance therefore serves one showing.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

/**
 * A {@link BaseFullscreenAd} implementation powered by google app-open ad.
 */
public final class GoogleAppOpenAd extends BaseFullscreenAd {

    private static final String LABEL = "GoogleAppOpenAd";

    private final AppOpenAd appOpenAd;

    public GoogleAppOpenAd(AdsChannel channel, AdsFormat format, String adUnitId, AppOpenAd appOpenAd) {
        super(channel, format, adUnitId);
        this.appOpenAd = appOpenAd;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Detaching the callback after the base cleanup stops later SDK callbacks from reaching
        // this destroyed wrapper.
        appOpenAd.setFullScreenContentCallback(null);
    }

    @Override
    public AppOpenAd getAdView() {
        return appOpenAd;
    }

    @Override
    public void show(Activity activity) {
        // The callback is attached at show time, before appOpenAd.show(), so the first
        // show-related callbacks are not missed.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                AdsLog.iTag(LABEL, "FullScreenContentCallback.onAdClicked(adUnitId=%s)", getAdUnitId());
                addEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.CLICK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsLog.iTag(LABEL, "FullScreenContentCallback.onAdDismissedFullScreenContent(adUnitId=%s)", getAdUnitId());
                // Removal uses the unit id reported by the SDK object and happens before listeners
                // hear HIDDEN, so the cache no longer holds this spent ad when they run.
                AdsCacheManager.getInstance().remove(appOpenAd.getAdUnitId());
                addEvent(AdsEvent.buildAdHiddenEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.HIDDEN);
                destroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AdsLog.iTag(LABEL,
                        "FullScreenContentCallback.onAdFailedToShowFullScreenContent(adUnitId=%s, error=%s)",
                        getAdUnitId(), adError);
                AdsCacheManager.getInstance().remove(appOpenAd.getAdUnitId());
                addEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
                AdEvent event = AdEvent.DISPLAY_FAILED;
                // The Google error message is carried into the library's own error type on the
                // DISPLAY_FAILED event.
                event.setError(AdsError.createGoogleAdError(adError.getMessage()));
                dispatchEvent(event);
                destroy();
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag(LABEL, "FullScreenContentCallback.onAdImpression(adUnitId=%s)", getAdUnitId());
                addEvent(AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.IMPRESSION);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AdsLog.iTag(LABEL, "FullScreenContentCallback.onAdShowedFullScreenContent(adUnitId=%s)", getAdUnitId());
                addEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.DISPLAYED);
            }
        });
        appOpenAd.show(activity);
    }
}
