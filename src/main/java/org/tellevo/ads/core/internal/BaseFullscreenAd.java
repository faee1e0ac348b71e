/*
 * Adds one replaceable event listener and an abstract show step to BaseAd, and forwards events
 * only while a listener is set.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;

public abstract class BaseFullscreenAd extends BaseAd {

    private AdEventListener listener;

    public BaseFullscreenAd(AdsChannel channel, AdsFormat format, String adUnitId) {
        super(channel, format, adUnitId);
    }

    public void setListener(AdEventListener adEventListener) {
        this.listener = adEventListener;
    }

    protected void dispatchEvent(AdEvent event) {
        if (listener != null) {
            listener.onAdEvent(event);
        }
    }

    public abstract void show(Activity activity);

    public void destroy() {
        AdsLog.iTag("BeesFullscreenAd", "Ad(format=%s, source=%s, adUnitId=%s) start destroy...", getFormat(), getChannel(), getAdUnitId());
        // After this, dispatchEvent drops every event until setListener is called again.
        this.listener = null;
    }

}
