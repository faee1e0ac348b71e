// Stand-in for the AppLovin MAX SDK (ad service): what its interstitial, rewarded and app-open ads share.
// A load answers on the main thread with an ad for the unit id (see MaxAd for the settings that make it
// fail); a show calls displayed, revenue paid, the reward for rewarded ads, then hidden.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final String format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdRequestListener requestListener;
    private MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setRequestListener(MaxAdRequestListener listener) {
        requestListener = listener;
    }

    public void loadAd() {
        if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
        MAIN.post(() -> {
            MaxAd ad = MaxAd.serve(adUnitId, format);
            loadedAd = ad;
            MaxAdListener l = listener;
            if (l == null) return;
            if (ad == null) l.onAdLoadFailed(adUnitId, MaxAd.noFill());
            else l.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    void show() {
        MaxAd ad = loadedAd;
        MaxAdListener l = listener;
        MaxAdRevenueListener revenue = revenueListener;
        loadedAd = null;
        MAIN.post(() -> {
            if (l == null) return;
            if (ad == null) {
                l.onAdDisplayFailed(null, new MaxError(-23, "Ad not ready"));
                return;
            }
            l.onAdDisplayed(ad);
            if (revenue != null) revenue.onAdRevenuePaid(ad);
            onShown(l, ad);
            l.onAdHidden(ad);
        });
    }

    /** Between displayed and hidden: the rewarded ad grants its reward here. */
    void onShown(MaxAdListener listener, MaxAd ad) {
    }

    public void destroy() {
        loadedAd = null;
        listener = null;
        revenueListener = null;
    }
}
