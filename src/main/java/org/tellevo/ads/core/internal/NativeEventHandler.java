/*
 * Owns a NativeAdWrapper for one ad unit and forwards its load results and ad events to an
 * InternalAdListener. At construction it registers itself as the wrapper's event listener. loadAd
 * forwards the loaded ad or the error unless the hosting Activity is gone. onAdEvent translates
 * display failures, impressions and clicks, and destroy detaches the wrapper's listener.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Objects;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

public final class NativeEventHandler implements AdEventListener {

    private final NativeAdWrapper adWrapper;
    /**
     * Set only when the context is an Activity, and held weakly so a pending load does not keep
     * the Activity alive; otherwise it stays null.
     */
    private WeakReference activityRef;
    private final InternalAdListener listener;

    public NativeEventHandler(Context context, String unitId, InternalAdListener listener) {
        if (context instanceof Activity) {
            this.activityRef = new WeakReference((Activity) context);
        }
        this.listener = listener;
        this.adWrapper = new NativeAdWrapper(context, unitId);
        this.adWrapper.setListener(this);
    }

    public void loadAd() {
        this.adWrapper.load(new AdsLoadCallback() {
            @Override
            public void onAdLoadFailed(AdsError error) {
                if (isActivityFinished()) {
                    AdsLog.wTag("NativeEventHandler", "Skipping call ads listener, because activity is destroy.");
                    return;
                }
                listener.onAdLoadFailed(error);
            }

            @Override
            public void onAdLoaded(Object ad) {
                onAdLoaded((GoogleNativeAd) ad);
            }

            public void onAdLoaded(GoogleNativeAd ad) {
                if (isActivityFinished()) {
                    AdsLog.wTag("NativeEventHandler", "Skipping call ads listener, because activity is destroy.");
                    return;
                }
                listener.onAdLoaded(ad);
            }
        });
    }

    private boolean isActivityFinished() {
        // False when there is no Activity reference or it has been collected, so results are then
        // always delivered; true only for a live Activity that is destroyed or finishing.
        return activityRef != null && activityRef.get() != null && (((Activity) activityRef.get()).isDestroyed() || ((Activity) activityRef.get()).isFinishing());
    }

    @Override
    public void onAdEvent(AdEvent event) {
        switch (event) {
            case DISPLAY_FAILED:
                // The error is compared by equality with freshly made not-ready and expired
                // errors, and a new instance of the match is passed on; any other error, including
                // null, is reported as a render error.
                if (Objects.equals(event.getError(), AdsError.createAdNotReadyError())) {
                    listener.onAdDisplayFailed(AdsError.createAdNotReadyError());
                } else if (Objects.equals(event.getError(),
                        AdsError.createAdExpiredError())) {
                    listener.onAdDisplayFailed(AdsError.createAdExpiredError());
                } else {
                    listener.onAdDisplayFailed(AdsError.createAdRenderError());
                }
                break;
            case IMPRESSION:
                listener.onAdImpression();
                break;
            case CLICK:
                listener.onAdClicked();
                break;
            default:
                break;
        }
    }

    public void destroy() {
        AdsLog.iTag("NativeEventHandler", "ad start destroy...");
        this.adWrapper.clearListener();
    }
}
