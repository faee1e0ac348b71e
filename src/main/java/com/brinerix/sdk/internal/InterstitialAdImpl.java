/*
 * Wraps a FullscreenAdsManager created for the INTERSTITIAL format and routes its adapter events
 * into two channels. loadAd stores a one-shot InterstitialAdLoadCallback. The first load success
 * or failure fires it and clears it, and on success the caller receives this wrapper as the ad.
 * Display, click and impression events go to an optional BrineRixListener, which is cleared after
 * onAdHidden. setAdListener and show act through TaskManager's runMainThread, and show takes two
 * such hops before the manager is asked to display.
 */
package com.brinerix.sdk.internal;

import android.app.Activity;
import android.content.Context;

import com.brinerix.sdk.ads.BeesInterstitialAd;
import com.brinerix.sdk.callback.InterstitialAdLoadCallback;
import com.brinerix.sdk.listener.BrineRixListener;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.listener.AdsAdapterListener;
import org.tellevo.ads.core.manager.fullscreen.FullscreenAdsManager;

public final class InterstitialAdImpl extends BeesInterstitialAd {

    private static final String TAG = "BeesInterstitialAd";

    private final FullscreenAdsManager adsManager;
    private BrineRixListener listener;
    /**
     * Pending load receiver; a later loadAd overwrites it, and it is set to null as soon as either
     * load outcome is delivered.
     */
    private AdLoadCallback loadCallback;

    public InterstitialAdImpl(Context context, String adUnitId) {
        AdsLog.dTag(TAG, "Ad(context=%s, adUnitId=%s)", context, adUnitId);
        adsManager = new FullscreenAdsManager(context, AdsFormat.INTERSTITIAL, adUnitId);
        adsManager.setListener(new AdsAdapterListener() {

            @Override
            public void onAdLoaded() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, callback=%s)",
                        adUnitId, "onAdLoaded", loadCallback);
                // The null check plus reset makes delivery one-shot: a duplicate load event, or
                // one arriving with no pending loadAd, is only logged.
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(InterstitialAdImpl.this);
                    loadCallback = null;
                }
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, error=%s, callback=%s)",
                        adUnitId, "onAdLoadFailed", error, loadCallback);
                if (loadCallback != null) {
                    loadCallback.onAdLoadFailed(error);
                    loadCallback = null;
                }
            }

            @Override
            public void onAdDisplayed() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdDisplayed", listener);
                if (listener != null) {
                    listener.onAdDisplayed();
                }
            }

            @Override
            public void onAdDisplayFailed(AdsError error) {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdDisplayFailed", listener);
                if (listener != null) {
                    listener.onAdDisplayFailed(error);
                }
            }

            @Override
            public void onAdHidden() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdHidden", listener);
                if (listener != null) {
                    listener.onAdHidden();
                    // Clearing here ties each listener to one display cycle; setAdListener must be
                    // called again before the next show to get its events.
                    listener = null;
                }
            }

            @Override
            public void onAdClicked() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdClicked", listener);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdImpression", listener);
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
        // The listener field is written inside the runMainThread task rather than during this
        // call.
        TaskManager.getInstance().runMainThread(() -> applyListener(listener));
    }

    @Override
    public void show(Activity activity) {
        // The argument check runs synchronously on the caller's thread before any task is queued.
        AdsUtils.checkNotNull(activity, "Activity cannot be null.");
        // Showing passes through runMainThread twice: this task logs in showOnMainThread, which
        // queues a second task, and only that second task calls showAdNow on the manager.
        TaskManager.getInstance().runMainThread(() -> showOnMainThread(activity));
    }

    private void showOnMainThread(Activity activity) {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, activity=%s) start showing...", adsManager.getAdUnitId(), activity);
        TaskManager.getInstance().runMainThread(() -> showAdNow(activity));
    }

    public void loadAd(InterstitialAdLoadCallback callback) {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, callback=%s) start loading...", adsManager.getAdUnitId(), callback);
        // Set before the manager starts loading so that an outcome reported from within
        // adsManager.loadAd is still delivered.
        this.loadCallback = callback;
        adsManager.loadAd();
    }

    private void applyListener(BrineRixListener listener) {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, listener=%s) start listener...", adsManager.getAdUnitId(), listener);
        this.listener = listener;
    }

    private void showAdNow(Activity activity) {
        adsManager.showAd(activity);
    }
}
