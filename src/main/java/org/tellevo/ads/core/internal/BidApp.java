/*
 * Holds the app section of a bid request as public fields that enrichers set. toJson writes them
 * under the short keys id, name, bundle, ver and ext.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class BidApp extends SerializableJsonBean {
    public String appId;

    public String appName;

    public String appBundle;

    public String appVersion;

    public ParamMap ext;
    /**
     * Creates the map the first time it is needed, so callers can add entries right away. toJson
     * gives null for ext if it was never created.
     */
    public ParamMap getExt() {
        if (ext == null) {
            ext = new ParamMap();
        }
        return ext;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        putJsonField(json, "id", appId);
        putJsonField(json, "name", appName);
        putJsonField(json, "bundle", appBundle);
        putJsonField(json, "ver", appVersion);
        putJsonField(json, "ext", ext == null ? null : ext.toJson());
        return json;
    }
}
