/*
 * Builds the JSON body of a bid request from an id and optional ad, app, device, privacy and
 * extension sections.
 */
package org.tellevo.ads.core.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BidRequest extends SerializableJsonBean {
    private String id;
    private NativeAdInfo ad;
    private BidApp app; // 应用信息
    private DeviceInfo device; // 设备信息
    private PrivacyData regs; // 隐私信息
    private ParamMap ext;// 扩展信息

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Section getters create their section on first use, so callers fill it in place; toJson
     * passes any section never created to putJsonField as null.
     */
    public DeviceInfo getDevice() {
        if (device == null) {
            device = new DeviceInfo();
        }
        return device;
    }

    public ParamMap getExt() {
        if (ext == null) {
            ext = new ParamMap();
        }
        return ext;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // An empty id is treated the same as an unset one.
        putJsonField(jsonObject, "id", TextUtils.isEmpty(id) ? null : id);
        putJsonField(jsonObject, "ad", ad != null ? ad.toJson() : null);
        putJsonField(jsonObject, "app", app != null ? app.toJson() : null);
        // Device is the only section serialized through toJsonObject rather than toJson.
        putJsonField(jsonObject, "device", device != null ? device.toJsonObject() : null);
        putJsonField(jsonObject, "regs", regs != null ? regs.toJson() : null);
        putJsonField(jsonObject, "ext", ext != null ? ext.toJson() : null);
        return jsonObject;
    }

    public PrivacyData getRegs() {
        if (regs == null) {
            regs = new PrivacyData();
        }
        return regs;
    }

    public void setAd(NativeAdInfo ad) {
        this.ad = ad;
    }

    public BidApp getApp() {
        if (app == null) {
            app = new BidApp();
        }
        return app;
    }
}
