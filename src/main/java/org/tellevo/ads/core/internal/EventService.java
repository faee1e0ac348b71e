/*
 * Queues ad analytics events, persists the queue through the cache service after every change, and
 * uploads events one at a time in arrival order. addEvent and sendEvent only submit tasks through
 * runEventTask, and every read or write of the queue happens inside such tasks. The head event
 * stays queued until its request succeeds; on failure it is retried after a delay rather than
 * dropped. The sending flag keeps a single request in flight, and the paused flag stops new sends.
 */
package org.tellevo.ads.core.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventType;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.ICacheService;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;

public class EventService implements IEventService {
    private static final String TAG = "EventService";
    /**
     * paused blocks new sends. sending is claimed atomically before a request and released on
     * success, retry or recovery, so only one event request is in flight at a time.
     */
    private final AtomicBoolean paused = new AtomicBoolean();
    private final AtomicBoolean sending = new AtomicBoolean();
    /**
     * Touched only inside runEventTask tasks; created lazily by getQueue or replaced by
     * restoreQueue.
     */
    private List<AdsEvent> eventQueue;

    private ICacheService cacheService;
    private IDeviceInfoService deviceInfoService;
    private IRequestService requestService;
    private IConfigService configService;

    /**
     * Recovery resets the sending flag and reloads the persisted queue on the event task. The
     * crash handler installed here replaces the process-wide default uncaught exception handler.
     */
    @Override
    public void initialize(@Nullable ICacheService cacheService,
                           @Nullable IDeviceInfoService deviceInfoService,
                           @Nullable IRequestService requestService,
                           @Nullable IConfigService configService) {
        this.cacheService = cacheService;
        this.deviceInfoService = deviceInfoService;
        this.requestService = requestService;
        this.configService = configService;
        TaskManager.getInstance().runEventTask(this::recoverQueue);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }


    /**
     * Dropped entirely in debugger mode; otherwise enrichment, enqueueing and persisting happen on
     * the event task rather than on the caller's thread.
     */
    @Override
    public void addEvent(@NonNull AdsEvent event) {
        if (configService != null && configService.isDebuggerEnabled()) return;
        TaskManager.getInstance().runEventTask(() -> enqueueEvent(event));
    }

    /**
     * Also ignored in debugger mode; it only schedules an attempt, which sendNextEvent may skip.
     */
    @Override
    public void sendEvent() {
        if (configService != null && configService.isDebuggerEnabled()) return;
        TaskManager.getInstance().runEventTask(this::sendNextEvent);
    }

    /**
     * Pausing does not cancel a request already in flight, and resuming does not send by itself:
     * queued events wait for the next sendEvent call, such as from addEvent or a retry.
     */
    @Override
    public void pause() {
        paused.set(true);
    }

    @Override
    public void resume() {
        paused.set(false);
    }

    @Override
    public void destroy() {
        AdsLog.iTag(TAG, "release");
    }

    private List<AdsEvent> getQueue() {
        if (eventQueue == null) {
            eventQueue = new ArrayList<>();
        }
        return eventQueue;
    }

    private void recoverQueue() {
        sending.set(false);
        restoreQueue();
    }

    /**
     * A read failure or a missing cache service leaves an empty queue; a non-empty restored queue
     * starts sending right away.
     */
    private void restoreQueue() {
        try {
            if (cacheService != null) {
                eventQueue = cacheService.readObject("WgtAdsEventQueue", "AdsEventQueue", List.class);
            }
        } catch (Exception e) {
            eventQueue = null;
            AdsLog.iTag(TAG, "failed to read %s file (%s)", "AdsEventQueue", e.getMessage());
        }
        if (eventQueue != null) {
            AdsLog.iTag(TAG, "read %d events", eventQueue.size());
        } else {
            eventQueue = new ArrayList<>();
        }
        if (!eventQueue.isEmpty()) {
            sendEvent();
        }
    }


    /**
     * Persists before sending, so the event is stored through the cache service even if the upload
     * never completes.
     */
    private void enqueueEvent(AdsEvent event) {
        fillEventInfo(event);
        getQueue().add(event);
        AdsLog.iTag(TAG, "added event %d (%s)", getQueue().size(), event);
        persistQueue();
        sendEvent();
    }

