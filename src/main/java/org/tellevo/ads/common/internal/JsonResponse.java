/*
 * Parses a server reply as a JSON object and reads its data, msg and success fields with defaults
 * instead of exceptions.
 */
package org.tellevo.ads.common.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {

    private final JSONObject json;

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public JsonResponse(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
    }

    public JSONObject getData() {
        // A missing or non-object data field yields a new empty JSONObject, never null.
        JSONObject dataJsonObject = this.json.optJSONObject("data");
        return dataJsonObject != null ? dataJsonObject : new JSONObject();
    }

    public String getMessage() {
        return json.optString("msg", "The ad server did not return any available ads.");
    }

    public boolean isSuccess() {
        return json.optBoolean("success");
    }


}
