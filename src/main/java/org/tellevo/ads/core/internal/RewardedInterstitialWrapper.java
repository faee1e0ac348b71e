/*
 * Wraps a loaded Google rewarded interstitial so that showing it records SDK events and dispatches
 * AdEvents. show installs a full-screen content callback and then shows the ad with a reward
 * handler. Each callback adds an AdsEvent and dispatches the matching AdEvent. The two terminal
 * callbacks, dismissal and show failure, also drop the ad from AdsCacheManager and destroy the
 * wrapper.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

public final class RewardedInterstitialWrapper extends BaseFullscreenAd {

    private final RewardedInterstitialAd rewardedAd;

    public RewardedInterstitialWrapper(AdsFormat format, AdsChannel channel, String unitId, RewardedInterstitialAd rewardedAd) {
        super(channel, format, unitId);
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the content callback after the base cleanup keeps the Google ad from calling
        // back into a destroyed wrapper.
        rewardedAd.setFullScreenContentCallback(null);
    }

    @Override
    public RewardedInterstitialAd getAdView() {
        return rewardedAd;
    }

    @Override
    public void show(Activity context) {
        // Installed before rewardedAd.show so that no full-screen callback is missed; a second
        // show replaces the earlier callback.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                AdsLog.iTag("GoogleRewardedInterstitialAd", "FullScreenContentCallback.onAdClicked(adUnitId=%s)", getAdUnitId());
                addEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.CLICK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsLog.iTag("GoogleRewardedInterstitialAd", "FullScreenContentCallback.onAdDismissedFullScreenContent(adUnitId=%s)", getAdUnitId());
                // The ad is removed from the cache by the Google ad's unit id before events are
                // raised. destroy then detaches this callback, so no further content callbacks
                // reach this wrapper.
                AdsCacheManager.getInstance().remove(rewardedAd.getAdUnitId());
                addEvent(AdsEvent.buildAdHiddenEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.HIDDEN);
                destroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError e) {
                AdsLog.iTag("GoogleRewardedInterstitialAd", "FullScreenContentCallback.onAdFailedToShowFullScreenContent(adUnitId=%s, error=%s)", getAdUnitId(), e);
                AdsCacheManager.getInstance().remove(rewardedAd.getAdUnitId());
                addEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
                // The Google error message is attached to DISPLAY_FAILED before dispatch, so
                // listeners read it through getError.
                final AdEvent err = AdEvent.DISPLAY_FAILED;
                err.setError(AdsError.createGoogleAdError(e.getMessage()));
                dispatchEvent(err);
                destroy();
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag("GoogleRewardedInterstitialAd", "FullScreenContentCallback.onAdImpression(adUnitId=%s)", getAdUnitId());
                addEvent(AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.IMPRESSION);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AdsLog.iTag("GoogleRewardedInterstitialAd", "FullScreenContentCallback.onAdShowedFullScreenContent(adUnitId=%s)", getAdUnitId());
                addEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdEvent.DISPLAYED);
            }
        });

        // The reward is reported through onRewardEarned, passed here as the reward listener rather
        // than through the content callback.
        rewardedAd.show(context, this::onRewardEarned);
    }

    /**
     * Records a reward event and dispatches REWARD_EARNED; the RewardItem's contents are not used.
     */
    private void onRewardEarned(RewardItem rewardItem) {
        AdsLog.iTag("GoogleRewardedInterstitialAd", "FullScreenContentCallback.onUserEarnedReward(adUnitId=%s)", getAdUnitId());
        addEvent(AdsEvent.buildAdRewardEvent(getChannel(), getFormat(), getAdUnitId()));
        dispatchEvent(AdEvent.REWARD_EARNED);
    }
}
