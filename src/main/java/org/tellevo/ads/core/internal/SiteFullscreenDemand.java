/*
 * Loads and shows the site's own fullscreen ad for one ad unit; the ad state lives in the
 * SiteAdsManager singleton and the ad is shown in AdsActivity. load() parses the BidInfo for the
 * ad unit from config-service JSON. For H5 formats it then checks whether the manager already has
 * resources ready. For rewarded and interstitial formats it fetches a site template and asks the
 * manager to load with it. The atomics siteAd, loadSucceeded and destroyed are updated from load,
 * the manager's callbacks and destroy(); together they decide whether a result is delivered and
 * which display error is used. Every result reaches the callback on the main thread.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.manager.AdStatus;
import org.tellevo.ads.core.manager.AdsActivity;

public final class SiteFullscreenDemand extends ActivityAd {
    /**
     * Set once a load succeeds and cleared by a new load, by show() and by destroy(); show() uses
     * it to tell an expired ad from one that never loaded.
     */
    private final AtomicBoolean loadSucceeded = new AtomicBoolean();
    /**
     * Set by destroy() and reset by nothing here, so once destroyed, later manager callbacks are
     * logged instead of delivered.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean();
    /**
     * BidInfo parsed for the current load; null means no site ad for this unit, a failed parse, or
     * that destroy() has run.
     */
    private final AtomicReference<BidInfo> siteAd = new AtomicReference<>();
    private final AdsChannel channel = AdsChannel.SITE;
    /**
     * Looked up once at construction; when it is null, load() fails with no-fill.
     */
    private final IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);

    public SiteFullscreenDemand(@NonNull Context context, @NonNull AdsFormat format, @NonNull String adUnitId) {
        super(context, format, adUnitId);
    }

    @Override
    public boolean isReady() {
        BidInfo bidInfo = siteAd.get();
        if (bidInfo == null) {
            return false;
        }
        boolean isLoaded = loadSucceeded.get();
        // SiteAdsManager decides readiness for this bid; loadSucceeded is only logged, not used in
        // the result.
        boolean isReady = SiteAdsManager.getInstance().isAdReady(bidInfo);
        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, isLoaded=%s, isReady=%s)",
                getFormat(), getAdUnitId(), isLoaded, isReady);
        return isReady;
    }

    @Override
    public AdsChannel getChannel() {
        return channel;
    }

    @NonNull
    private Intent createIntent(@NonNull final Activity activity) {
        // The site ad is shown by starting AdsActivity, which receives the format type and ad unit
        // id nested in a bundle under ads_wgt_info.
        Intent intent = new Intent(activity, AdsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ads_wgt_ad_format", getFormat().getType());
        bundle.putString("ads_wgt_ad_id", getAdUnitId());
        intent.putExtra("ads_wgt_info", bundle);
        return intent;
    }

    @Override
    public void load(@NonNull AdsLoadCallback callback) {
        reportChannelRequest();
        if (configService == null) {
            reportChannelResponse(AdsEventResponse.FAILURE);
            notifyLoadFailed(callback, AdsError.createAdNotFillError());
            return;
        }
        // The previous load's state is cleared first so that a parse failure below leaves siteAd
        // null rather than holding a stale bid.
        siteAd.set(null);
        loadSucceeded.compareAndSet(true, false);
        try {
            String json = configService.getAdUnitInfo(getFormat(), getAdUnitId());
            // On JSONException siteAd stays null and the request ends below as a no-fill.
            siteAd.compareAndSet(null, BidInfo.parse(new JSONObject(json)));
        } catch (JSONException e) {
            // Ignore
        }
        final BidInfo bidInfo = siteAd.get();
        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, site=%s)", getFormat(),
                getAdUnitId(), bidInfo == null ? "notSupport" : "support");
        if (bidInfo == null) {
            reportChannelResponse(AdsEventResponse.FAILURE);
            notifyLoadFailed(callback, AdsError.createAdNotFillError());
        } else {
            // H5 formats skip the template request and only check the manager's current state.
            if (getFormat() == AdsFormat.INTERSTITIAL_H5 || getFormat() == AdsFormat.REWARDED_H5) {
                loadWithoutFloor(bidInfo, callback);
            } else if (getFormat() == AdsFormat.REWARDED
                    || getFormat() == AdsFormat.INTERSTITIAL
                    || getFormat() == AdsFormat.REWARDED_INTERSTITIAL) {
                // These formats need a template from the configured site bid domain before the
                // manager can load, so the callback fires only after that request finishes.
                final String configDomain = configService.getSiteBidDomain();
                configService.requestSiteTemplate(configDomain, new IConfigService.TemplateCallback() {
                    @Override
                    public void onSuccess(@NonNull String template) {
                        AdsLog.dTag("FullscreenSiteWrapper", "load site template success: " + template);
                        // The order id and debug flag are read when the template arrives, not when
                        // load() started.
                        loadWithFloor(bidInfo, template, configService.getAdOrderId(), configService.isDebuggerEnabled(), callback);
                    }

                    @Override
                    public void onFailure(@NonNull AdsError error) {
                        AdsLog.dTag("FullscreenSiteWrapper", "load site template failed: " + error);
                        reportChannelResponse(AdsEventResponse.FAILURE);
                        notifyLoadFailed(callback, AdsError.createAdNotFillError());
                    }
                });
            }
        }
    }

    private void notifyLoaded(@NonNull AdsLoadCallback callback,
                              @NonNull WebFullscreenAd fullscreenAd) {
        TaskManager.getInstance().runMainThread(() -> callback.onAdLoaded(fullscreenAd));
    }

    private void notifyLoadFailed(@NonNull AdsLoadCallback callback,
                                  @NonNull AdsError adsError) {
        TaskManager.getInstance().runMainThread(() -> callback.onAdLoadFailed(adsError));
    }

    private void loadWithoutFloor(@NonNull BidInfo bidInfo,
                                  @NonNull AdsLoadCallback callback) {
        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, type=%s) start loading..", getFormat(),
                getAdUnitId(), "non floor price");
        // Succeeds only when the manager is READY_TO_DISPLAY, holds no current ad and has its
        // resources loaded; any other combination is a no-fill.
        AdStatus currentStatus = SiteAdsManager.getInstance().getStatus();
        BidInfo currentBidInfo = SiteAdsManager.getInstance().getCurrentAd();
        boolean resourceLoaded = SiteAdsManager.getInstance().isResourceLoaded();
        if (currentStatus.isEqualTo(AdStatus.READY_TO_DISPLAY)
                && currentBidInfo == null
                && resourceLoaded) {
            loadSucceeded.compareAndSet(false, true);
            reportChannelResponse(AdsEventResponse.LOADED);
            // The bid's own format wins when it has one; otherwise this demand's format is used.
            AdsFormat format = bidInfo.getFormat() != null ? bidInfo.getFormat() : getFormat();
            notifyLoaded(callback, new WebFullscreenAd(getChannel(), format, bidInfo.getAdUnitId()));
        } else {
            reportChannelResponse(AdsEventResponse.FAILURE);
            notifyLoadFailed(callback, AdsError.createAdNotFillError());
            // After the failure is reported, the manager is asked to preload; this does not change
            // the result of this request.
            SiteAdsManager.getInstance().preload(getContext());
        }
    }

    private void loadWithFloor(@NonNull BidInfo bidInfo,
                               @NonNull String template, @NonNull String adOrderId,
                               boolean debugMode,
                               @NonNull AdsLoadCallback callback) {
        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, type=%s) start loading..", getFormat(),
                getAdUnitId(), "floor price");
        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s) start loading..", getFormat(),
                getAdUnitId());
        SiteAdsManager.getInstance().load(getContext(), template, adOrderId, debugMode, bidInfo,
                new AdLoadCallback(getAdUnitId()) {
                    @Override
                    public void onLoaded() {
                        // siteAd is read again instead of using bidInfo, so a destroy() during the
                        // load, which nulls siteAd, makes this success report FAILURE.
                        BidInfo siteAdInfo = siteAd.get();
                        if (siteAdInfo != null) {
                            AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoaded)", getFormat(),
                                    getAdUnitId());
                            // Marked and reported LOADED before the destroyed check, so only the
                            // callback depends on that flag.
                            loadSucceeded.compareAndSet(false, true);
                            reportChannelResponse(AdsEventResponse.LOADED);
                            if (destroyed.get()) {
                                AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoaded, destroy=true)", getFormat(),
                                        getAdUnitId());
                            } else {
                                AdsFormat format = siteAdInfo.getFormat() != null ? siteAdInfo.getFormat() : getFormat();
                                notifyLoaded(callback, new WebFullscreenAd(getChannel(), format, siteAdInfo.getAdUnitId()));
                            }
                        } else {
                            AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoadFailed)", getFormat(),
                                    getAdUnitId());
                            reportChannelResponse(AdsEventResponse.FAILURE);
                            if (destroyed.get()) {
                                AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoaded, destroy=true)", getFormat(),
                                        getAdUnitId());
                            } else {
                                notifyLoadFailed(callback, AdsError.createAdNotFillError());
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoadFailed)", getFormat(),
                                getAdUnitId());
                        reportChannelResponse(AdsEventResponse.FAILURE);
                        // The channel failure is still reported after destroy; only the callback
                        // is withheld.
                        if (destroyed.get()) {
                            AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoadFailed, destroy=true)", getFormat(),
                                    getAdUnitId());
                        } else {
                            notifyLoadFailed(callback, AdsError.createAdNotFillError());
                        }
                    }

                    @Override
                    public void onTimeout() {
                        AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=timeout)", getFormat(),
                                getAdUnitId());
                        // A timeout gets its own channel response and a timeout error instead of
                        // no-fill.
                        reportChannelResponse(AdsEventResponse.TIMEOUT);
                        if (destroyed.get()) {
                            AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoadFailed, destroy=true)", getFormat(),
                                    getAdUnitId());
                        } else {
                            notifyLoadFailed(callback, AdsError.createAdLoadTimeoutError());
                        }
                    }
                });
    }

    @Override
    public void show(@NonNull Activity activity) {
        boolean isReady = isReady();
        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, isReady=%s, action=show)", getFormat(), getAdUnitId(), isReady);
        if (!isReady) {
            AdEvent event = AdEvent.DISPLAY_FAILED;
            // Loaded but no longer ready counts as expired; never loaded, or already shown once,
            // counts as not ready.
            if (loadSucceeded.get()) {
                reportExpired();
                event.setError(AdsError.createAdExpiredError());
            } else {
                reportDisplayFailure();
                event.setError(AdsError.createAdNotReadyError());
            }
            dispatchEvent(event);
        } else {
            // Cleared before launching so that a second show() for the same load reports not-ready
            // instead of expired.
            loadSucceeded.set(false);
            activity.startActivity(createIntent(activity));
            // Passing 0 for both animations starts AdsActivity without a transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void destroy() {
        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s) start destroy...", getFormat(), getAdUnitId());
        super.destroy();
        // Clearing the bid makes isReady() return false, and the destroyed flag keeps pending
        // manager callbacks from reaching the handler.
        siteAd.set(null);
        loadSucceeded.set(false);
        destroyed.compareAndSet(false, true);
    }
}
