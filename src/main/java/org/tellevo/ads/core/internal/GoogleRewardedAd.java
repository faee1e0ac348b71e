/*
 * Wraps a loaded Google RewardedAd so the shared fullscreen base class can show it and report both
 * its lifecycle and earned rewards. show() installs a FullScreenContentCallback, then displays the
 * ad with a reward listener that forwards to handleReward(). Callbacks and rewards each log,
 * record an AdsEvent through addEvent and dispatch an AdEvent through dispatchEvent. Dismissal and
 * show failure remove the ad from AdsCacheManager, report the outcome, then call destroy(), which
 * detaches the content callback, so each instance covers one showing.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

/**
 * A {@link BaseFullscreenAd} implementation powered by google rewarded ad.
 */
public final class GoogleRewardedAd extends BaseFullscreenAd {

    private static final String LABEL = "GoogleRewardedAd";

    private final RewardedAd rewardedAd;

    public GoogleRewardedAd(AdsChannel channel, AdsFormat format, String adUnitId, RewardedAd rewardedAd) {
        super(channel, format, adUnitId);
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the content callback after the base cleanup keeps later SDK callbacks away from
        // a destroyed wrapper. The reward listener passed to show() is not cleared here.
        rewardedAd.setFullScreenContentCallback(null);
    }

    @Override
    public RewardedAd getAdView() {
        return rewardedAd;
    }

    @Override
    public void show(Activity activity) {

        // The callback must be set before rewardedAd.show() so the showed and impression callbacks
        // are delivered to this instance.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                AdsLog.iTag(LABEL, "FullScreenContentCallback.onAdClicked(adUnitId=%s)", getAdUnitId());
                addEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.CLICK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsLog.iTag(LABEL, "FullScreenContentCallback.onAdDismissedFullScreenContent(adUnitId=%s)", getAdUnitId());
                // Removal is keyed by the SDK object's unit id and done before HIDDEN goes out, so
                // the cache no longer holds this ad while listeners react.
                AdsCacheManager.getInstance().remove(rewardedAd.getAdUnitId());
                addEvent(AdsEvent.buildAdHiddenEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.HIDDEN);
                destroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AdsLog.iTag(LABEL,
                        "FullScreenContentCallback.onAdFailedToShowFullScreenContent(adUnitId=%s, error=%s)",
                        getAdUnitId(), adError);
                AdsCacheManager.getInstance().remove(rewardedAd.getAdUnitId());
                addEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
                // 直接使用GoogleSDK给出的错误信息
                AdEvent event = AdEvent.DISPLAY_FAILED;
                event.setError(AdsError.createGoogleAdError(adError.getMessage()));
                dispatchEvent(event);
                destroy();
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag(LABEL, "FullScreenContentCallback.onAdImpression(adUnitId=%s)", getAdUnitId());
                addEvent(AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.IMPRESSION);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AdsLog.iTag(LABEL, "FullScreenContentCallback.onAdShowedFullScreenContent(adUnitId=%s)", getAdUnitId());
                addEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.DISPLAYED);
            }
        });

        // The reward is reported through this separate listener rather than through
        // FullScreenContentCallback.
        rewardedAd.show(activity, item -> handleReward(item));
    }

    /**
     * Records and dispatches REWARD_EARNED without reading the item, so the event carries no
     * reward amount or type.
     */
    private void handleReward(RewardItem rewardItem) {
        AdsLog.iTag(LABEL, "FullScreenContentCallback.onUserEarnedReward(adUnitId=%s)", getAdUnitId());
        addEvent(AdsEvent.buildAdRewardEvent(getChannel(), getFormat(), getAdUnitId()));
        dispatchEvent(AdEvent.REWARD_EARNED);
    }
}
