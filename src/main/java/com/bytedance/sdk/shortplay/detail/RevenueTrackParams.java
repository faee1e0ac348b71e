/*
 * The fields of a shortplay_revenue event: the revenue the app reports and the detail page's session.
 */
package com.bytedance.sdk.shortplay.detail;

import com.bytedance.sdk.shortplay.api.PSSDK;

import org.json.JSONException;
import org.json.JSONObject;

final class RevenueTrackParams extends EventTracker.TrackParams {
    private final PSSDK.RevenueInfo info;
    private final String sessionId;

    RevenueTrackParams(PSSDK.RevenueInfo info, String sessionId) {
        this.info = info;
        this.sessionId = sessionId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A missing enum is sent as type 0, so revenue_type and ad_format are always numbers.
            json.put("revenue_type", info.revenueType != null ? info.revenueType.type : 0);
            // revenue is the dollars field as the app reported it; no conversion happens here,
            // though currency is sent beside it.
            json.put("revenue", info.dollars);
            json.put("currency", info.currency);
            json.put("ad_format", info.adFormat != null ? info.adFormat.type : 0);
            json.put("adn_name", info.adnName);
            // aboutUnlock becomes 1 or 0, and session_id is the detail page's session passed to
            // the constructor.
            json.put("about_unlock", info.aboutUnlock ? 1 : 0);
            json.put("session_id", sessionId);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
