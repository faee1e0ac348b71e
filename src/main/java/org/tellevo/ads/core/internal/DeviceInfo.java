package org.tellevo.ads.core.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends SerializableJsonBean{

    public enum DeviceType {
        MOBILE_TABLET(1),
        MOBILE(4),
        TABLET(5);

        public final int code;
        DeviceType(int code) {
            this.code = code;
        }

    }

    // Browser user agent string.
    public String ua;
    // The device’s advertising ID for App use, as defined by the device maker.
    public String ifa;
    //The device make (e.g. “Apple”).
    public String make;

    //The device model (e.g., “iPhone”)
    public String model;

    //Device type.
    public Integer deviceType;

    //The device operating system (e.g., “iOS”, “Android”).
    public String os;
    //The device operating system version (e.g., “3.1.2”).
    public String osVersion;

    //Browser language using ISO-639-1-alpha-2.
    public String language;

    public String carrier;
    public String mccmnc;

    //Physical height of the screen in pixels.
    public Integer height;
    //Physical width of the screen in pixels.
    public Integer width;

    //Screen size as pixels per linear inch.
    public Integer ppi;
    //The ratio of physical pixels to device independent pixels.
    public Float pxRatio;

    //Network connection type.
    public Integer connectionType;

    //Ad tracking flag.
    public Integer lmt;

    //Extension fields.
    private ParamMap ext;

    public String deviceId;
    public String dpidMd5;
    public String dpidSha1;


    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        putJsonField(jsonObject, "ua", this.ua);
        putJsonField(jsonObject, "devicetype", this.deviceType);
        putJsonField(jsonObject, "make", this.make);
        putJsonField(jsonObject, "model", this.model);
        putJsonField(jsonObject, "os", this.os);
        putJsonField(jsonObject, "osv", this.osVersion);
        putJsonField(jsonObject, "language", this.language);
        putJsonField(jsonObject, "h", this.height);
        putJsonField(jsonObject, "w", this.width);
        putJsonField(jsonObject, "ppi", this.ppi);
        putJsonField(jsonObject, "pxratio", this.pxRatio);
        putJsonField(jsonObject, "connectiontype", this.connectionType);
        putJsonField(jsonObject, "ifa", this.ifa);
        putJsonField(jsonObject, "lmt", this.lmt);
        putJsonField(jsonObject, "carrier", this.carrier);
        putJsonField(jsonObject, "mccmnc", this.mccmnc);
        putJsonField(jsonObject, "deviceid", this.deviceId);
        putJsonField(jsonObject, "dpidmd5", this.dpidMd5);
        putJsonField(jsonObject, "dpidsha1", this.dpidSha1);
        putJsonField(jsonObject, "ext", this.ext != null ? this.ext.toJson() : null);

        return jsonObject;
    }


}
