/*
 * Keeps one AdEventListener per ad unit id in a static concurrent map shared by the whole process,
 * so code that raises ad events can find the listener registered for that unit. All three
 * operations ignore blank ids, and add never stores a null listener. Any Throwable is reported as
 * a crash event and swallowed, and in that case getCallback returns null.
 */
package org.tellevo.ads.core.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.utils.StringUtils;

/**
 * 按广告单元ID管理广告事件回调
 */

public abstract class AdsCallbackManager {
    /**
     * Because the map is static, a registration lasts until removeCallback is called for its id; a
     * second add for the same id replaces the first listener.
     */
    private static final Map callbacks = new ConcurrentHashMap();

    public static AdEventListener getCallback(String id) {
        try {
            // The blank check also keeps null keys away from ConcurrentHashMap, which would throw
            // on them; an id that is not registered gives null.
            if (!StringUtils.isBlank(id) && callbacks.containsKey(id)) {
                AdEventListener adEventListener = (AdEventListener) callbacks.get(id);
                AdsLog.iTag("AdsCallbackManager", "get callback(id=%s, callback=%s, size=%d)", id, adEventListener, callbacks.size());
                return adEventListener;
            }
        } catch (Throwable throwable) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format("handle get ads callback cache unit id: %s cache has error, map: %s error%s",
                    id, callbacks, throwable.getLocalizedMessage()));
            IEventService eventService = getEventService();
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
        return null;
    }


    public static void removeCallback(String id) {
        try {
            if (!StringUtils.isBlank(id)) {
                // Removing an id that is not present does nothing; the size logged afterwards is
                // the number of listeners left.
                callbacks.remove(id);
                AdsLog.iTag("AdsCallbackManager", "remove callback(id=%s, size=%d)", id, callbacks.size());
            }
        } catch (Throwable throwable) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format("handle remove ads callback cache unit id: %s cache has error, map: %s error%s",
                    id, callbacks, throwable.getLocalizedMessage()));
            IEventService eventService = getEventService();
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
    }


    public static void addCallback(String id, AdEventListener callbackRef) {
        try {
            if (!StringUtils.isBlank(id) && callbackRef != null) {
                callbacks.put(id, callbackRef);
                AdsLog.iTag("AdsCallbackManager", "add callback(id=%s, callback=%s, size=%d)", id, callbackRef, callbacks.size());
            }
        } catch (Throwable throwable) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format("handle add ads callback cache unit id: %s cache has error, map: %s error%s",
                    id, callbacks, throwable.getLocalizedMessage()));
            IEventService eventService = getEventService();
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
    }

    /**
     * The service is looked up on each failure rather than stored, so it is fetched only when an
     * error has to be reported.
     */
    private static IEventService getEventService() {
        return ModuleManager.getInstance().getService(IEventService.class);
    }
}
