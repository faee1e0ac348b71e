/*
 * Holds the privacy fields of a bid request and writes them to JSON as gpp, gpp_sid, coppa and
 * ext, converting ext only when it is set.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyData extends SerializableJsonBean {

    public String gpp;

    public JSONArray gppSid;

    public Integer coppa;

    private ParamMap ext;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        putJsonField(jsonObject, "gpp", this.gpp);
        putJsonField(jsonObject, "gpp_sid", this.gppSid);
        putJsonField(jsonObject, "coppa", this.coppa);
        putJsonField(jsonObject, "ext", this.ext == null ? null : this.ext.toJson());

        return jsonObject;
    }
}
