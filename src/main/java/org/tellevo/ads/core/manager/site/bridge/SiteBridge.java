/*
 * Connects a WebView page to native ad-state listeners in both directions. The constructor
 * registers two JavaScript interfaces. Page calls come back through onMethod, which moves to the
 * main thread and, only while setActive(true) holds, passes each event to every listener. The
 * SDK's steps go the other way through send, which hands a method name to the template interface.
 * detach and destroy each do only part of the teardown, so a full teardown calls both.
 */
package org.tellevo.ads.core.manager.site.bridge;

import android.webkit.WebView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.internal.AdStateListener;
import org.tellevo.ads.core.internal.SiteAdsBidInterface;
import org.tellevo.ads.core.internal.SiteTemplateInterface;
import org.tellevo.ads.core.internal.WebCallback;

/**
 * Joins the site template page to the SDK. The page calls AndroidTemplate.dispatchMethod with
 * {data:{method:"onOpen"|"onClick"|"onClose"}} and AndroidSiteAds.webMessage with
 * {m:"h5-ad-ready"|"h5-ad-not-ready", d:{id}}; these reach the listeners on the main thread while the
 * bridge is active. The SDK's steps (prepare, start, ready, complete) go to the page as messages.
 */
public class SiteBridge implements WebCallback {

    private final WebView webView;
    private final SiteTemplateInterface templateInterface;
    /**
     * Copy-on-write: dispatch iterates a snapshot, so listeners added or removed from another
     * thread take effect from the next event.
     */
    private final List<AdStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because it may be set on any thread while dispatch reads it on the main thread; it
     * starts false, so no event reaches a listener before activation.
     */
    private volatile boolean active;

    public SiteBridge(WebView webView) {
        this.webView = webView;
        this.templateInterface = new SiteTemplateInterface(webView, this);
        // These names must match the ones detach removes.
        webView.addJavascriptInterface(templateInterface, "AndroidTemplate");
        webView.addJavascriptInterface(new SiteAdsBidInterface(webView, this), "AndroidSiteAds");
    }

    public void setListener(AdStateListener listener) {
        // A null argument leaves the list empty, since addListener skips null.
        listeners.clear();
        addListener(listener);
    }

    public void addListener(AdStateListener listener) {
        // contains uses equals, so a listener added twice is kept, and called, once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdStateListener listener) {
        listeners.remove(listener);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void prepare() {
        send("prepare");
    }

    public void start() {
        send("start");
        templateInterface.flushPendingJs();
    }

    public void notifyReady() {
        send("ready");
    }

    public void complete() {
        send("complete");
    }

    public void detach() {
        webView.removeJavascriptInterface("AndroidTemplate");
        webView.removeJavascriptInterface("AndroidSiteAds");
    }

    public void destroy() {
        listeners.clear();
    }

    private void send(String method) {
        templateInterface.invokeCallback(method, null, Collections.emptyList());
    }

    @Override
    public void onMethod(String method, JSONObject message) {
        // The active check runs later, on the main thread, so an event posted before
        // setActive(false) is still dropped if it runs after it.
        TaskManager.getInstance().runMainThread(() -> dispatch(method, message));
    }

    private void dispatch(String method, JSONObject message) {
        if (!active) {
            return;
        }
        for (AdStateListener listener : listeners) {
            switch (method) {
                case "onSiteAdsStatus":
                    // For {callbackId:"7",data:{arguments:{adReady:true}}} each listener gets
                    // onResult("7", true); a missing adReady reads as false.
                    JSONObject arguments = message.optJSONObject("data").optJSONObject("arguments");
                    listener.onResult(message.optString("callbackId"), arguments.optBoolean("adReady"));
                    break;
                case "onOpen":
                    listener.onOpen();
                    break;
                case "onClick":
                    listener.onClick();
                    break;
                case "onClose":
                    listener.onClose();
                    break;
                // Other method names reach no listener.
                default:
                    break;
            }
        }
    }
}
