/*
 * Bridges a WebView page and native code. Calls from the page arrive in dispatchMethod as JSON and
 * are passed to a WebCallback with the parsed method name. Native replies are wrapped in a message
 * object and sent as script to the page's AndroidTemplateBridge handler. Until flushPendingJs
 * runs, outgoing scripts are held in a queue. After that they are posted straight to the main
 * thread, so messages sent before flushing keep their order.
 */
package org.tellevo.ads.core.internal;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;

public class SiteTemplateInterface {
    /**
     * Once true it stays true; it decides whether sendMessage queues or sends directly.
     */
    public boolean flushed;
    private final WebCallback listener;
    private final WebView webView;
    private final ConcurrentLinkedQueue<String> pendingJs = new ConcurrentLinkedQueue<>();

    /**
     * Runs one script on the main thread. A "javascript:" prefix is stripped so the body can go
     * through evaluateJavascript, and anything else is loaded as a URL.
     */
    private static class JavascriptRunnable implements Runnable {

        public final WebView webView;
        public String script;

        public JavascriptRunnable(WebView webView, String script) {
            this.webView = webView;
            this.script = script;
        }

        @Override
        public void run() {
            if (webView == null) {
                return;
            }
            if (script.startsWith("javascript:")) {
                try {
                    // The pattern has no regex metacharacters, so only the leading prefix is
                    // removed.
                    script = script.replaceFirst("javascript:", "");
                    AdsLog.iTag("SiteTemplateInterface", "evaluateJavascript: " + script);
                    webView.evaluateJavascript(script, null);
                } catch (Exception e) {
                    AdsLog.eTag("SiteTemplateInterface", "Exception in evaluateJavascript. Device not supported. " + e);
                }
            } else {
                try {
                    AdsLog.iTag("SiteTemplateInterface", "loadJavascriptUrl: " + script);
                    webView.loadUrl(script);
                } catch (Exception e) {
                    AdsLog.eTag("SiteTemplateInterface", "Exception in loadUrl. Device not supported. " + e);
                }
            }
        }
    }

    public SiteTemplateInterface(WebView webView, WebCallback listener) {
        this.webView = webView;
        this.listener = listener;
    }

    /**
     * Called from page script rather than the main thread. It expects a shape like
     * {"data":{"method":"x"}}, and input missing either key is logged and dropped.
     */
    @JavascriptInterface
    public void dispatchMethod(String method) {
        AdsLog.iTag("SiteTemplateInterface", "dispatchMethod params: " + method);
        try {
            JSONObject json = new JSONObject(method);
            JSONObject arguments = json.getJSONObject("data");
            String methodName = arguments.getString("method");
            AdsLog.iTag("SiteTemplateInterface", "dispatchMethod method: " + methodName);
            if (listener != null && webView != null) {
                // The listener receives the whole message, not just the data object, so it can
                // read fields outside it.
                listener.onMethod(methodName, json);
            }
        } catch (Exception e) {
            AdsLog.eTag("SiteTemplateInterface", "dispatchMethod method has error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Posts each queued script in arrival order, then marks the interface flushed. Later calls do
     * nothing. Because sendMessage checks the flag under the same monitor, no script can be queued
     * after the drain and then stranded.
     */
    public synchronized void flushPendingJs() {
        if (flushed) {
            return;
        }
        String script;
        while ((script = pendingJs.poll()) != null) {
            if (webView != null) {
                TaskManager.getInstance().runMainThread(new JavascriptRunnable(webView, script));
            }
        }
        flushed = true;
    }

    public void invokeCallback(String method, String callback, List args) {
        try {
            // The list becomes the "arguments" array of the outgoing message.
            JSONArray jsonArgs = new JSONArray(args);
            sendMessage(method, callback, jsonArgs);
        } catch (Exception e) {
            AdsLog.eTag(
                    "SiteTemplateInterface",
                    "Exception in callback to JS",
                    e
            );
            Log.e(
                    "SiteTemplateInterface",
                    "Exception in callback to JS",
                    e
            );
        }
    }

    /**
     * Builds a message such as {"callbackId":"c1","data":{"arguments":[...],"method":"m"}},
     * leaving out blank method and callback ids. The message is then either queued or posted to
     * the WebView.
     */
    private void sendMessage(String method, String callback, Object args) {
        try {
            JSONObject data = new JSONObject();
            data.put("arguments", args);
            if (method != null && !method.isEmpty()) {
                data.put("method", method);
            }

            JSONObject message = new JSONObject();
            if (callback != null && !callback.isEmpty()) {
                message.put("callbackId", callback);
            }
            message.put("data", data);

            // the message is passed as a properly escaped JS string literal
            String action = "javascript:" +
                    "if(window.AndroidTemplateBridge) AndroidTemplateBridge._handleMessageFromAndroid(" +
                    JSONObject.quote(message.toString()) +
                    ");";
            synchronized (this) {
                if (!flushed) {
                    pendingJs.add(action);
                    return;
                }
            }
            if (webView != null) {
                TaskManager.getInstance().runMainThread(new JavascriptRunnable(webView, action));
            } else {
                AdsLog.eTag("SiteTemplateInterface", "No available web view to execute js");
            }
        } catch (Exception e) {
            AdsLog.eTag("SiteTemplateInterface", "Exception in callback to JS: " + e);
            Log.e("SiteTemplateInterface", "Exception in callback to JS: " + e);
        }
    }
}
