package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.log.AdsLog;

public class ImpressionTracker {
    /**
     * Minimum amount of time a view must be visible before the impression can be tracked.
     */
    private static final long MIN_VISIBLE_MS = 1000;

    /**
     * Id handed to the retry tracker manager.
     */
    private final String trackerId;

    /**
     * Reports visibility changes to the viewability timer.
     */
    private final ViewVisibilityTracker visibilityMonitor;

    /**
     * Accumulates visible time from visibility callbacks; cleared once tracking starts.
     */
    private ViewabilityTimer viewabilityTimer;

    /**
     * The application context.
     */
    private final Context appContext;

    /**
     * Called when this impression tracker completed.
     */
    private final TrackerCallback completionListener;

    /**
     * Whether tracking has already been started.
     */
    private boolean started;

    private ImpressionTracker(
            final Context context,
            final String trackerId,
            final ViewVisibilityTracker visibilityTracker,
            final TrackerCallback listener) {
        this.trackerId = trackerId;
        this.visibilityMonitor = visibilityTracker;
        this.viewabilityTimer = new ViewabilityTimer();
        this.appContext = context.getApplicationContext();

        this.completionListener = listener;
        this.started = false;
    }

    /**
     * Returns a new {@code ImpressionTracker} whose timer listens to the given visibility tracker.
     */
    public static ImpressionTracker create(
            final Context context,
            final String trackerId,
            final ViewVisibilityTracker visibilityTracker,
            final TrackerCallback listener) {
        ImpressionTracker impressionTracker =
                new ImpressionTracker(context, trackerId, visibilityTracker, listener);
        visibilityTracker.addListener(impressionTracker.viewabilityTimer);
        return impressionTracker;
    }

    /**
     * Hands the impression over to the retry tracker manager once and stops listening for
     * visibility changes.
     */
    private synchronized void startTracking() {
        if (started) {
            return;
        }

        AdsLog.iTag("ImpressionTracker", "start tracking...");
        RetryTrackerManager.getInstance().addImpressionTracker(appContext, trackerId,
                new TrackerCallback() {
                    @Override
                    public void onComplete() {
                        AdsLog.iTag("ImpressionTracker", "tracker %s was completed!", trackerId);

                        if (completionListener != null) {
                            completionListener.onComplete();
                        }
                    }
                });
        visibilityMonitor.removeListener(viewabilityTimer);
        viewabilityTimer = null;

        started = true;
    }

    /**
     * Callback to notify clients when the {@code ImpressionTracker} completes.
     */
    public interface TrackerCallback {
        /**
         * Called when the tracker has completed.
         */
        void onComplete();
    }

    class ViewabilityTimer implements ViewVisibilityTracker.VisibilityListener {
        /**
         * Approximate number of milliseconds the view has been visible.
         */
        private long visibleMs;

        public ViewabilityTimer() {
            visibleMs = 0;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Each visible callback counts as 250 ms; a hidden one resets the count.
            if (visible) {
                visibleMs += 250L;
            } else {
                visibleMs = 0;
            }
            if (visibleMs >= MIN_VISIBLE_MS) {
                startTracking();
            }
        }
    }
}
