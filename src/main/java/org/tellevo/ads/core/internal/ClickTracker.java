/*
 * Passes a click tracking key and the application context to RetryTrackerManager, then logs when
 * the manager reports completion.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.log.AdsLog;

public class ClickTracker {

    private final Context appContext;
    private final String trackingKey;
    private boolean tracking = false;

    private ClickTracker(Context context, String trackingKey) {
        // Keeps the application context, so the tracker does not hold on to an Activity.
        this.appContext = context.getApplicationContext();
        this.trackingKey = trackingKey;
    }

    public static void track(Context context, String trackingKey) {
        // Each call builds a fresh tracker, so the tracking flag guards only that one instance.
        new ClickTracker(context, trackingKey).startTracking();
    }

    private synchronized void startTracking() {
        if (tracking) {
            return;
        }
        AdsLog.iTag("ClickTracker", "start tracking...");
        final ClickTracker clickTracker = this;
        // The callback captures this tracker so the completion log names its key.
        RetryTrackerManager.getInstance().addClickTracker(appContext, trackingKey, () -> clickTracker.logCompleted());
        this.tracking = true;
    }

    private void logCompleted() {
        AdsLog.iTag("ClickTracker", "tracker %s was completed!", this.trackingKey);
    }

    public interface Callback2 {

        void onComplete();
    }
}
