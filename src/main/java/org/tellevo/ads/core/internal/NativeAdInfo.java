/*
 * A serializable description of a native ad that turns itself into JSON. It holds the ad type, the
 * id, a width and height size object and optional extra parameters.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdInfo extends SerializableJsonBean {

    private final Integer adType;
    private final String adId;
    private final ScreenInfo format;
    private ParamMap ext;

    public NativeAdInfo(Integer adType, String adId, int width, int height) {
        this.adType = adType;
        this.adId = adId;
        this.format = new ScreenInfo(width, height);
    }

    public ParamMap getExt() {
        // ext is created on first access, so toJson writes ext only after getExt has been called.
        return (ext == null) ? (ext = new ParamMap()) : ext;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        putJsonField(json, "type", adType);
        putJsonField(json, "id", adId);
        putJsonField(json, "format", format.toJson());
        // putJsonField skips null values, so a null adType, adId or ext leaves that key out.
        putJsonField(json, "ext", ext != null ? ext.toJson() : null);
        return json;
    }

    public void setFormatSize(int orientation) {
        // Writes the orientation field of the size object.
        format.orientation = orientation;
    }

}
