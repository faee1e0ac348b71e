/*
 * A WebView preset for ad pages. The constructor applies fixed scroll, image, zoom, layout,
 * script, cache, security and rendering settings, then installs a chrome client that logs console
 * output and answers JavaScript dialogs without showing them. Remote debugging and full console
 * logging follow the config service's debugger flag. release stops the page and, when the page has
 * a scheme and host, clears that origin's web storage, cookies, localStorage and sessionStorage
 * before detaching and destroying the view. The cookie step and the JavaScript callback share a
 * counter that starts at 2, and finishRelease runs when it reaches 0, then calls the
 * ReleaseCallback.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.utils.StringUtils;

public class AdsWebView extends WebView {
    public AdsWebView(Context context) {
        super(context);

        final WebSettings settings = getSettings();
        setupScrollBars();
        configureImages(settings);
        configureZoom(settings);
        configureLayout(settings);
        configureScripts(settings);
        configureCache(settings);
        configureSecurity(settings);
        configureRendering(settings);

        final IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        // setWebContentsDebuggingEnabled is static, so it applies to every WebView in the app, and
        // the last AdsWebView built decides it.
        WebView.setWebContentsDebuggingEnabled(configService != null && configService.isDebuggerEnabled());

        setWebChromeClient(new WebChromeClient() {
            @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // With debugging on, every console message is logged; otherwise only ERROR
                // messages are. Returning true marks each message handled.
                if (configService != null && configService.isDebuggerEnabled()) {
                    AdsLog.iTag("AdsWebView", "%s onConsoleMessage: %s", AdsWebView.this, consoleMessage.messageLevel() + ": " + consoleMessage.sourceId() + ": " + consoleMessage.lineNumber() + ": " + consoleMessage.message());
                } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    AdsLog.iTag("AdsWebView", "%s onConsoleMessage: %s", AdsWebView.this, consoleMessage.messageLevel() + ": " + consoleMessage.sourceId() + ": " + consoleMessage.lineNumber() + ": " + consoleMessage.message());
                }
                return true;
            }

            @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AdsLog.iTag("AdsWebView", "Alert attempted: " + message);
                // The page's script waits until the JsResult is answered; confirming right away
                // lets it go on without any dialog being shown.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                AdsLog.iTag("AdsWebView", "JS onBeforeUnload attempted: " + message);
                result.confirm();
                return true;
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                AdsLog.iTag("AdsWebView", "JS confirm attempted: " + message);
                // cancel makes the page's confirm() return false, so a script asking for approval
                // always gets "no".
                result.cancel();
                return true;
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!view.hasFocus()) {
                    // Takes focus on touch so that inputs inside the page can receive keys.
                    view.requestFocus();
                }
                return false; // allow touch event to propagate
            }
        });
        // Consume long presses
        setOnLongClickListener(view -> consumeLongClick(view));
    }

    private void configureScripts(WebSettings settings) {
        // --- Scripts ---
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Scripts may call window.open, but with multiple windows off the target loads in this
        // same view and no new window is created.
        settings.setSupportMultipleWindows(false);
        // Media may start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    private void configureLayout(WebSettings settings) {
        // --- Layout ---
        settings.setNeedInitialFocus(false);
        settings.setLoadWithOverviewMode(false);
        // The wide viewport honours the page's viewport meta tag, and with overview mode off the
        // page is not zoomed out to fit its width.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
    }

    private void configureImages(WebSettings settings) {
        // --- Images ---
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setLoadsImagesAutomatically(true);
        // An https page may not load http resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    private void configureRendering(WebSettings settings) {
        // --- Accelerated rendering ---
        setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        // The page is drawn even while off screen, so it appears at once when scrolled into view,
        // at the cost of memory.
        settings.setOffscreenPreRaster(true);
    }

    private static void configureSecurity(WebSettings settings) {
        // --- Permissions ---
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // File and content URLs are refused, so the page can't read local files or content
        // providers.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setSaveFormData(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Safe Browsing settings only exist from Android O, hence the version check.
            settings.setSafeBrowsingEnabled(true);
        }
        settings.setGeolocationEnabled(false);
    }

    private void configureZoom(WebSettings settings) {
        // --- Zoom ---
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
    }

    private void configureCache(WebSettings settings) {
        // --- Cache ---
        setWillNotCacheDrawing(false);
        // Resources are always fetched from the network, while DOM storage and the database stay
        // on; that storage is what release clears per origin.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    private static boolean consumeLongClick(View view) {
        // Returning true marks the long press as handled, so WebView starts no text selection or
        // context menu.
        return true;
    }

    @Override public String toString() {
        // The identity hash in hex tags log lines so several views can be told apart.
        return "AdsWebView{" + Integer.toHexString(hashCode()) + "}";
    }

    private void setupScrollBars() {
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    public void release(SiteAdsManager.ReleaseCallback callback) {
        try {
            // A null or malformed original URL makes URI.create throw, and the catch below then
            // still goes through finishRelease.
            final String originUrl = originOf(URI.create(getOriginalUrl()));
            stopLoading();
            clearHistory();
            removeAllViews();
            if (getHandler() != null) {
                // Drops runnables already posted to this view's handler, so none of them run after
                // release.
                getHandler().removeCallbacksAndMessages(null);
            }
            setTag(null);
            destroyDrawingCache();
            if (StringUtils.isNotBlank(originUrl)) {
                AdsLog.dTag("AdsWebView", "delete origin: " + originUrl);
                WebStorage.getInstance().deleteOrigin(originUrl);
                final CookieManager instance = CookieManager.getInstance();
                AdsLog.dTag("AdsWebView", "remove before Cookie: " + instance.getCookie(originUrl));
                // Finish once both cookie removal and storage clearing have reported back
                final AtomicInteger counter = new AtomicInteger(2);
                // Cookie expiry runs first, and onCookieFlushed is called directly, so the counter
                // is already 1 when the script below starts; its callback then takes it to 0.
                expireOriginCookies(instance, originUrl);
                onCookieFlushed(instance, originUrl, counter, callback, true);

                // Clears localStorage and sessionStorage from inside the page. The in-script catch
                // means evaluateJavascript still returns a value when storage access throws.
                evaluateJavascript("try {"
                        + "    localStorage.clear();"
                        + "    sessionStorage.clear();"
                        + "} catch(e) { console.error(e); }", new ValueCallback<String>() {
                    @Override public void onReceiveValue(String value) {
                        onStorageRemoved(counter, callback, value);
                    }
                });
            } else {
                // With no origin there is nothing to clear, so the view is torn down at once.
                finishRelease(callback);
            }
        } catch (Throwable e) {
            AdsLog.eTag("AdsWebView", "release has error!");
            // Any failure still ends in finishRelease, which detaches, destroys and calls back.
            finishRelease(callback);
        }
    }

    private static void expireOriginCookies(CookieManager instance, String originUrl) {
        final String cookies = instance.getCookie(originUrl);
        if (cookies == null) return;
        for (String pair : cookies.split(";")) {
            // Only the name of each "name=value" pair is kept. The limit of 2 stops a value that
            // contains "=" from splitting further, so "a=b=c" gives the name "a".
            final String name = pair.split("=", 2)[0].trim();
            if (!name.isEmpty()) {
                // An empty value with Max-Age=0 replaces the cookie with one that has already
                // expired, so it is dropped.
                instance.setCookie(originUrl, name + "=; Max-Age=0");
            }
        }
    }

    private String originOf(URI uri) {
        if (uri == null) return null;
        if (StringUtils.isNotBlank(uri.getScheme()) && StringUtils.isNotBlank(uri.getHost())) {
            return String.format("%s://%s", uri.getScheme(), uri.getHost());
        }
        return null;
    }

    private void onCookieFlushed(CookieManager instance, String originUrl, AtomicInteger counter, SiteAdsManager.ReleaseCallback callback, Boolean value) {
        AdsLog.dTag("AdsWebView", "onReceiveValue: " + value);
        AdsLog.dTag("AdsWebView", "Cookie onReceiveValue: " + instance.getCookie(originUrl));
        // The value argument is only logged; flush writes the cookie changes to storage now
        // instead of later.
        instance.flush();
        AdsLog.dTag("AdsWebView", "flush after Cookie: " + instance.getCookie(originUrl));
        onPendingDone(counter, callback);
    }

    private void onStorageRemoved(AtomicInteger counter, SiteAdsManager.ReleaseCallback callback, String value) {
        AdsLog.dTag("AdsWebView", "remove storage: " + value);
        onPendingDone(counter, callback);
    }

    private void onPendingDone(AtomicInteger counter, SiteAdsManager.ReleaseCallback callback) {
        // decrementAndGet is atomic, so only the step that brings the count to 0 calls
        // finishRelease.
        if (counter.decrementAndGet() == 0) {
            finishRelease(callback);
        }
    }

    private void finishRelease(SiteAdsManager.ReleaseCallback callback) {
        // The view is taken out of its parent before destroy, so no layout still holds a destroyed
        // WebView.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
        AdsLog.dTag("AdsWebView", "release has finish!");
        // The callback comes last, after destroy, so the caller may drop its reference to the
        // view.
        if (callback != null) callback.onReleased();
    }
}
