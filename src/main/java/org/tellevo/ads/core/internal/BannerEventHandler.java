package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.manager.banner.BannerSize;

public final class BannerEventHandler implements AdEventListener {

    private WeakReference activityRef;
    private final BannerAdWrapper bannerAd;
    private final InternalAdListener listener;

    public BannerEventHandler(Context context, String adUnitId, BannerSize size, InternalAdListener listener) {
        if (context instanceof Activity) {
            activityRef = new WeakReference((Activity) context);
        }
        this.listener = listener;
        bannerAd = new BannerAdWrapper(context, adUnitId, size);
        bannerAd.setListener(this);
    }

    public void load() {
        bannerAd.load(new AdsLoadCallback() {
            @Override
            public void onAdLoaded(Object ad) {
                GoogleBannerAd bannerAd = (GoogleBannerAd) ad;
                if (isActivityGone()) {
                    AdsLog.wTag("BannerEventHandler", "Skipping call ads listener, because activity is destroy.");
                    return;
                }
                listener.onAdLoaded(bannerAd);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                if (isActivityGone()) {
                    AdsLog.wTag("BannerEventHandler", "Skipping call ads listener, because activity is destroy.");
                    return;
                }
                listener.onAdLoadFailed(error);
            }
        });
    }

    // True when the hosting activity is destroyed or finishing.
    private boolean isActivityGone() {
        WeakReference weakReference = activityRef;
        return weakReference != null && weakReference.get() != null
                && (((Activity)activityRef.get()).isDestroyed() || ((Activity)activityRef.get()).isFinishing());
    }

    @Override
    public void onAdEvent(AdEvent event) {
        switch (event) {
            case IMPRESSION:
                listener.onAdDisplayed();
                break;
            case CLICK:
                listener.onAdClicked();
                break;
        }
    }

    public void destroy() {
        AdsLog.iTag("BannerEventHandler", "ad start destroy...");
        bannerAd.clearListener();
    }
}
