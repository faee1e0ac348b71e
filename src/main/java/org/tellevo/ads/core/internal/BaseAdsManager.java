/*
 * Common load-and-notify logic for one ad unit, shared by the concrete ad managers. The
 * constructor picks up the SDK, event and config services and settles the ad format. loadAd sets
 * status to LOADING and hands doLoad to the request thread, where the subclass does the actual
 * fetch. Subclasses report back through the notify methods, which log, forward to the current
 * listener if there is one, and for load success or failure also record a response event. destroy
 * drops the listener and sets DESTROYED, after which loadAd returns early.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.listener.AdsListener;
import org.tellevo.ads.core.manager.AdStatus;

/**
 * @hide
 */
public abstract class BaseAdsManager {

    protected final AdsSdk sdk;

    protected final IConfigService configService;

    private final IEventService eventService;

    protected final String adUnitId;

    /**
     * Starts at IDLE. While it stays LOADING every loadAd call is skipped, so the outcome of
     * doLoad has to move it on.
     */
    protected AdStatus status = AdStatus.IDLE;

    protected final AdsFormat format;

    /**
     * Null until setListener and again after destroy; each notify method checks it, so callbacks
     * without a listener are only logged.
     */
    protected AdsListener listener;

    public BaseAdsManager(@NonNull Context context, @NonNull AdsFormat format, @NonNull String adUnitId) {
        this.sdk = AdsSdk.getInstance(context.getApplicationContext());
        this.eventService = ModuleManager.getInstance().getService(IEventService.class);
        this.configService = ModuleManager.getInstance().getService(IConfigService.class);
        // configService has to be assigned before this call, since resolveFormat reads it.
        this.format = resolveFormat(format, adUnitId);
        this.adUnitId = adUnitId;
    }

    /**
     * Called on the request thread from loadAd, with status already LOADING.
     */
    protected abstract void doLoad();

    /**
     * The format configured for this ad unit wins over the one passed in; with no config service
     * or no entry, the caller's format is kept.
     */
    private AdsFormat resolveFormat(@NonNull AdsFormat format, @NonNull String adUnitId) {
        AdsFormat configFormat = null;
        if (null != configService) {
            configFormat = configService.getAdsFormat(adUnitId);
        }
        return configFormat != null ? configFormat : format;
    }

    public void destroy() {
        AdsLog.iTag("AdsManager", "Ad(format=%s, adUnitId=%s) start destroy...", this.format, this.getAdUnitId());
        // The listener is cleared before the status change, so no app callback fires once destroy
        // has begun.
        listener = null;
        setStatus(AdStatus.DESTROYED);
    }

    @NonNull
    public String getAdUnitId() {
        return this.adUnitId;
    }

    public boolean isAdReady() {
        return status == AdStatus.READY_TO_DISPLAY;
    }

    public void loadAd() {
        // 请求广告
        addEvent(AdsEvent.buildAdSdkRequestEvent(format, adUnitId));

        // sdk 没有初始化
        if (!sdk.isInitialized()) {
            // Reached after the request event has already been added, so a call made before SDK
            // initialization still counts as a request and also records a FAILURE response.
            logInfo("Ad(format=%s, adUnitId=%s) not supported, skipping this load. because sdk is not initialized.", format, adUnitId);
            notifyLoadFailed(AdsError.createSdkNotInitializeError());
            return;
        }
        // 广告正在加载中
        if (isLoading()) {
            // A second load while one is running returns with no callback and no response event.
            logInfo("Ad(format=%s, adUnitId=%s, status=%s) is loading, skipping this load.", format, adUnitId, status);
            return;
        }
        // 广告已销毁
        if (isDestroyed()) {
            // A destroyed manager returns silently; its listener is already null.
            logInfo("Ad(format=%s, adUnitId=%s, status=%s) is destroy, skipping this load.", format, adUnitId, status);
            return;
        }
        // 广告已加载，直接回调加载成功
        if (isAdReady()) {
            logInfo("Ad(format=%s, adUnitId=%s, status=%s) is already loaded.", format, adUnitId, status);
            // A ready ad answers at once, and notifyLoaded records another LOADED response event
            // for this call.
            notifyLoaded();
            return;
        }
        setStatus(AdStatus.LOADING);
        // doLoad runs on TaskManager's request thread, not on the caller's thread.
        TaskManager.getInstance().runRequestThread(this::doLoad);
    }

