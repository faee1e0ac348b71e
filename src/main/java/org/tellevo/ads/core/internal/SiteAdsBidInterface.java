/*
 * Receives status messages from page JavaScript and forwards ready or not-ready results to a
 * WebCallback as an onSiteAdsStatus message. webMessage parses the incoming text. Only for the two
 * status codes with a non-blank id does it have buildStatusMessage wrap the result for the
 * callback.
 */
package org.tellevo.ads.core.internal;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.utils.StringUtils;

public class SiteAdsBidInterface {
    private final WebView webView;
    private final WebCallback callback;

    public SiteAdsBidInterface(WebView webView, WebCallback callback) {
        this.webView = webView;
        this.callback = callback;
    }

    /**
     * Builds {callbackId, data: {method: "onSiteAdsStatus", arguments: {adReady}}}; adReady is
     * true only for "h5-ad-ready", so "h5-ad-not-ready" gives false.
     */
    private JSONObject buildStatusMessage(String callbackId, String message) throws JSONException {
        JSONObject messageObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        JSONObject arguments = new JSONObject();
        arguments.put("adReady", message.equals("h5-ad-ready"));
        dataObject.put("method", "onSiteAdsStatus");
        dataObject.put("arguments", arguments);
        messageObject.put("callbackId", callbackId);
        messageObject.put("data", dataObject);
        return messageObject;
    }

    /**
     * The annotation exposes this method to page scripts. For example,
     * {"m":"h5-ad-ready","d":{"id":"7"}} reaches the callback with callbackId 7 and adReady true,
     * while malformed JSON is caught and logged.
     */
    @JavascriptInterface
    public void webMessage(String data) {
        try {
            AdsLog.iTag("SiteAdsBidInterface", "received site data: %s", data);
            JSONObject jsonObject = new JSONObject(data);
            String m = jsonObject.optString("m");
            JSONObject d = jsonObject.optJSONObject("d");

            if (d != null) {
                String callbackId = d.optString("id");

                if (!StringUtils.isBlank(callbackId) && (m.equals("h5-ad-ready") || m.equals("h5-ad-not-ready")) && callback != null && webView != null) {
                    JSONObject messageObject = buildStatusMessage(callbackId, m);
                    callback.onMethod("onSiteAdsStatus", messageObject);
                }
            }
        } catch (Exception e) {
            AdsLog.eTag("SiteAdsBidInterface", "handle site data has error: %s", e);
        }
    }
}