    /**
     * Sends only the head event and leaves it queued; removal happens in onEventSent after
     * success. Returns early when there is no request service, when the queue is empty, while
     * paused, or when another send already holds the sending flag.
     */
    private void sendNextEvent() {
        if (requestService == null || getQueue().isEmpty()) return;
        if (paused.get()) {
            AdsLog.iTag(TAG, "is paused!");
            return;
        }
        if (sending.getAndSet(true)) {
            AdsLog.iTag(TAG, "is already sending!");
            return;
        }
        final AdsEvent event = getQueue().get(0);
        requestService.event("brinerix/trace/app/h5", event.build(), new EventListener(this));
    }

    /**
     * Rewrites the whole queue on each change, so the stored copy follows the in-memory order.
     */
    private void persistQueue() {
        if (cacheService != null) {
            cacheService.writeObject("WgtAdsEventQueue", "AdsEventQueue", getQueue());
        }
        AdsLog.iTag(TAG, "write %d events", getQueue().size());
    }

    /**
     * Removes the sent head, saves, then releases sending before chaining to the next event, so
     * the queue drains one request at a time.
     */
    private void onEventSent() {
        if (getQueue().isEmpty()) return;
        getQueue().remove(0);
        persistQueue();
        sending.set(false);
        sendNextEvent();
    }

    /**
     * Price and currency come from the ad unit info for the event's format and unit ID. They are
     * skipped for crash events and for events without a format, and info that is not valid JSON
     * leaves them unset. Device fields go through the deviceInfoService getters, so a privacy
     * denial yields their default IDs.
     */
    private void fillEventInfo(AdsEvent event) {
        if (configService != null) {
            event.setAppId(configService.getAppId());
            event.setSdkVersion(configService.getSdkVersion());
            AdsFormat adsFormat = event.getAdFormat();
            if (adsFormat != null && event.getEventFormat() != AdsEventType.CRASH) {
                String adUnitId = event.getAdUnitId();
                String bidInfo = configService.getAdUnitInfo(adsFormat, adUnitId);
                try {
                    JSONObject json = new JSONObject(bidInfo);

                    BidInfo parse = BidInfo.parse(json);
                    if (parse != null) {
                        event.setAdPrice(parse.getPrice());
                        event.setAdCurrency(parse.getCurrency());
                    }
                } catch (JSONException ignore) {

                }
            }
        }
        if (deviceInfoService != null) {
            event.setAppVersion(deviceInfoService.getAppVersion());
            event.setDeviceId(deviceInfoService.getDeviceId());
            event.setGoogleAdId(deviceInfoService.getGoogleAdId());

            event.setAppBundle(deviceInfoService.getAppPackageName());
            event.setDeviceBrand(deviceInfoService.getDeviceBrand());
            event.setDeviceManufacturer(deviceInfoService.getDeviceManufacturer());
            event.setDeviceModel(deviceInfoService.getDeviceModel());
            event.setOsName(deviceInfoService.getOsName());
            event.setOsVersion(deviceInfoService.getOsVersion());
        }
    }

    /**
     * Both callbacks hop back onto the event task runner before touching state. A failure keeps
     * the event at the head; after the delay of 3000 passed to runEventScheduleTask, it releases
     * sending and requests another attempt, repeating for as long as failures continue.
     */
    private static class EventListener implements IRequestService.RequestListener<JSONObject> {
        private final EventService slotService;

        public EventListener(EventService slotService) {
            this.slotService = slotService;

        }

        @Override
        public void onSuccess(JSONObject json) {
            AdsLog.iTag(TAG, "event send success!");
            TaskManager.getInstance().runEventTask(this::notifyEventSent);
        }

        @Override
        public void onFailed(String contentBody) {
            AdsLog.iTag(TAG, "event send failed: %s", contentBody);
            TaskManager.getInstance().runEventScheduleTask(this::retrySend, 3000);
        }

        private void notifyEventSent() {
            slotService.onEventSent();
        }

        private void retrySend() {
            slotService.sending.set(false);
            slotService.sendEvent();
        }
    }
}
