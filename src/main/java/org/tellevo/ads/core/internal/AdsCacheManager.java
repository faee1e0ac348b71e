/*
 * Process-wide singleton that keeps fullscreen ad instances in a concurrent map keyed by ad unit
 * id, so an ad stored in one place can be looked up or taken out elsewhere by its id. put stores
 * an instance, get reads it without removing it, and remove takes it out of the map. Each
 * operation catches any Throwable, reports it as a crash event through the event service fetched
 * once in the constructor, and then returns null instead of throwing.
 */
package org.tellevo.ads.core.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;

/**
 * 广告实例缓存
 */

public class AdsCacheManager {

    private final Map cache = new ConcurrentHashMap();
    private final IEventService eventService;

    private static final AdsCacheManager instance = new AdsCacheManager();

    public static AdsCacheManager getInstance() {
        return instance;
    }

    /**
     * Returns true when the id is absent. If containsKey throws, for example on a null id, which
     * ConcurrentHashMap rejects, it reports the crash and returns false. Callers then treat the id
     * as present and make the map call, whose own exception is caught by their handler.
     */
    private boolean isNotCached(String id) {
        boolean existCache = false;
        try {
            existCache = cache.containsKey(id);
        } catch (Throwable throwable) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format("handle ads unit id: %s cache has error, map: %s error%s",
                    id, cache, throwable.getLocalizedMessage()));
            if (eventService != null) {
                eventService.addEvent(event);
            }
            return false;
        }
        return !existCache;
    }

    private AdsCacheManager() {
        // Every report below checks this field for null, so a missing IEventService only means
        // that errors go unreported.
        this.eventService = ModuleManager.getInstance().getService(IEventService.class);
    }

    public synchronized BaseFullscreenAd remove(String id) {
        try {
            if (isNotCached(id)) {
                return null;
            }
            BaseFullscreenAd impl = (BaseFullscreenAd) cache.remove(id);
            AdsLog.eTag("AdsCacheManager", "remove Cache Id: %s, impl=%s", id, impl);
            return impl;
        } catch (Throwable throwable) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format("handle remove ads cache unit id: %s cache has error, map: %s error%s",
                    id, cache, throwable.getLocalizedMessage()));
            if (eventService != null) {
                eventService.addEvent(event);
            }
            return null;
        }
    }

    /**
     * put is not synchronized and relies on the map's own thread safety; putting an id again
     * replaces the earlier instance.
     */
    public void put(String id, BaseFullscreenAd impl) {
        try {
            AdsLog.eTag("AdsCacheManager", "add Cache Id: %s, impl=%s", id, impl);
            cache.put(id, impl);
        } catch (Throwable throwable) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format("handle add ads cache unit id: %s cache has error, map: %s error%s",
                    id, cache, throwable.getLocalizedMessage()));
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
    }

    public synchronized BaseFullscreenAd get(String id) {
        try {
            return isNotCached(id) ? null : (BaseFullscreenAd) cache.get(id);
        } catch (Throwable throwable) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format("handle get ads cache unit id: %s cache has error, map: %s error%s",
                    id, cache, throwable.getLocalizedMessage()));
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
        return null;
    }
}