    public void setListener(@NonNull AdsListener listener) {
        logInfo("Ad(format=%s, adUnitId=%s) setListener: %s", format, adUnitId, listener);
        this.listener = listener;
    }

    protected void notifyClicked() {
        logInfo("Ad(format=%s, adUnitId=%s, action=onAdClicked, listener=%s)", format, adUnitId, listener);
        if (null != listener) {
            listener.onAdClicked();
        }
    }

    protected void notifyDisplayed() {
        logInfo("Ad(format=%s, adUnitId=%s, action=onAdDisplayed, listener=%s)", format, adUnitId, listener);
        if (null != listener) {
            listener.onAdDisplayed();
        }
    }

    protected void notifyHidden() {
        logInfo("Ad(format=%s, adUnitId=%s, action=onAdHidden, listener=%s)", format, adUnitId, listener);
        if (null != listener) {
            listener.onAdHidden();
        }
    }

    protected void notifyUserRewarded() {
        logInfo("Ad(format=%s, adUnitId=%s, action=onAdUserRewarded, listener=%s)", format, adUnitId, listener);
        if (null != listener) {
            listener.onAdUserRewarded();
        }
    }

    protected void notifyImpression() {
        logInfo("Ad(format=%s, adUnitId=%s, action=onAdImpression, listener=%s)", format, adUnitId, listener);
        if (null != listener) {
            listener.onAdImpression();
        }
    }

    protected void notifyDisplayFailed(AdsError error) {
        logInfo("Ad(format=%s, adUnitId=%s, action=onAdDisplayFailed, error=%s, listener=%s)", format, adUnitId, error, listener);
        if (null != listener) {
            listener.onAdDisplayFailed(error);
        }
    }

    protected void notifyLoaded() {
        logInfo("Ad(format=%s, adUnitId=%s, action=onAdLoaded, listener=%s)", format, adUnitId, listener);
        // Only load success and failure record response events; display, click, reward and
        // impression callbacks are only logged and forwarded.
        addEvent(AdsEvent.buildAdSdkResponseEvent(format, adUnitId, AdsEventResponse.LOADED));
        if (null != listener) {
            listener.onAdLoaded();
        }
    }

    protected void notifyLoadFailed(AdsError error) {
        logInfo("Ad(format=%s, adUnitId=%s, action=onAdLoadFailed, error=%s, listener=%s)", format, adUnitId, error, listener);
        addEvent(AdsEvent.buildAdSdkResponseEvent(format, adUnitId, AdsEventResponse.FAILURE));
        if (null != listener) {
            listener.onAdLoadFailed(error);
        }
    }

    protected boolean isDestroyed() {
        return status == AdStatus.DESTROYED;
    }

    protected boolean isLoading() {
        return status == AdStatus.LOADING;
    }

    protected void setStatus(@NonNull AdStatus nextStatus) {
        logInfo("Ad(format=%s, adUnitId=%s): %s change to %s", format, adUnitId, status, nextStatus);
        // No transition rules are checked, so any status may follow any other; the log line shows
        // both the old and the new status.
        status = nextStatus;

    }

    protected void logInfo(Object... params) {
        // params go to AdsLog.iTag as a format string followed by its arguments, as every call
        // above uses it.
        AdsLog.iTag("AdsManager", params);
    }

    protected void addEvent(AdsEvent event) {
        // With no event service the event is dropped without error.
        if (null != eventService) {
            eventService.addEvent(event);
        }
    }

}
