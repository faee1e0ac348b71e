/*
 * The fields of a native_ad_show event: the ad cell's extra fields and the play.
 */
package com.bytedance.sdk.shortplay.detail;

import com.bytedance.sdk.shortplay.api.ShortPlay;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdShowEvent extends EventTracker.TrackParams {
    private final JSONObject extra;
    private final ShortPlay play;

    public AdShowEvent(JSONObject extra, ShortPlay play) {
        this.extra = extra;
        this.play = play;
    }

    @Override
    public JSONObject toJson() {
        try {
            extra.put("shortplay_id", play.id);
        } catch (JSONException ignored) {
        }
        return extra;
    }
}
