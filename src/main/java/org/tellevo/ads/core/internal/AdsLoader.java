/*
 * Base class for channel-specific ad loaders. It holds the format, ad unit id and application
 * context, and it sends tracking events through an event service that may be absent. Subclasses
 * put in the channel and the load logic. They call the report methods at each stage, and they call
 * dispatchEvent to send AdEvents to the listener on the main thread.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;

public abstract class AdsLoader {
    private final Context context;
    private final AdsFormat format;
    private final String unitId;
    private AdEventListener listener;

    private final IEventService eventService;

    public AdsLoader(Context context, AdsFormat format, String adUnitId) {
        // The lookup can give null. Every report method checks for this, so when there is no event
        // service, reporting is skipped without an error.
        this.eventService = ModuleManager.getInstance().getService(IEventService.class);
        // Keeps the application context rather than the passed one, so the loader does not hold on
        // to an activity. A null context fails here.
        this.context = context.getApplicationContext();
        this.format = format;
        this.unitId = adUnitId;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Each report method builds one event tagged with this loader's channel, format and ad unit
     * id. getChannel is called again each time, so a subclass should return a stable value.
     */
    protected void reportClick() {
        if (eventService != null) {
            final AdsEvent adsEvent = AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(adsEvent);
        }
    }

    protected void reportDisplay() {
        if (eventService != null) {
            final AdsEvent adsEvent = AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(adsEvent);
        }
    }

    protected void reportDisplayFailure() {
        if (eventService != null) {
            final AdsEvent adsEvent = AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(adsEvent);
        }
    }

    protected void reportExpired() {
        if (eventService != null) {
            final AdsEvent adsEvent = AdsEvent.buildAdExpiredEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(adsEvent);
        }
    }

    protected void reportImpression() {
        if (eventService != null) {
            final AdsEvent adsEvent = AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(adsEvent);
        }
    }

    protected void reportChannelRequest() {
        if (eventService != null) {
            final AdsEvent adsEvent = AdsEvent.buildAdChannelRequestEvent(getChannel(), getFormat(), getAdUnitId());
            eventService.addEvent(adsEvent);
        }
    }

    protected void reportChannelResponse(AdsEventResponse response) {
        if (eventService != null) {
            final AdsEvent adsEvent = AdsEvent.buildAdChannelResponseEvent(getChannel(), getFormat(), getAdUnitId(), response);
            eventService.addEvent(adsEvent);
        }
    }

    public abstract AdsChannel getChannel();

    public abstract void load(AdsLoadCallback callback);

    /**
     * Only clears the listener, so events already posted to the main thread are dropped when they
     * run.
     */
    public void destroy() {
        clearListener();
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * The runnable reads the listener when it runs, not when it is posted. A listener that is
     * replaced or cleared in between decides whether the event is delivered and to whom.
     */
    protected void dispatchEvent(final AdEvent event) {
        TaskManager.getInstance().runMainThread(() -> {
            deliverEvent(event);
        });
    }

    private void deliverEvent(AdEvent event) {
        if (listener != null) {
            listener.onAdEvent(event);
        }
    }

    protected String getAdUnitId() {
        return unitId;
    }

    protected AdEventListener getListener() {
        return listener;
    }

    protected AdsFormat getFormat() {
        return format;
    }

    protected Context getContext() {
        return context;
    }
}
