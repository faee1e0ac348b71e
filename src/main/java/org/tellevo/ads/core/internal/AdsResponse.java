/*
 * Parses the top-level config response string into app identity fields and three nested sections,
 * handing each section to its own parse method. A call returns either null or a response with
 * every field assigned. A section can still be null on its own; ad_status, for example, is null
 * when that key is absent or is not an object.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.utils.StringUtils;

/**
 * @hide
 */
public class AdsResponse {

    // app_id
    private String appId;

    // app_name
    private String appName;

    // ad_status
    private AdStatusInfo adStatus;

    // h5_adunits
    private AdsConfig adUnits;

    // h5_adconfig
    private AdOrderInfo adConfig;

    // 原始JSON
    private String rawJson;

    /**
     * Blank input returns null before any JSON work is attempted.
     */
    public static AdsResponse parse(String json) {
        if (StringUtils.isBlank(json)) {
            return null;
        }

        JSONObject rawJson = null;
        try {
            rawJson = new JSONObject(json);
        } catch (JSONException e) {
            AdsLog.eTag("AdsConfig", "error: %s", e.getMessage());
        }

        // Null here only when the text was not a valid JSON object; that error was logged under
        // the AdsConfig tag rather than thrown.
        if (null == rawJson) {
            return null;
        }

        AdsResponse response = new AdsResponse();
        // The null fallback makes a missing app_id or app_name come back as null rather than the
        // empty string that optString would otherwise return.
        response.appId = rawJson.optString("app_id", null);
        response.appName = rawJson.optString("app_name", null);
        // optJSONObject gives null for a missing or non-object value, and AdStatusInfo.parse turns
        // that into a null adStatus.
        response.adStatus = AdStatusInfo.parse(rawJson.optJSONObject("ad_status"));
        response.adConfig = AdOrderInfo.parse(rawJson.optJSONObject("h5_adconfig"));
        response.adUnits = AdsConfig.parse(rawJson.optJSONObject("h5_adunits"));
        // Stored as re-serialized text, so whitespace and key order may differ from the input
        // string.
        response.rawJson = rawJson.toString();
        return response;
    }

    @Override
    public String toString() {
        return String.format("AdsResponse{appId='%s', appName='%s', adsStatus=%s, adsConfig=%s, adsModel=%s}",
                this.appId, this.appName, this.adStatus, this.adConfig, this.adUnits);
    }

    public AdStatusInfo getAdStatus() {
        return adStatus;
    }

    public AdsConfig getAdUnits() {
        return adUnits;
    }

    public String getRawJson() {
        return rawJson;
    }

    public AdOrderInfo getAdConfig() {
        return this.adConfig;
    }
}
