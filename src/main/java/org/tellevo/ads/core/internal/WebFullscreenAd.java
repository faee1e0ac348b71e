/*
 * A fullscreen ad whose show and destroy do nothing and whose view is always null.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.webkit.WebView;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;

public class WebFullscreenAd extends BaseFullscreenAd {

    public WebFullscreenAd(AdsChannel channel, AdsFormat format, String adUnitId) {
        super(channel, format, adUnitId);
    }

    @Override
    public void show(Activity activity) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public WebView getAdView() {
        return null;
    }

}
