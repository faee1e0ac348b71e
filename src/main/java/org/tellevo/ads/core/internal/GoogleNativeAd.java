/*
 * Renders a loaded BeesNativeAdImpl into a container supplied by the caller, using a
 * BeesNativeViewBinder. render() checks expiry and gets a root view from the binder or by
 * inflating the binder's layout. It then lets the binder fill the root, tags each asset view and
 * registers the views with the native ad. Finally it places the root into the target container,
 * wrapped in the ad's own container when there is one. Every failure path records an AdsEvent,
 * dispatches DISPLAY_FAILED to the single optional AdEventListener and returns early; destroy()
 * releases the native ad and drops that listener.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.manager.nativead.BeesNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeAdImpl;
import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;

/**
 * A {@link BaseAd} implementation rendering a {@link BeesNativeAdImpl}.
 */
public final class GoogleNativeAd extends BaseAd {

    private static final String LABEL = "GoogleNativeAd";

    private final BeesNativeAdImpl nativeAd;
    private AdEventListener listener;

    public GoogleNativeAd(AdsChannel channel, AdsFormat format, String adUnitId, BeesNativeAdImpl nativeAd) {
        super(channel, format, adUnitId);
        this.nativeAd = nativeAd;
    }

    public void destroy() {
        nativeAd.destroy();
        // After this, dispatchEvent drops every event, because no listener remains.
        listener = null;
    }

    @Override
    public BeesNativeAd getAdView() {
        return nativeAd;
    }

    public void render(ViewGroup adContainer, BeesNativeViewBinder viewBinder) {
        // An expired ad is refused before any view work, which leaves the container untouched; the
        // event carries an expiry error.
        if (isExpired()) {
            addEvent(AdsEvent.buildAdExpiredEvent(getChannel(), getFormat(), getAdUnitId()));
            AdEvent event = AdEvent.DISPLAY_FAILED;
            event.setError(AdsError.createAdExpiredError());
            dispatchEvent(event);
            return;
        }
        View adRootView;
        // A root view supplied by the binder takes precedence. Otherwise the layout id is inflated
        // with no parent, so the root gets no layout params from adContainer.
        if (viewBinder.getAdRootView() != null) {
            adRootView = viewBinder.getAdRootView();
        } else {
            final Context context = adContainer.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            adRootView = inflater.inflate(viewBinder.getAdRootLayoutId(), null);
        }
        // The root must be a ViewGroup because renderAdView receives it cast to one; a null root
        // also fails this check.
        if (!(adRootView instanceof ViewGroup)) {
            addEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
            AdEvent event = AdEvent.DISPLAY_FAILED;
            event.setError(AdsError.createNativeAdViewError());
            dispatchEvent(event);
            return;
        }

        // The container is cleared only once a usable root exists, so earlier failures keep
        // whatever was shown before, while later failures leave it empty.
        adContainer.removeAllViews();

        viewBinder.renderAdView((ViewGroup) adRootView);

        boolean success;

        View titleView = viewBinder.getTitleView();
        if (titleView != null) {
            AdsLog.iTag(LABEL, "Processed native title view add to clickableViews.");
            // Each asset view that is present gets a fixed string tag, and a missing one is only
            // logged, so a layout may omit any asset.
            titleView.setTag("wgt_native_title");
        } else {
            AdsLog.wTag(LABEL, "Skipping native title view.");
        }

        View bodyView = viewBinder.getBodyView();
        if (bodyView != null) {
            AdsLog.iTag(LABEL, "Processed native body view add to clickableViews.");
            bodyView.setTag("wgt_native_body");
        } else {
            AdsLog.wTag(LABEL, "Skipping native body view.");
        }

        View iconView = viewBinder.getIconView();
        if (iconView != null) {
            AdsLog.iTag(LABEL, "Processed native icon view add to clickableViews.");
            iconView.setTag("wgt_native_icon");
        } else {
            AdsLog.wTag(LABEL, "Skipping native icon view.");
        }

        View advertiserView = viewBinder.getAdvertiserView();
        if (advertiserView != null) {
            AdsLog.iTag(LABEL, "Processed native advertiser view add to clickableViews.");
            advertiserView.setTag("wgt_native_advertiser");
        } else {
            AdsLog.wTag(LABEL, "Skipping native advertiser view.");
        }

        View mediaView = viewBinder.getMediaLayoutView();
        if (mediaView != null) {
            AdsLog.iTag(LABEL, "Processed native media view group add to clickableViews.");
            mediaView.setTag("wgt_native_media");
        } else {
            AdsLog.wTag(LABEL, "Skipping native media view.");
        }

        View starRatingView = viewBinder.getStarRatingView();
        if (starRatingView != null) {
            AdsLog.iTag(LABEL, "Processed native star rating view add to clickableViews.");
            starRatingView.setTag("wgt_native_star_rating");
        } else {
            AdsLog.wTag(LABEL, "Skipping native star rating view.");
        }

        View callToActionView = viewBinder.getCallToActionView();
        if (callToActionView != null) {
            AdsLog.iTag(LABEL, "Processed native call to action view add to clickableViews.");
            callToActionView.setTag("wgt_native_call_to_action");
        } else {
            AdsLog.wTag(LABEL, "Skipping native call to action view.");
        }

        // Registration gets the container and the binder's clickable views. A false result fails
        // the render without setting an error on the event here, and it leaves the container
        // empty.
        success = nativeAd.registerViewForInteraction(adContainer, viewBinder.getClickableViews());
        if (!success) {
            // 渲染失败
            addEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
            dispatchEvent(AdEvent.DISPLAY_FAILED);
            return;
        }

        ViewGroup beesNativeAdView = nativeAd.getAdContainer();
        // Android allows a view only one parent, so the root and the wrapper are detached from any
        // current parent before they are added again.
        if (adRootView.getParent() != null) {
            ((ViewGroup) adRootView.getParent()).removeView(adRootView);
        }
        // 将adRootView添加到beesNativeAdView中，再将beesNativeAdView添加到adContainer中
        if (beesNativeAdView != null) {
            if (beesNativeAdView.getParent() != null) {
                ((ViewGroup) beesNativeAdView.getParent()).removeView(beesNativeAdView);
            }
            // The root goes inside the ad's own container, which is then added to adContainer
            // without explicit layout params.
            beesNativeAdView.addView(adRootView);
            AdsLog.iTag(LABEL, "Processed native ad manager native ad view to adContainer.");
            adContainer.addView(beesNativeAdView);
        } else {
            AdsLog.iTag(LABEL, "Processed native ad server to adContainer.");
            // Without a wrapper, the root is added directly and stretched to fill the container.
            adContainer.addView(adRootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    private void dispatchEvent(AdEvent event) {
        if (listener != null) {
            listener.onAdEvent(event);
        }
    }
}
