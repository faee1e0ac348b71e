/*
 * Shared base for the ad loaders. The constructor reads two config flags, whether to request the
 * ad server and whether ads start muted, once from the module services. Both flags become false
 * when the config service is absent. requestWithPrebid is the single gate to the bidding service.
 * When that service is missing, or requests are turned off, it reports a failure on the main
 * thread instead. Logging and event tracking use the format and the identifier that each subclass
 * supplies.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.service.IPrebidService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;

/**
 * The abstract class of google ad loaders
 */
public abstract class BaseAdLoader {
    @NonNull
    private final Context appContext;
    @NonNull
    private final AdsChannel channel;
    @NonNull
    private final AdsFormat format;
    /**
     * The event service may be null, in which case trackEvent drops events.
     */
    @Nullable
    private final IEventService eventService;
    protected final boolean requestAdServer;
    private final boolean adMuted;

    /**
     * Constructor for defining an ad loader
     *
     * @param context Android context
     * @param channel the ad channel
     * @param format  the ad format
     */
    public BaseAdLoader(@NonNull final Context context, @NonNull final AdsChannel channel, @NonNull final AdsFormat format) {
        // Only the application-wide context is stored, so the loader does not keep the caller's
        // context.
        this.appContext = context.getApplicationContext();
        this.channel = channel;
        this.format = format;
        final IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        // Fixed at construction, so a later config change does not reach an existing loader.
        this.requestAdServer = configService != null && configService.shouldRequestAdServer();
        this.adMuted = configService != null && configService.isAdMuted();
        this.eventService = ModuleManager.getInstance().getService(IEventService.class);
    }

    /**
     * The enquiry of the ad channel
     *
     * @return the ad channel
     */
    @NonNull
    public final AdsChannel getAdsChannel() {
        return channel;
    }

    /**
     * The enquiry of the ad format
     *
     * @return the ad format
     */
    @NonNull
    public final AdsFormat getAdsFormat() {
        return format;
    }

    /**
     * Is muted advertising
     *
     * @return true when ad is muted
     */
    public final boolean isAdMuted() {
        return adMuted;
    }

    /**
     * Android application context.
     *
     * @return application context
     */
    @NonNull
    public final Context getAppContext() {
        return appContext;
    }

    /**
     * The enquiry of an ad identifier
     *
     * @return identifier
     */
    protected abstract String getAdIdentifier();

    /**
     * The map holds extra request values and may be null, as BiddingAdLoader passes. The listener
     * receives either the service's result or a skip failure.
     */
    protected final void requestWithPrebid(int width, int height, Map map, IRequestService.RequestListener listener) {
        final IPrebidService prebidService = ModuleManager.getInstance().getService(IPrebidService.class);

        // Either condition alone skips the request. The failure is handed to TaskManager to run on
        // the main thread rather than called directly.
        if (prebidService == null || !requestAdServer) {
            logMessage("skipping request ad server");
            runOnMainThread(() -> skipRequest(listener));
            return;
        }

        logMessage("start request ad server...");
        // In-stream loads send no RTB request event, so only the other formats are counted here.
        if (getAdsFormat() != AdsFormat.IN_STREAM) {
            trackEvent(AdsEvent.buildAdChannelRequestEvent(AdsChannel.RTB, getAdsFormat(), getAdIdentifier()));
        }
        prebidService.prebid(getAdIdentifier(), getAdsFormat(), width, height, map, listener);
    }

    private static void skipRequest(final IRequestService.RequestListener listener) {
        // Callers treat this like any bidding failure, so the load continues without targeting.
        listener.onFailed("skipping request ad server");
    }

    protected void logMessage(String message) {
        // The identifier is labelled as a url for in-stream and as an adUnitId otherwise, matching
        // what getAdIdentifier returns.
        if (getAdsFormat() == AdsFormat.IN_STREAM) {
            AdsLog.iTag("AdsLoader", "Ad(format=%s, url=%s) %s", getAdsFormat(), getAdIdentifier(), message);
            return;
        }
        AdsLog.iTag("AdsLoader", "Ad(format=%s, adUnitId=%s) %s", getAdsFormat(), getAdIdentifier(), message);
    }

    protected void runOnMainThread(@NonNull Runnable runnable) {
        TaskManager.getInstance().runMainThread(runnable);
    }

    protected void trackEvent(AdsEvent event) {
        if (eventService != null) {
            eventService.addEvent(event);
        }
    }
}
