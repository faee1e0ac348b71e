/*
 * Wraps a FullscreenAdsManager created for the APP_OPEN format and routes its adapter events into
 * two channels. A load request stores a one-shot AppOpenAdLoadCallback. The adapter's load success
 * or failure fires it once and then clears it, and on success the caller receives this wrapper
 * itself as the loaded ad. Display events go to a BrineRixListener set through setAdListener and
 * are dropped when none is set. setAdListener and show do their work inside tasks passed to
 * TaskManager's runMainThread, while loadAd runs on the caller's thread.
 */
package com.brinerix.sdk.internal;

import android.app.Activity;
import android.content.Context;

import com.brinerix.sdk.ads.BeesAppOpenAd;
import com.brinerix.sdk.callback.AppOpenAdLoadCallback;
import com.brinerix.sdk.listener.BrineRixListener;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.listener.AdsAdapterListener;
import org.tellevo.ads.core.manager.fullscreen.FullscreenAdsManager;

public final class AppOpenAdImpl extends BeesAppOpenAd {

    private static final String TAG = "BeesAppOpenAd";

    private final FullscreenAdsManager adsManager;
    private BrineRixListener listener;
    /**
     * Pending load receiver, non-null only between loadAd and the next load success or failure; a
     * second loadAd before then replaces the earlier callback, which then never hears back.
     */
    private AdLoadCallback loadCallback;

    public AppOpenAdImpl(Context context, String adUnitId) {
        AdsLog.dTag(TAG, "Ad(context=%s, adUnitId=%s)", context, adUnitId);
        adsManager = new FullscreenAdsManager(context, AdsFormat.APP_OPEN, adUnitId);
        adsManager.setListener(new AdsAdapterListener() {

            @Override
            public void onAdLoaded() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, callback=%s)", adUnitId, "onAdLoaded", loadCallback);
                // Checked and then cleared, so a repeated load event after the first is logged but
                // not forwarded.
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(AppOpenAdImpl.this);
                    loadCallback = null;
                }
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, error=%s, callback=%s)", adUnitId, "onAdLoadFailed", error, loadCallback);
                if (loadCallback != null) {
                    loadCallback.onAdLoadFailed(error);
                    loadCallback = null;
                }
            }

            @Override
            public void onAdDisplayed() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)", adUnitId, "onAdDisplayed", listener);
                if (listener != null) {
                    listener.onAdDisplayed();
                }
            }

            @Override
            public void onAdDisplayFailed(AdsError error) {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)", adUnitId, "onAdDisplayFailed", listener);
                if (listener != null) {
                    listener.onAdDisplayFailed(error);
                }
            }

            @Override
            public void onAdHidden() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)", adUnitId, "onAdHidden", listener);
                if (listener != null) {
                    listener.onAdHidden();
                    // Dropping the listener once the ad closes means events from a later show
                    // reach nobody unless setAdListener is called again.
                    listener = null;
                }
            }

            @Override
            public void onAdClicked() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)", adUnitId, "onAdClicked", listener);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)", adUnitId, "onAdImpression", listener);
                if (listener != null) {
                    listener.onAdImpression();
                }
            }
        });
    }

    @Override
    public String getAdUnitId() {
        return adsManager.getAdUnitId();
    }

    @Override
    public void setAdListener(BrineRixListener listener) {
        // The field is assigned inside the task given to runMainThread, not during this call
        // itself.
        TaskManager.getInstance().runMainThread(() -> applyListener(listener));
    }

    @Override
    public void show(Activity activity) {
        // The activity is checked on the calling thread, before the show task is queued.
        AdsUtils.checkNotNull(activity, "Activity cannot be null.");
        TaskManager.getInstance().runMainThread(() -> showInternal(activity));
    }

    public void loadAd(AppOpenAdLoadCallback callback) {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, listener=%s) start loading...", adsManager.getAdUnitId(), callback);
        // Stored before adsManager.loadAd so that a result reported during that call already finds
        // the callback.
        this.loadCallback = callback;
        adsManager.loadAd();
    }

    private void applyListener(BrineRixListener listener) {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, listener=%s) start listener...", adsManager.getAdUnitId(), listener);
        this.listener = listener;
    }

    private void showInternal(Activity activity) {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, activity=%s) start showing...", adsManager.getAdUnitId(), activity);
        adsManager.showAd(activity);
    }
}
