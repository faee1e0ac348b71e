package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

/**
 * @hide
 */
public interface InternalAdListener {

    /**
     * 加载广告成功
     *
     * @param ad Ad
     */
    void onAdLoaded(BaseAd ad);

    /**
     * 加载广告失败
     *
     * @param error AdsError
     */
    void onAdLoadFailed(AdsError error);

    /**
     * 展示广告
     */
    void onAdDisplayed();

    /**
     * 展示广告失败<br />
     *
     * @param error AdsError
     */
    void onAdDisplayFailed(AdsError error);

    /**
     * 广告不可见<br />
     * 隐藏广告<br />
     */
    void onAdHidden();

    /**
     * 广告点击
     */
    void onAdClicked();

    /**
     * 广告展示计费
     */
    void onAdImpression();

    /**
     * 当用户获得奖励
     */
    void onAdUserRewarded();

}
