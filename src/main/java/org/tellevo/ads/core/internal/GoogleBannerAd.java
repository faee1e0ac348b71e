/*
 * Adapts an Ad Manager banner view to the library's ad model. The constructor installs an
 * AdListener at once, because the view loads and shows on its own. Only impressions and opens
 * become recorded AdsEvents and dispatched AdEvents; clicks, closes and swipe clicks are only
 * logged. A single optional AdEventListener receives events. destroy() tears down the view and
 * drops that listener, and pause() and resume() pass through to the view's own lifecycle calls.
 */
package org.tellevo.ads.core.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;

/**
 * A {@link BaseAd} implementation powered by a google ad manager banner view.
 */
public final class GoogleBannerAd extends BaseAd {

    private static final String LABEL = "GoogleBannerAd";

    private final AdManagerAdView adView;
    private AdEventListener listener;

    public GoogleBannerAd(AdsChannel channel, AdsFormat format, String adUnitId, AdManagerAdView adView) {
        super(channel, format, adUnitId);
        this.adView = adView;
        this.adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                AdsLog.iTag(LABEL, "AdListener.onAdClicked(adUnitId=%s)", getAdUnitId());
            }

            @Override
            public void onAdClosed() {
                AdsLog.iTag(LABEL, "AdListener.onAdClosed(adUnitId=%s)", getAdUnitId());
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag(LABEL, "AdListener.onAdImpression(adUnitId=%s)", getAdUnitId());
                // A banner has no separate shown callback, so its impression records both a
                // display event and an impression event but dispatches only IMPRESSION.
                addEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                addEvent(AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.IMPRESSION);
            }

            @Override
            public void onAdOpened() {
                AdsLog.iTag(LABEL, "AdListener.onAdOpened(adUnitId=%s)", getAdUnitId());
                // Opening the ad, not onAdClicked, is what counts as a click here.
                addEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.CLICK);
            }

            @Override
            public void onAdSwipeGestureClicked() {
                AdsLog.iTag(LABEL, "AdListener.onAdSwipeGestureClicked(adUnitId=%s)", getAdUnitId());
            }
        });
    }

    public void destroy() {
        AdsLog.iTag(LABEL, "Ad(adUnitId=%s) start destroy...", getAdUnitId());
        adView.destroy();
        // With the listener cleared, dispatchEvent does nothing for any callback that arrives
        // later.
        listener = null;
    }

    @Override
    public AdManagerAdView getAdView() {
        return adView;
    }

    public void pause() {
        AdsLog.iTag(LABEL, "pause");
        adView.pause();
    }

    public void resume() {
        AdsLog.iTag(LABEL, "resume");
        adView.resume();
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    private void dispatchEvent(AdEvent event) {
        if (listener != null) {
            listener.onAdEvent(event);
        }
    }
}
