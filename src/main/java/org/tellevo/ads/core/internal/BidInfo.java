/*
 * Holds one bid result read from JSON: ad unit id, price, price code, currency and ad format
 * label, plus the JSON text. The two parse overloads pair up. The format-taking one writes
 * ad_label into the JSON before saving rawJson. That text can later be fed back to the
 * single-argument parse, which reads the label from ad_label.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;

/**
 * @hide
 */
public class BidInfo {

    private String adUnitId;

    /**
     * Starts at 0, but both parse methods overwrite it; optDouble yields NaN when price is missing
     * or not numeric.
     */
    private Double price = 0d;

    private String priceCode;

    private String currency;

    private String adLabel;

    private String rawJson;

    /**
     * Mutates the caller's JSONObject by adding or replacing ad_label; the put runs before
     * toString so that rawJson carries the label.
     */
    public static BidInfo parse(JSONObject result, AdsFormat format) {
        if (result == null) {
            return null;
        }
        BidInfo info = new BidInfo();
        info.adUnitId = result.optString("adunit_id");
        try {
            info.price = result.optDouble("price");
            // The try exists because JSONObject.put declares JSONException. If put throws, price
            // is already set and parsing continues, but rawJson lacks ad_label.
            result.put("ad_label", format.getLabel());
        } catch (JSONException ignore) {
        }
        info.priceCode = result.optString("price_code");
        info.currency = result.optString("currency");
        info.rawJson = result.toString();
        // Taken from format directly rather than from the JSON, so adLabel is set even when the
        // put above failed.
        info.adLabel = format.getLabel();
        return info;
    }

    public static BidInfo parse(JSONObject result) {
        if (result == null) {
            return null;
        }
        BidInfo info = new BidInfo();
        info.adUnitId = result.optString("adunit_id");
        info.price = result.optDouble("price");
        info.priceCode = result.optString("price_code");
        info.currency = result.optString("currency");
        // A missing ad_label gives the empty string, which is then what getFormat passes to
        // AdsFormat.formatFromName.
        info.adLabel = result.optString("ad_label");
        info.rawJson = result.toString();
        return info;
    }

    @Override
    public String toString() {
        return String.format("{id=%s, format=%s, currency=%s, price=%s, code=%s}", adUnitId, adLabel, currency, price, priceCode);
    }

    public String getCurrency() {
        return this.currency;
    }

    public AdsFormat getFormat() {
        return AdsFormat.formatFromName(this.adLabel);
    }

    /**
     * Narrows the stored Double to float, so very precise prices lose digits and a NaN price stays
     * NaN.
     */
    public float getPrice() {
        return this.price.floatValue();
    }

    public String getPriceCode() {
        return this.priceCode;
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public String getRawJson() {
        return this.rawJson;
    }

}
