/*
 * Holds the state shared by loaded ads: channel, format, ad unit id and the moment the object was
 * built. It also looks up the event service once from ModuleManager. Subclasses supply the view
 * object and send events through addEvent.
 */
package org.tellevo.ads.core.internal;

import android.os.SystemClock;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.core.AdsUtils;

public abstract class BaseAd {

    private final long createdTime;
    private final IEventService eventService;
    private final AdsChannel channel;
    private final AdsFormat format;
    private final String adUnitId;

    public BaseAd(AdsChannel channel, AdsFormat format, String adUnitId) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.channel = channel;
        // elapsedRealtime counts from boot and ignores wall-clock changes, so the age check cannot
        // jump when the user changes the time.
        this.createdTime = SystemClock.elapsedRealtime();
        this.eventService = ModuleManager.getInstance().getService(IEventService.class);
    }

    @Override
    public String toString() {
        return String.format("Ad(adsFormat=%s, adsChannel=%s, adUnitId=%s, ad=%s}", getFormat().getLabel(), getChannel().getName(), getAdUnitId(), getAdView());
    }

    protected final void addEvent(AdsEvent event) {
        // ModuleManager may not provide the service; events are then dropped without error.
        if (eventService != null) {
            eventService.addEvent(event);
        }
    }

    public abstract Object getAdView();

    public final String getAdUnitId() {
        return adUnitId;
    }

    public final AdsChannel getChannel() {
        return channel;
    }

    public final AdsFormat getFormat() {
        return format;
    }

    public final boolean isExpired() {
        // The creation time is shifted back by 60000 ms, so the age check in AdsUtils treats the
        // ad as one minute older than it is.
        return AdsUtils.isAdExpired(getFormat(), this.createdTime - 60000L);
    }
}
