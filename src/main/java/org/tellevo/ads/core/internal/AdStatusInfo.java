/*
 * Turns the ad_status JSON object into three boolean flags plus a compact copy of the source text,
 * exposed through read-only getters; instances are only built by parse.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONObject;

/**
 * @hide
 */
public class AdStatusInfo {

    // google状态
    private boolean gamStatus;

    // h5状态
    private boolean h5Status;

    // adServer 状态
    private boolean adServerStatus;

    // 原始数据
    private String rawJson;

    /**
     * Returns null for null input or if anything during parsing throws; a missing or non-boolean
     * key yields false, since optBoolean defaults to false.
     */
    public static AdStatusInfo parse(JSONObject rawData) {
        if (null == rawData) {
            return null;
        }
        try {
            AdStatusInfo info = new AdStatusInfo();
            info.gamStatus = rawData.optBoolean("gam_status");
            info.h5Status = rawData.optBoolean("h5_status");
            info.adServerStatus = rawData.optBoolean("ad_server_status");
            info.rawJson = rawData.toString();
            return info;
        } catch (Exception ignore) {

        }

        return null;
    }

    @Override
    public String toString() {
        // The log labels differ from the field names: gamStatus prints as adManagerStatus and
        // h5Status prints as siteStatus.
        return String.format("{adManagerStatus=%s, siteStatus=%s, adServerStatus=%s}", gamStatus, h5Status, adServerStatus);
    }

    public boolean getAdServerStatus() {
        return this.adServerStatus;
    }

    public boolean getH5Status() {
        return this.h5Status;
    }

    public boolean getGamStatus() {
        return this.gamStatus;
    }
}
