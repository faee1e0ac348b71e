/*
 * Coordinates one fullscreen ad request across up to two demand sources, a site demand and a
 * Google demand, each added only when the config service allows it. request() schedules the load
 * of every demand on the request thread. The first successful load is reported to the listener and
 * later ones are only recorded. A no-fill is reported only once every demand has failed and none
 * has loaded. show() orders the loaded demands by channel priority and tries them in turn, moving
 * to the next on an exception or when a demand is no longer ready. Display and interaction events
 * from the shown demand come back through onAdEvent and are forwarded to the listener.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.task.TaskManager;

public class FullscreenEventHandler implements AdEventListener {
    private final String adUnitId;
    private final AdsFormat format;
    private final InternalAdListener listener;
    /**
     * Held weakly and set only when the constructor receives an Activity; while it is null,
     * isActivityDestroyed never suppresses callbacks.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Every demand created for this ad unit, site before Google; its size is the number of
     * failures needed before a no-fill is reported.
     */
    private final List<ActivityAd> demands = new ArrayList<>();
    /**
     * Demands whose load succeeded, appended in arrival order and re-sorted by priority in show();
     * nothing here clears it, so a later show can still pick from earlier loads.
     */
    private final List<ActivityAd> readyDemands = new ArrayList<>();
    /**
     * Counts only failures that arrive while the activity is alive; failures after it is destroyed
     * or finishing return before this is incremented.
     */
    private int failedCount = 0;

    public FullscreenEventHandler(@NonNull Context context, @NonNull AdsFormat format, @NonNull String adUnitId,
                                  @NonNull InternalAdListener listener) {
        if (context instanceof Activity) {
            this.activityRef = new WeakReference<>((Activity) context);
        }
        this.adUnitId = adUnitId;
        this.format = format;
        this.listener = listener;
        // Demands are created up front so request() only has to start them; with a null config
        // service none are added and request() fails at once.
        addDemands(context);
    }

    private void addDemands(Context context) {
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        if (configService != null && configService.shouldRequestSite(format, adUnitId)) {
            AdsLog.iTag("FullscreenEventHandler", "Ad(format=%s, adUnitId=%s) add site demand...", format, adUnitId);
            demands.add(new SiteFullscreenDemand(context, format, adUnitId));
        }
        if (configService != null && configService.shouldRequestGoogle(adUnitId)) {
            AdsLog.iTag("FullscreenEventHandler", "Ad(format=%s, adUnitId=%s) add google demand...", format, adUnitId);
            demands.add(new GoogleFullscreenDemand(context, format, adUnitId));
        }
    }

    private void loadDemand(ActivityAd demand) {
        demand.load(new AdsLoadCallback<BaseFullscreenAd>() {
            @Override
            public void onAdLoaded(@NonNull BaseFullscreenAd responseInfo) {
                // Only the first loaded demand is reported to the listener
                if (readyDemands.isEmpty()) {
                    // When the activity is gone, this first result is neither reported nor added
                    // to readyDemands, so the next successful load is treated as the first again.
                    if (isActivityDestroyed()) {
                        AdsLog.wTag("FullscreenEventHandler", "Skipping call ads listener, because activity is destroy.");
                        return;
                    }
                    AdsLog.iTag("FullscreenEventHandler", "Ad(format=%s, adUnitId=%s, action=onAdLoaded)", format, adUnitId);
                    listener.onAdLoaded(responseInfo);
                }
                // Added after the listener call, so a second success sees a non-empty list and is
                // only stored.
                readyDemands.add(demand);
            }

            @Override
            public void onAdLoadFailed(@NonNull AdsError error) {
                if (isActivityDestroyed()) {
                    AdsLog.wTag("FullscreenEventHandler", "Skipping call ads listener, because activity is destroy.");
                    return;
                }
                failedCount++;
                // Example: with two demands, the first failure gives 1 of 2 and nothing is sent;
                // the second gives 2 of 2 and, if neither loaded, one no-fill is sent. If either
                // demand had loaded, no failure is reported.
                if (failedCount == demands.size() && readyDemands.isEmpty()) {
                    AdsLog.iTag("FullscreenEventHandler", "Ad(format=%s, adUnitId=%s, action=onAdLoadFailed)", format, adUnitId);
                    listener.onAdLoadFailed(AdsError.createAdNotFillError());
                }
            }
        });
    }

    public void request() {
        AdsLog.iTag("FullscreenEventHandler", "Ad(format=%s, adUnitId=%s) start request...", format, adUnitId);
        // No demand was allowed for this format and ad unit, so fail synchronously instead of
        // waiting for callbacks that will never come.
        if (demands.isEmpty()) {
            listener.onAdLoadFailed(AdsError.createAdNotFillError());
        } else {
            for (ActivityAd demand : demands) {
                // Each demand loads independently on the request thread, so results may arrive in
                // any order.
                TaskManager.getInstance().runRequestThread(() -> startLoad(demand));
            }
        }
    }

    private boolean isActivityDestroyed() {
        // True only when the activity is still referenced and is destroyed or finishing; a missing
        // or collected reference counts as alive.
        return activityRef != null
                && activityRef.get() != null
                && (activityRef.get().isDestroyed()
                || activityRef.get().isFinishing());
    }

    private void startLoad(@NonNull ActivityAd demand) {
        loadDemand(demand);
    }

    public void show(@NonNull Activity activity) {
        if (readyDemands.isEmpty()) {
            AdEvent event = AdEvent.DISPLAY_FAILED;
            // AdEvent is an enum, so the error is stored on the shared DISPLAY_FAILED constant and
            // read back by onAdEvent straight away.
            event.setError(AdsError.createAdNotReadyError());
            onAdEvent(event);
        } else {
            // Higher channel priority first
            Collections.sort(readyDemands, (o1, o2) -> Integer.compare(o2.getChannel().getPriority(), o1.getChannel().getPriority()));
            // o2 is compared with o1, giving descending order: a demand with priority 2 is tried
            // before one with priority 1; showFrom walks down from index 0.
            showFrom(activity, 0);
        }
    }

    private void showFrom(@NonNull Activity activity, int index) {
        // Every ready demand was skipped or threw, which means the loads have since gone stale, so
        // the display fails as expired.
        if (index >= readyDemands.size()) {
            AdEvent event = AdEvent.DISPLAY_FAILED;
            event.setError(AdsError.createAdExpiredError());
            onAdEvent(event);
            return;
        }

        ActivityAd demand = readyDemands.get(index);
        // A demand can have loaded but since expired or been consumed, so readiness is checked
        // again at show time.
        if (demand.isReady()) {
            try {
                if (demand.getChannel() == AdsChannel.SITE) {
                    // Site ads register this handler under the ad unit id with AdsCallbackManager
                    // before showing.
                    AdsCallbackManager.addCallback(adUnitId, this);
                }
                AdsLog.iTag("FullscreenEventHandler", "Ad(format=%s, adUnitId=%s, source=%s)", format, adUnitId, demand.getChannel());
                // Events from the shown demand come back to onAdEvent, which relays them to the
                // listener.
                demand.setListener(this);
                demand.show(activity);
            } catch (Exception e) {
                // An exception while showing falls through to the next demand by priority instead
                // of reaching the caller.
                showFrom(activity, index + 1);
            }
        } else {
            showFrom(activity, index + 1);
        }
    }

    @Override
    public void onAdEvent(@NonNull AdEvent event) {
        // Any AdEvent value not listed here produces no listener call.
        switch (event) {
            case DISPLAYED:
                listener.onAdDisplayed();
                break;
            case CLICK:
                listener.onAdClicked();
                break;
            case IMPRESSION:
                listener.onAdImpression();
                break;
            case HIDDEN:
                listener.onAdHidden();
                break;
            case DISPLAY_FAILED:
                listener.onAdDisplayFailed(event.getError());
                break;
            case REWARD_EARNED:
                listener.onAdUserRewarded();
                break;
        }
    }

    public void destroy() {
        AdsLog.iTag("FullscreenEventHandler", "Ad(format=%s, adUnitId=%s) start destroy...", format, adUnitId);
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        // Each demand releases its own resources; readyDemands still refers to the same objects.
        for (ActivityAd demand : demands) {
            demand.destroy();
        }
    }
}
