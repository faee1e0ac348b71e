/*
 * Builds the request URL for a Widevine DRM license API. The stored authorization is either a full
 * URL whose host is swapped, or a query string placed after a chosen host. Device, app and key-id
 * parameters are then URL-encoded and appended. Set the key id and any extra params before calling
 * getAPIString, because both are read only when the URL is built.
 */
package com.ss.ttvideoengine.fetcher;

import android.os.Build;
import android.text.TextUtils;

import com.ss.ttvideoengine.AppInfo;
import com.ss.ttvideoengine.BaseAppInfo;
import com.ss.ttvideoengine.InfoWrapper;
import com.ss.ttvideoengine.net.ChannelSelect;
import com.ss.ttvideoengine.utils.TTHelper;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class FetcherDrmLicenseApiHelper {
    private static final String TAG = "FetcherDrmLicenseApiHelper";
    private String mAuthorization;
    private String mKid;
    private HashMap<String, String> mParams;
    /**
     * Fixed at 4 and exposed only through getApiVersion.
     */
    private final int mApiVersion = 4;

    public FetcherDrmLicenseApiHelper(String authorization) {
        this.mAuthorization = authorization;
        TTVideoEngineLog.d(TAG, "new FetcherDrmLicenseApiHelper authorization set " + !TextUtils.isEmpty(this.mAuthorization));
    }

    /**
     * Non-empty caller params are used as the map itself, so fixed keys such as device_type
     * overwrite same-named caller entries, and those writes stay in mParams for later calls. Each
     * pair is appended as "&key=value", so the url is expected to already carry a "?" query start.
     * Pair order follows HashMap iteration, not insertion.
     */
    private String addParam(String url, String kid) {
        Map<String, String> map;
        if (this.mParams == null || this.mParams.isEmpty()) {
            map = new HashMap<>();
        } else {
            map = this.mParams;
        }
        map.put("device_type", Build.MODEL);
        map.put("device_platform", "android");
        map.put("aid", InfoWrapper.getAppID());
        map.put("Kid", kid);
        map.put("ThirdPartyDrmType", "widevine");
        String deviceID = InfoWrapper.getDeviceID();
        if (!TextUtils.isEmpty(deviceID)) {
            map.put("device_id", deviceID);
        }
        if (!TextUtils.isEmpty(BaseAppInfo.mAppVersion)) {
            map.put("version_code", BaseAppInfo.mAppVersion);
        }
        StringBuilder stringBuilder = new StringBuilder(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            stringBuilder.append(String.format("&%s=%s", new Object[]{entry.getKey(), URLEncoder.encode(entry.getValue())}));
        }
        return stringBuilder.toString();
    }

    // Configured open API host first, then host selection, then the first top host, then the default.
    private String getHost() {
        if (!TextUtils.isEmpty(BaseAppInfo.mOpenApiHostName)) {
            return BaseAppInfo.mOpenApiHostName;
        }
        if (InfoWrapper.getUseHostSelect()) {
            // The top host list is pushed into ChannelSelect on every call before asking it for
            // the next host, with 4 passed as the key to both calls.
            ChannelSelect.getInstance().setHostList(4, InfoWrapper.getTopHostArrayV2());
            String selectNext = ChannelSelect.getInstance().selectNext(4, null);
            if (!TextUtils.isEmpty(selectNext)) {
                return selectNext;
            }
        }
        JSONArray topHostArrayV2 = InfoWrapper.getTopHostArrayV2();
        if (!TTHelper.isEmpty(topHostArrayV2)) {
            // Only the first entry is tried, and only if it is a String; anything else falls
            // through to the default host.
            Object opt = topHostArrayV2.opt(0);
            if (opt instanceof String) {
                return (String) opt;
            }
        }
        return AppInfo.getDefaultVodTopHostV2();
    }

    private String addHostToUrl() {
        String host = getHost();
        TTVideoEngineLog.d(TAG, "getHost " + host);
        String str = this.mAuthorization;
        // With no host, the authorization is returned unchanged.
        if (TextUtils.isEmpty(host)) {
            return str;
        }
        // A full URL keeps its path and query and only gets the new host; an empty result from the
        // replacement falls back to the original string.
        if (str.startsWith("http")) {
            String replaceHostInURL = TTHelper.replaceHostInURL(str, host);
            if (TextUtils.isEmpty(replaceHostInURL)) {
                replaceHostInURL = str;
            }
            return replaceHostInURL;
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (host.startsWith("http")) {
            stringBuilder.append(host);
        } else {
            stringBuilder.append("https://").append(host);
        }
        stringBuilder.append("?").append(str);
        return stringBuilder.toString();
    }

    public String getAPIString() {
        // An empty authorization yields null instead of a URL.
        if (TextUtils.isEmpty(this.mAuthorization)) {
            TTVideoEngineLog.d(TAG, "getAPIString null");
            return null;
        }
        String apiString = addParam(addHostToUrl(), this.mKid);
        TTVideoEngineLog.d(TAG, "getAPIString length " + apiString.length());
        return apiString;
    }

    public String getAuthorization() {
        return this.mAuthorization;
    }

    public void setKid(String kid) {
        this.mKid = kid;
    }

    public void setParams(Map<String, String> params) {
        // Null or empty maps are ignored, so earlier params remain. Otherwise the entries are
        // copied, so later changes to the caller's map do not reach this helper.
        if (params != null && !params.isEmpty()) {
            this.mParams = new HashMap<>();
            this.mParams.putAll(params);
        }
    }

    public int getApiVersion() {
        return this.mApiVersion;
    }
}
