/*
 * Loads and shows a Google fullscreen ad for one ad unit through the AdsCacheManager singleton, a
 * cache keyed by ad unit id. load() reuses an unexpired cached ad. Otherwise it evicts any expired
 * one, picks a loader by format and caches the result on success. isReady() and show() both read
 * that cache, so instances sharing an ad unit id see and can replace the same ad. Each load and
 * display outcome is reported through the report methods inherited from ActivityAd.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.loader.AdManagerLoader;
import org.tellevo.ads.core.loader.AppOpenAdLoader;
import org.tellevo.ads.core.loader.InterstitialAdLoader;
import org.tellevo.ads.core.loader.RewardedInterstitialLoader;
import org.tellevo.ads.core.loader.RewardedLoader;

public final class GoogleFullscreenDemand extends ActivityAd {
    private final AdsChannel channel = AdsChannel.GOOGLE;

    public GoogleFullscreenDemand(@NonNull Context context,
                                  @NonNull AdsFormat format,
                                  @NonNull String adUnitId) {
        super(context, format, adUnitId);
    }

    /**
     * Maps the four supported fullscreen formats to their loaders; any other format returns null,
     * which load() turns into an internal error.
     */
    private AdManagerLoader createLoader() {
        if (getFormat() == AdsFormat.APP_OPEN) {
            return new AppOpenAdLoader(getContext(), getChannel(), getFormat(), getAdUnitId());
        }

        if (getFormat() == AdsFormat.INTERSTITIAL) {
            return new InterstitialAdLoader(getContext(), getChannel(), getFormat(), getAdUnitId());
        }

        if (getFormat() == AdsFormat.REWARDED) {
            return new RewardedLoader(getContext(), getChannel(), getFormat(), getAdUnitId());
        }

        if (getFormat() == AdsFormat.REWARDED_INTERSTITIAL) {
            return new RewardedInterstitialLoader(getContext(), getChannel(), getFormat(), getAdUnitId());
        }

        return null;
    }

    @Override
    public boolean isReady() {
        // Checks only that the cache has an entry; expiry is tested in show(), so a true here can
        // still end in an expired display failure.
        BaseFullscreenAd fullscreenAd = AdsCacheManager.getInstance().get(getAdUnitId());
        return (fullscreenAd != null);
    }

    @Override
    public void load(@NonNull AdsLoadCallback callback) {
        reportChannelRequest();
        // A cached, unexpired ad answers the request without a new load.
        BaseFullscreenAd fullscreenAd = AdsCacheManager.getInstance().get(getAdUnitId());
        if (fullscreenAd != null) {
            if (!fullscreenAd.isExpired()) {
                AdsLog.eTag("FullscreenGoogleWrapper", "Ad(format==%s, adUnitId=%s, action=onAdCacheLoaded)", getFormat(), getAdUnitId());
                reportChannelResponse(AdsEventResponse.LOADED);
                // Delivered through the main thread, whereas a fresh load below calls the callback
                // directly from the loader's callback.
                notifyLoaded(callback, fullscreenAd);
                return;
            } else {
                AdsLog.eTag("FullscreenGoogleWrapper", "Ad(format==%s, adUnitId=%s, action=onAdExpired)", getFormat(), getAdUnitId());
                // Removed from the cache before being destroyed so the cache never hands out a
                // destroyed ad; loading then continues as if nothing were cached.
                AdsCacheManager.getInstance().remove(getAdUnitId());
                fullscreenAd.destroy();
            }
        }

        AdManagerLoader loader = createLoader();
        if (loader == null) {
            reportChannelResponse(AdsEventResponse.FAILURE);
            notifyLoadFailed(callback, AdsError.createInternalError());
            return;
        }

        loader.loadAd(new AdCallback<BaseFullscreenAd>() {
            @Override
            public void onSuccess(@NonNull BaseFullscreenAd fullscreenAd) {
                AdsLog.eTag("FullscreenGoogleWrapper", "Ad(format==%s, adUnitId=%s, action=onAdLoaded)", getFormat(), getAdUnitId());
                reportChannelResponse(AdsEventResponse.LOADED);
                // Cached before the callback so isReady() and show() find the ad as soon as the
                // handler learns of the load.
                AdsCacheManager.getInstance().put(getAdUnitId(), fullscreenAd);
                callback.onAdLoaded(fullscreenAd);
            }

            @Override
            public void onError(@NonNull AdsError adsError) {
                AdsLog.iTag("FullscreenGoogleWrapper", "Ad(format==%s, adUnitId=%s, action=onAdLoadFailed)", getFormat(), getAdUnitId());
                reportChannelResponse(AdsEventResponse.FAILURE);
                callback.onAdLoadFailed(adsError);
            }
        });
    }

    @Override
    public AdsChannel getChannel() {
        return channel;
    }

    private void notifyLoaded(@NonNull AdsLoadCallback callback,
                              @NonNull BaseFullscreenAd fullscreenAd) {
        TaskManager.getInstance().runMainThread(() -> callback.onAdLoaded(fullscreenAd));
    }

    private void notifyLoadFailed(@NonNull AdsLoadCallback callback,
                                  @NonNull AdsError error) {
        TaskManager.getInstance().runMainThread(() -> callback.onAdLoadFailed(error));
    }

    @Override
    public void show(@NonNull Activity activity) {
        // The cache is read again rather than keeping the loaded instance, so this shows whatever
        // ad the cache holds for the ad unit now.
        BaseFullscreenAd baseFullscreenAd = AdsCacheManager.getInstance().get(getAdUnitId());
        if (baseFullscreenAd == null) {
            AdsLog.iTag("FullscreenGoogleWrapper", "Ad(format==%s, adUnitId=%s, action=notReady)", getFormat(), getAdUnitId());
            // Not-ready case: reported, then dispatched as DISPLAY_FAILED to the listener set on
            // this demand.
            reportDisplayFailure();
            AdEvent event = AdEvent.DISPLAY_FAILED;
            event.setError(AdsError.createAdNotReadyError());
            dispatchEvent(event);
            return;
        }

        if (baseFullscreenAd.isExpired()) {
            AdsLog.iTag("FullscreenGoogleWrapper", "Ad(format==%s, adUnitId=%s, action=expired)", getFormat(), getAdUnitId());
            // An ad that expired after loading is evicted and destroyed, and the display fails
            // with the expired error rather than not-ready.
            AdsCacheManager.getInstance().remove(getAdUnitId());
            baseFullscreenAd.destroy();
            reportExpired();
            AdEvent event = AdEvent.DISPLAY_FAILED;
            event.setError(AdsError.createAdExpiredError());
            dispatchEvent(event);
            return;
        }

        // The ad's own events go to the listener the handler installed on this demand through
        // setListener.
        baseFullscreenAd.setListener(getListener());
        AdsLog.iTag("FullscreenGoogleWrapper", "Ad(format==%s, adUnitId=%s) start showing...", getFormat(), getAdUnitId());
        baseFullscreenAd.show(activity);
    }

    @Override
    public void destroy() {
        AdsLog.iTag("FullscreenGoogleWrapper", "Ad(format=%s, adUnitId=%s) start destroy...", getFormat(), getAdUnitId());
        super.destroy();
    }
}
