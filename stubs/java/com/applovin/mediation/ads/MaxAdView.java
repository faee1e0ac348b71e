// Stand-in for the AppLovin MAX SDK (ad service): a banner view. A load answers on the main thread
// with loaded, then displayed (or load failed, see MaxAd's settings).
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxFullscreenAd.MAIN.post(() -> {
            MaxAd ad = MaxAd.serve(adUnitId, "BANNER");
            MaxAdViewAdListener l = listener;
            if (l == null) return;
            if (ad == null) {
                l.onAdLoadFailed(adUnitId, MaxAd.noFill());
                return;
            }
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.LTGRAY);
            label.setGravity(Gravity.CENTER);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            l.onAdLoaded(ad);
            // This stub calls onAdDisplayed for a banner, unlike AppLovin MAX, which does not call
            // it for banner views.
            l.onAdDisplayed(ad);
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
