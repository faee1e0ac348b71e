// Stand-in for Google Mobile Ads (play-services-ads, not served here): only the members the in-tree ad SDK calls.
package com.google.android.gms.ads;

import android.app.Activity;

import java.util.function.Supplier;

import com.google.android.gms.ads.rewarded.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * What the stand-in's full-screen ads share: a show reports showed, impression, the reward (for
 * rewarded kinds) and dismissed, in that order, on the main thread; a second show fails.
 */
public abstract class FullScreenAd {

    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Every unit fills, after a main-thread hop; an empty unit id fails. */
    protected static <T> void loadInto(String adUnitId, AdLoadCallback<T> callback, Supplier<T> ad) {
        AdRequest.answer(() -> {
            LoadAdError error = AdRequest.checkUnit(adUnitId);
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(ad.get());
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener) {
        AdRequest.answer(() -> {
            FullScreenContentCallback current = callback;
            if (current == null) {
                return;
            }
            if (shown || activity == null) {
                current.onAdFailedToShowFullScreenContent(new AdError(3, "The ad can not be shown"));
                return;
            }
            shown = true;
            current.onAdShowedFullScreenContent();
            current.onAdImpression();
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem("coins", 1));
            }
            current.onAdDismissedFullScreenContent();
        });
    }
}
