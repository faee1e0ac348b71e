/*
 * Screen size fixed at construction plus a settable orientation, written to JSON under the keys
 * "w", "h" and "orientation" through putJsonField.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenInfo extends SerializableJsonBean {
    private final Integer width;
    private final Integer height;
    public Integer orientation;

    public ScreenInfo(Integer w, Integer h) {
        width = w;
        height = h;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        putJsonField(jsonObject, "w", width);
        putJsonField(jsonObject, "h", height);
        putJsonField(jsonObject, "orientation", orientation);
        return jsonObject;
    }
}
