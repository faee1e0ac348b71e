/*
 * Parses a JSON object whose keys are ad format labels into per-format lists of BidInfo entries,
 * plus one map that indexes every accepted entry by its ad unit id. parse reads each format's
 * array and passes it to fillAds, which fills both collections through the getters. The original
 * JSON text is kept once all formats are filled.
 */
package org.tellevo.ads.core.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;

public class AdsConfig {
    /**
     * Each list holds BidInfo entries for one format, in the order they appear in that format's
     * JSON array.
     */
    private final List rewardedAds = new ArrayList<BidInfo>();
    private final List rewardedInterstitialAds = new ArrayList<BidInfo>();
    private final List interstitialAds = new ArrayList<BidInfo>();
    private final List interstitialH5Ads = new ArrayList<BidInfo>();
    private final List rewardedH5Ads = new ArrayList<BidInfo>();

    /**
     * Shared by all five formats. A later entry with an ad unit id already present replaces the
     * earlier one. The formats are filled in the order rewarded, rewarded interstitial,
     * interstitial, interstitial H5, rewarded H5.
     */
    private final Map<String, BidInfo> siteAds = new HashMap<>();

    @Override public String toString() {
        return String.format("{siteAds=%s, rewardedAds=%s, rewardedInterstitialAds=%s, interstitialAds=%s}",
                siteAds, rewardedAds, rewardedInterstitialAds, interstitialAds);
    }

    /**
     * Set only at the end of parse, so it stays null for a null input or a config built with the
     * constructor.
     */
    private String rawJson;

    /**
     * The getters return the live collections rather than copies; fillAds relies on this to fill
     * the config through them.
     */
    public Map<String, BidInfo> getSiteAds() {
        return siteAds;
    }

    public List getInterstitialAds() {
        return interstitialAds;
    }

    public List getInterstitialH5Ads() {
        return interstitialH5Ads;
    }

    public List getRewardedAds() {
        return rewardedAds;
    }

    public List getRewardedH5Ads() {
        return rewardedH5Ads;
    }

    public List getRewardedInterstitialAds() {
        return rewardedInterstitialAds;
    }

    public static AdsConfig parse(JSONObject json) {
        AdsConfig info = new AdsConfig();
        // A null input yields an empty config with every collection empty, instead of an
        // exception.
        if (json == null) return info;

        // optJSONArray returns null when a key is missing or its value is not an array; fillAds
        // then adds nothing for that format.
        final JSONArray rewardedAds = json.optJSONArray(AdsFormat.REWARDED.getLabel());
        final JSONArray rewardedInterstitialAds = json.optJSONArray(AdsFormat.REWARDED_INTERSTITIAL.getLabel());
        final JSONArray interstitialAds = json.optJSONArray(AdsFormat.INTERSTITIAL.getLabel());
        final JSONArray interstitialH5Ads = json.optJSONArray(AdsFormat.INTERSTITIAL_H5.getLabel());
        final JSONArray rewardedH5Ads = json.optJSONArray(AdsFormat.REWARDED_H5.getLabel());

        fillAds(rewardedAds, AdsFormat.REWARDED, info.getRewardedAds(), info.getSiteAds());
        fillAds(rewardedInterstitialAds, AdsFormat.REWARDED_INTERSTITIAL, info.getRewardedInterstitialAds(), info.getSiteAds());
        fillAds(interstitialAds, AdsFormat.INTERSTITIAL, info.getInterstitialAds(), info.getSiteAds());
        fillAds(interstitialH5Ads, AdsFormat.INTERSTITIAL_H5, info.getInterstitialH5Ads(), info.getSiteAds());
        fillAds(rewardedH5Ads, AdsFormat.REWARDED_H5, info.getRewardedH5Ads(), info.getSiteAds());
        info.rawJson = json.toString();
        return info;
    }

    /**
     * optJSONObject returns null for an element that is not an object, and that null still goes to
     * BidInfo.parse. Only non-null results are kept. For example, an array of three entries where
     * parse rejects the second adds two entries to the list and two keys to the map.
     */
    private static void fillAds(JSONArray rewardedArray, AdsFormat format, List ads, Map siteAds) {
        if (rewardedArray != null) {
            for (int index = 0; index < rewardedArray.length(); index++) {
                final BidInfo adInfo = BidInfo.parse(rewardedArray.optJSONObject(index), format);
                if (adInfo != null) {
                    ads.add(adInfo);
                    // With duplicate ad unit ids the list keeps both entries, but the map keeps
                    // only the last one.
                    siteAds.put(adInfo.getAdUnitId(), adInfo);
                }
            }
        }
    }

}
