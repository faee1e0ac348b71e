/*
 * Loads and shows native ads through a NativeAdsManager, reporting the load outcome to a one-shot
 * NativeAdLoadCallback and later ad events to a BeesNativeAdListener. A successful load hands the
 * caller the BeesNativeAd fetched from the manager rather than this loader. A load success with no
 * ad available becomes a no-fill failure. Ad events never clear the listener; only destroy does,
 * before destroying the manager. setAdListener, show and destroy act inside tasks passed to
 * TaskManager's runMainThread, while loadAd and isReady run on the caller's thread.
 */
package com.brinerix.sdk.internal;

import android.content.Context;
import android.view.ViewGroup;

import com.brinerix.sdk.ads.BeesNativeAdLoader;
import com.brinerix.sdk.callback.NativeAdLoadCallback;
import com.brinerix.sdk.listener.BeesNativeAdListener;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.listener.AdsAdapterListener;
import org.tellevo.ads.core.manager.nativead.BeesNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;
import org.tellevo.ads.core.manager.nativead.NativeAdsManager;

public final class NativeAdLoaderImpl extends BeesNativeAdLoader {

    private static final String TAG = "BeesNativeAdLoader";

    private final NativeAdsManager adsManager;
    private BeesNativeAdListener listener;
    /**
     * Pending load receiver; replaced by each loadAd and reset to null after one outcome is
     * delivered.
     */
    private AdLoadCallback loadCallback;

    public NativeAdLoaderImpl(Context context, String adUnitId) {
        AdsLog.dTag(TAG, "Ad(context=%s, adUnitId=%s)", context, adUnitId);
        adsManager = new NativeAdsManager(context, adUnitId);
        adsManager.setListener(new AdsAdapterListener() {

            @Override
            public void onAdLoaded() {
                // The ad is fetched from the manager when the load event arrives; if getNativeAd
                // returns null the caller gets AdsError.createAdNotFillError instead, so
                // onAdLoaded here is only called with a non-null ad, matching its @NonNull
                // parameter.
                if (loadCallback != null) {
                    BeesNativeAd nativeAd = adsManager.getNativeAd();
                    if (nativeAd != null) {
                        AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, callback=%s)",
                                adUnitId, "onAdLoaded", loadCallback);
                        loadCallback.onAdLoaded(nativeAd);
                    } else {
                        AdsError error = AdsError.createAdNotFillError();
                        AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, error=%s, callback=%s)",
                                adUnitId, "onAdLoadFailed", error, loadCallback);
                        loadCallback.onAdLoadFailed(error);
                    }
                    // Cleared after either branch, so one loadAd produces at most one callback
                    // call even if the manager reports success again.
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
            public void onAdImpression() {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, listener=%s)",
                        adUnitId, "onAdDisplayed", listener);
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdDisplayFailed(AdsError error) {
                AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=%s, error=%s, listener=%s)",
                        adUnitId, "onAdDisplayFailed", error, listener);
                if (listener != null) {
                    listener.onAdDisplayFailed(error);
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
        });
    }

    @Override
    public void destroy() {
        TaskManager.getInstance().runMainThread(this::destroyAd);
    }

    @Override
    public String getAdUnitId() {
        return adsManager.getAdUnitId();
    }

    @Override
    public boolean isReady() {
        // Answered straight from the manager on the caller's thread, not through runMainThread.
        return adsManager.isAdReady();
    }

    @Override
    public void setAdListener(BeesNativeAdListener listener) {
        TaskManager.getInstance().runMainThread(() -> applyListener(listener));
    }

    @Override
    public void show(ViewGroup container, BeesNativeViewBinder binder) {
        // Container and binder are captured and passed to the manager only when the queued task
        // runs.
        TaskManager.getInstance().runMainThread(() -> showAd(container, binder));
    }

    public void loadAd(NativeAdLoadCallback callback) {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, callback=%s) start loading..", adsManager.getAdUnitId(), callback);
        this.loadCallback = callback;
        // The callback is stored before the load starts so that a result reported during
        // adsManager.loadAd still reaches it.
        adsManager.loadAd();
    }

    private void applyListener(BeesNativeAdListener listener) {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, listener=%s) start listener...", adsManager.getAdUnitId(), listener);
        this.listener = listener;
    }

    private void showAd(ViewGroup container, BeesNativeViewBinder binder) {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=showAd, container=%s, binder=%s)",
                adsManager.getAdUnitId(), container, binder);
        adsManager.showAd(container, binder);
    }

    private void destroyAd() {
        AdsLog.dTag(TAG, "Ad(adUnitId=%s, action=destroy)", adsManager.getAdUnitId());
        // Clearing the listener before destroying the manager means events raised during or after
        // destruction are logged but not forwarded.
        listener = null;
        adsManager.destroy();
    }
}
