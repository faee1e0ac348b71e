/*
 * Holds order settings read from a JSON object: two domain strings, an order id and three
 * countdown values for the interstitial, rewarded and rewarded-interstitial formats. The fields
 * have no setters, so instances are filled only by the static parse method and then read through
 * the getters; toString prints every field for logging.
 */
package org.tellevo.ads.core.internal;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 广告的订单信息
 */

public class AdOrderInfo {
    private String siteDomain;
    private String siteSubDomain;
    private int interstitialCountdown;
    private int rewardedCountdown;
    private int rewardedInterstitialCountdown;
    private String orderId;

    // Getters
    public String getSiteDomain() {
        return siteDomain;
    }

    public String getSiteSubDomain() {
        return siteSubDomain;
    }

    public int getInterstitialCountdown() {
        return interstitialCountdown;
    }

    public int getRewardedCountdown() {
        return rewardedCountdown;
    }

    public int getRewardedInterstitialCountdown() {
        return rewardedInterstitialCountdown;
    }

    public String getOrderId() {
        return this.orderId;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the %d countdowns in ASCII digits whatever the device locale is.
        return String.format(Locale.ENGLISH,
                "{siteDomain='%s', siteSubDomain='%s', orderId=%s, interstitialCountdown=%d, rewardedCountdown=%d, rewardedInterstitialCountdown=%d}",
                this.siteDomain, this.siteSubDomain, this.orderId,
                this.interstitialCountdown, this.rewardedCountdown, this.rewardedInterstitialCountdown);
    }

    /**
     * 解析JSONObject
     *
     * @param json json
     * @return AdOrderInfo，json为null时返回null
     */
    public static AdOrderInfo parse(JSONObject json) {

        if (json == null) {
            return null;
        }

        // Missing keys do not fail the parse: optString gives an empty string and optInt gives 0,
        // so {"order_id":"a1"} yields orderId "a1", empty domains and all three countdowns at 0.
        AdOrderInfo info = new AdOrderInfo();
        info.siteDomain = json.optString("lp_domain");
        info.siteSubDomain = json.optString("lp_sub_domain");
        info.interstitialCountdown = json.optInt("interstitial_countdown");
        info.rewardedCountdown = json.optInt("rewarded_countdown");
        info.rewardedInterstitialCountdown = json.optInt("rewarded_interstitial_countdown");
        info.orderId =json.optString("order_id");
        return info;
    }
}
