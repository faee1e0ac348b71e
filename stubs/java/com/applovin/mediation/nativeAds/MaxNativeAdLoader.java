// Stand-in for the AppLovin MAX SDK (ad service): loads native ads and renders them into a view.
// A load answers on the main thread (see MaxAd for the settings that make it fail); a tap on the
// rendered view reports a click.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAd ad = MaxAd.serve(adUnitId, "NATIVE");
            MaxNativeAdListener l = listener;
            if (l == null) return;
            if (ad == null) l.onNativeAdLoadFailed(adUnitId, MaxAd.noFill());
            else l.onNativeAdLoaded(null, ad);
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (view == null || ad == null || ad.getNativeAd() == null) return false;
        MaxNativeAd assets = ad.getNativeAd();
        setText(view.getTitleTextView(), assets.getTitle());
        setText(view.getBodyTextView(), assets.getBody());
        setText(view.getAdvertiserTextView(), assets.getAdvertiser());
        View cta = view.getCallToActionButton();
        if (cta instanceof TextView) ((TextView) cta).setText(assets.getCallToAction());
        View.OnClickListener click = v -> {
            if (listener != null) listener.onNativeAdClicked(ad);
        };
        view.setOnClickListener(click);
        if (cta != null) cta.setOnClickListener(click);
        return true;
    }

    private static void setText(TextView view, String text) {
        if (view != null) view.setText(text);
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
    }
}
