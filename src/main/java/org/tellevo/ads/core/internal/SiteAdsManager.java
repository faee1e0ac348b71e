/*
 * Keeps one shared WebView that shows H5 site ads, loaded either as a bare template from the
 * config service or as a page built for one bid, and attaches it to a caller's container for
 * display. An atomic AdStatus records the state, and preload, load, show, release and bridge
 * events move it between states. Requests made through load() wait in pendingCallbacks and are
 * answered by the bridge result, by an 8-second timeout on the main handler, or by a load error.
 * WebView work is posted to the main thread. Status checks in load, timeout handling and the
 * callback snapshot share one static lock. After a release has left the status DESTROYED, preload
 * drops the pooled view and fetches the template again.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.manager.AdStatus;
import org.tellevo.ads.core.manager.site.bridge.SiteBridge;

/**
 * Reached only through getInstance, because the constructor is private.
 */
final public class SiteAdsManager {

    private static final String TAG = "SiteAdsManager";

    /**
     * Static monitor shared by load, onTimeout and notifyCallbacks, so a callback cannot be queued
     * while the queue is being drained.
     */
    private static final Object LOCK = new Object();

    /**
     * Used as a stack: createWebView pushes and obtainWebView peeks at the front. In practice it
     * holds the single reusable view, and it is emptied only by releaseWebView.
     */
    private final ConcurrentLinkedDeque<WebView> webViewPool = new ConcurrentLinkedDeque<>();
    /**
     * Callbacks waiting on the one load in flight; every path that answers them also clears the
     * queue.
     */
    private final Queue<AdLoadCallback> pendingCallbacks = new ConcurrentLinkedQueue<>();
    /**
     * Bid behind the page that is currently loaded or loading; it is null for a template preload
     * and after show.
     */
    private final AtomicReference<BidInfo> currentAd = new AtomicReference<>();
    private final AtomicReference<AdStatus> status = new AtomicReference<>(AdStatus.IDLE);

    private final AdsWebViewClient lifecycleRegistry = new AdsWebViewClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IEventService eventService = ModuleManager.getInstance().getService(IEventService.class);

    private ShowCallback displayCallback;
    private SiteBridge siteBridge;
    private boolean resourceLoaded;

    /**
     * Runs on the main looper 8 seconds after startLoading unless cancelTimeout removes it first.
     * It moves the state to TIMEOUT, so the next load resets to IDLE and starts over.
     */
    private void onTimeout() {
        synchronized (LOCK) {
        setStatus(AdStatus.TIMEOUT);
        for (AdLoadCallback onLoad : pendingCallbacks) {
            AdsLog.iTag(
                    TAG,
                    "SiteAd(adUnitId=%s, action=timeout, callback=%s)",
                    onLoad.getAdUnitId(),
                    onLoad);
            onLoad.onTimeout();
        }
        pendingCallbacks.clear();
        }
    }

    /**
     * Removing any earlier pending timeout first means only the latest load's timer can fire.
     */
    private void scheduleTimeout() {
        cancelTimeout();
        mainHandler.postDelayed(this::onTimeout, 8000);
    }

    public interface ReleaseCallback {
        void onReleased();
    }

    public interface ShowCallback {
        void onDetached();
    }

    public interface LifecycleCallback {
        void onSuspend();

        void onResume();

        void onDestroy();
    }

    /**
     * Receives events from the SiteBridge created with the current WebView and turns them into
     * status changes and callback dispatch.
     */
    private class SiteBridgeListener extends AdStateListener {

        @Override
        public void onResult(String adUnitId, boolean loaded) {
            cancelTimeout();
            AdsLog.iTag(
                    TAG,
                    "receive siteAd(adUnitId=%s, ready=%s)",
                    adUnitId,
                    loaded);
            notifyCallbacks(loaded);
        }

        @Override
        public void onClick() {
            super.onClick();
            AdsLog.iTag(TAG, "receive site ad resource loaded");
            // The outcome depends on state. If a bid page is loaded, or the view is already
            // showing, the bridge is told it is ready. Otherwise, as after a template preload, the
            // state moves to READY_TO_DISPLAY.
            BidInfo ad = currentAd.get();
            resourceLoaded = true;
            if (ad != null) {
                if (siteBridge != null) {
                    siteBridge.notifyReady();
                }
            } else {
                if (getStatus().isEqualTo(AdStatus.SHOWING)) {
                    if (siteBridge != null) {
                        siteBridge.notifyReady();
                    }
                } else {
                    setStatus(AdStatus.READY_TO_DISPLAY);
                }
            }
        }
    }

    public SiteBridge getSiteBridge() {
        return siteBridge;
    }

    public boolean isResourceLoaded() {
        return resourceLoaded;
    }

    /**
     * Tears down the bridge but keeps the pooled WebView. Exceptions from the teardown are
     * swallowed, so release can be called from failure paths. The DESTROYED state it leaves makes
     * the next preload rebuild the view.
     */
    public synchronized void release() {
        AdsLog.iTag(TAG, "release web view");
        displayCallback = null;
        resourceLoaded = false;
        currentAd.set(null);
        setStatus(AdStatus.DESTROYED);
        try {
            if (siteBridge != null) {
                siteBridge.setActive(false);
                siteBridge.detach();
                siteBridge.destroy();
                siteBridge = null;
            }
        } catch (Throwable ignore) {

        }
    }

    private SiteAdsManager() {

    }

    /**
     * Used as an idle handler, so returning false removes it after one run. If a view already
     * exists, nothing is set up.
     */
    private boolean startInitialize(Context context) {
        AdsLog.iTag(TAG, "start initializing site ads...");
        if (webViewPool.isEmpty()) {
            obtainWebView(context);
            lifecycleRegistry.setListener(new LifecycleCallback() {
                @Override
                public void onSuspend() {
                    // Suspension of the displayed view is forwarded as a detach to whoever called
                    // show.
                    if (displayCallback != null) {
                        displayCallback.onDetached();
                    }
                }

                @Override
                public void onResume() {
                }

                @Override
                public void onDestroy() {
                    release();
                }

            });

        }
        AdsLog.iTag(TAG, "site ads initialize finish...");
        return false;
    }

    public static SiteAdsManager getInstance() {
        return SiteAdsManager.SingletonHolder.INSTANCE;
    }

    public void preloadOnIdle(Context context) {
        // Looper.myQueue() uses the calling thread's looper, so this must be called on a thread
        // that has one. Initialization then waits until that queue is idle.
        Looper.myQueue().addIdleHandler(() -> startInitialize(context));
    }

    /**
     * Fetches the template page ahead of any bid, but only from IDLE or DESTROYED. Any state from
     * LOADING to SHOWING is left untouched.
     */
    public synchronized void preload(Context context) {
        AdsLog.iTag(TAG, "preload site...");
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        if (configService == null) {
            AdsLog.iTag(TAG, "skipping site ads preload, because config service is null...");
            return;
        }
        String subDomainUrl = configService.getSiteSubDomain();
        // This is reset even when the state check below returns early.
        resourceLoaded = false;
        AdStatus state = getStatus();
        if (state.isBetween(AdStatus.LOADING, AdStatus.SHOWING)) {
            return;
        }
        if (state.isEqualTo(AdStatus.DESTROYED)) {
            // A destroyed manager first discards the pooled view. Only after that view reports it
            // has been released is the state set back to IDLE and the template loaded into a fresh
            // view.
            releaseWebView(
                    () -> resetAndLoadTemplate(context, configService, subDomainUrl)
            );
        }
        if (state.isEqualTo(AdStatus.IDLE)) {
            loadTemplate(context, configService, subDomainUrl);
        }
    }

    public AdStatus getStatus() {
        return status.get();
    }

    /**
     * The context wrapper starts on the application context, so the view outlives any Activity;
     * show later swaps in the container's context. A new SiteBridge replaces any earlier one each
     * time a view is created.
     */
    private AdsWebView createWebView(MutableContextWrapper wrapper) {
        AdsWebView webView = new AdsWebView(wrapper);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        AdsLog.iTag(TAG, "create web view: %s", webView);
        webView.setWebViewClient(lifecycleRegistry);
        siteBridge = new SiteBridge(webView);
        siteBridge.setListener(new SiteBridgeListener());
        webViewPool.push(webView);
        return webView;
    }

    private synchronized void loadTemplate(
            Context context,
            IConfigService configService,
            String url
    ) {
        // load site
        setStatus(AdStatus.LOADING);
        AdsLog.iTag(TAG, "preload site domain: " + url);
        // The template URL is resolved asynchronously. Success hops to the main thread because
        // WebView calls must run there. Failure leaves DESTROYED, so the next preload retries from
        // scratch.
        configService.requestSiteTemplate(url, new IConfigService.TemplateCallback() {
            @Override
            public void onSuccess(String templateUrl) {
                AdsLog.dTag(TAG, "load site template success: " + templateUrl);
                TaskManager.getInstance().runMainThread(() -> loadTemplateUrl(
                        context,
                        templateUrl,
                        configService
                ));
            }

            @Override
            public void onFailure(AdsError error) {
                AdsLog.dTag(TAG, "load site template failed: " + error);
                setStatus(AdStatus.DESTROYED);
            }

            private void loadTemplateUrl(
                    Context context,
                    String url,
                    IConfigService configService
            ) {
                try {
                    // A template page is not tied to a bid, so the current ad is cleared before
                    // loading.
                    currentAd.set(null);
                    WebView webView = obtainWebView(context);
                    // With no version and no bid, buildUrl can only add the debug flag to the
                    // template URL.
                    String loadUrl = getInstance().buildUrl(
                            url,
                            configService.isDebuggerEnabled(),
                            null,
                            null
                    );
                    AdsLog.iTag(
                            TAG,
                            "preload site url: " + loadUrl
                    );
                    webView.stopLoading();
                    if (siteBridge != null) {
                        siteBridge.setActive(true);
                        siteBridge.start();
                    }
                    AdsLog.iTag(TAG, "SiteAd(url=%s) start loading...", loadUrl);
                    webView.loadUrl(loadUrl);
                } catch (Throwable throwable) {
                    // Any failure while driving the WebView marks the manager DESTROYED, so the
                    // next preload rebuilds everything.
                    setStatus(AdStatus.DESTROYED);
                }
            }
        });
    }

    public BidInfo getCurrentAd() {
        return currentAd.get();
    }

    private AdsWebView obtainWebView(Context context) {
        // peekFirst leaves the view in the pool, so every caller shares the same instance. The
        // cast holds because only createWebView adds to the pool.
        WebView cached = webViewPool.peekFirst();
        if (cached == null) {
            cached = createWebView(new MutableContextWrapper(context.getApplicationContext()));
        }
        return (AdsWebView) cached;
    }

    /**
     * Returns true when the loaded bid is ready and priced at least as high as the request; for
     * example, a ready ad at 2.0 satisfies a request at 1.5. Apart from that, the result depends
     * only on the requested format: it is true for the two H5 formats and false otherwise.
     */
    public boolean isAdReady(BidInfo info) {
        try {
            BidInfo ad = currentAd.get();
            AdStatus statement = status.get();
            if (ad != null) {
                AdsLog.iTag(
                        TAG,
                        "SiteAd(info=%s, state=%s)",
                        ad,
                        statement
                );
                if (statement == AdStatus.READY_TO_DISPLAY
                        && ad.getPrice() >= info.getPrice()) {
                    return true;
                }
            } else {
                AdsLog.iTag(
                        TAG,
                        "SiteAd(state=%s)",
                        statement
                );
            }
        } catch (Throwable throwable) {
            // Errors are reported and the format fallback below still decides the answer.
            reportCrash("site ad is ready has error: " + AdsUtils.getCrashInfo(throwable));
        }
        return info.getFormat() == AdsFormat.REWARDED_H5 || info.getFormat() == AdsFormat.INTERSTITIAL_H5;
    }

    public AdsWebView show(ViewGroup container, ShowCallback callback) {
        // SHOWING makes every later load fail until something else changes the state. Clearing the
        // current ad sends the bridge's ready event down the showing branch.
        setStatus(AdStatus.SHOWING);
        this.displayCallback = callback;
        this.currentAd.set(null);
        AdsWebView cached = obtainWebView(container.getContext());
        AdsWebView webView = cached;
        // This cast holds because createWebView always wraps the context in a
        // MutableContextWrapper.
        MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
        wrapper.setBaseContext(container.getContext());
        // A view can have only one parent, so it is detached from any previous container before
        // being added here.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        container.removeAllViews();
        container.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return webView;
    }

    public void load(
            Context context,
            String url,
            String version,
            boolean isDebugMode,
            BidInfo info,
            AdLoadCallback callback
    ) {
        // The H5 formats return at once and the callback is never invoked. isAdReady already
        // reports them as ready.
        if (info.getFormat() == AdsFormat.INTERSTITIAL_H5 ||
                info.getFormat() == AdsFormat.REWARDED_H5) {
            return;
        }
        synchronized (LOCK) {
            BidInfo oldAd = currentAd.get();
            AdStatus statement = status.get();
            if (statement.isEqualTo(AdStatus.SHOWING)) {
                final String code;
                if (oldAd != null) {
                    code = oldAd.getAdUnitId();
                } else {
                    code = "";
                }
                AdsLog.eTag(TAG, "SiteAd(id=%s, status:%s)", code, statement);
                callback.onLoadFailed();
                return;
            }
            // While another load is in flight or ready, a request fails if there is no current
            // bid, or if it bids higher than the current one. For example, a current bid of 3.0
            // rejects a request at 4.0.
            if (statement.isBetween(AdStatus.LOADING, AdStatus.READY_TO_DISPLAY)) {
                BidInfo checkedAd = oldAd;
                if (checkedAd != null) {
                    if (info.getPrice() > checkedAd.getPrice()) {
                        callback.onLoadFailed();
                        return;
                    }
                } else {
                    callback.onLoadFailed();
                    return;
                }
            }
            // Once the page is ready, any request bid no higher than it is answered at once. For
            // example, with 3.0 ready, a request at 2.0 gets onLoaded.
            if (statement.isEqualTo(AdStatus.READY_TO_DISPLAY)) {
                BidInfo currentAdInfo = oldAd;
                if (currentAdInfo.getPrice() >= info.getPrice()) {
                    callback.onLoaded();
                    return;
                }
            }
            AdsLog.iTag(
                    TAG,
                    "SiteAd(id=%s, status:%s)",
                    info.getAdUnitId(),
                    statement
            );
            // A timed-out load is abandoned. The state goes back to IDLE and the local copy is
            // updated too, so this request goes on as a fresh load.
            if (statement.isEqualTo(AdStatus.TIMEOUT)) {
                currentAd.set(null);
                pendingCallbacks.clear();
                setStatus(statement = AdStatus.IDLE);
            }
            // Requests arriving while a load is in flight are queued to share its outcome. For
            // example, a request at 2.0 during a 3.0 load is queued and then returns below.
            if (statement.isBetween(AdStatus.IDLE, AdStatus.LOADING)) {
                AdsLog.eTag(
                        TAG,
                        "register site callback(id=%s, format=%s, callback=%s)",
                        info.getAdUnitId(),
                        info.getFormat(),
                        callback
                );
                pendingCallbacks.offer(callback);
            }
            // Only a request that found the state IDLE goes on to start the page load.
            if (statement.isGreaterThan(AdStatus.IDLE)) {
                return;
            }
            String adLoadUrl = buildUrl(url, isDebugMode, version, info);
            // buildUrl returns an empty string when it fails, which is treated here as a load
            // failure.
            if (adLoadUrl.isEmpty()) {
                callback.onLoadFailed();
                return;
            }
            // The state and current bid are set under the lock before the main-thread hop, so
            // concurrent load calls queue behind this one.
            setStatus(AdStatus.LOADING);
            currentAd.set(info);
            TaskManager.getInstance().runMainThread(() -> startLoading(
                    context,
                    info,
                    adLoadUrl,
                    callback
            ));
        }
    }

    private void startLoading(
            Context context,
            BidInfo ad,
            String url,
            AdLoadCallback callback
    ) {
        try {
            // Cleared so the resource event from the new page, not the old one, sets it.
            resourceLoaded = false;
            scheduleTimeout();
            WebView webView = obtainWebView(context);
            // Stops any page still in progress so its events cannot mix with this load.
            webView.stopLoading();
            AdsLog.iTag(
                    TAG,
                    "SiteAd(adUnitId=%s, adPrice=%s, url=%s, callback=%s) start loading...",
                    ad.getAdUnitId(),
                    ad.getPrice(),
                    url,
                    callback
            );
            if (siteBridge != null) {
                siteBridge.setActive(true);
                siteBridge.prepare();
                siteBridge.start();
            }
            webView.loadUrl(url);
        } catch (Throwable throwable) {
            reportCrash("site ad load has error: " + AdsUtils.getCrashInfo(throwable));
            // This fails every queued callback, and through release it leaves the manager
            // DESTROYED.
            notifyCallbacks(false);
        }
    }

    /**
     * Adds query parameters to the base URL. orderId is added only when the version is not blank;
     * id, code and price are added only when a bid is given; debug=true is added only when
     * debugging is enabled and the base URL has no debug parameter. For example, with debugging
     * enabled, a base URL already carrying debug=0 keeps that value. Any error yields an empty
     * string.
     */
    public String buildUrl(
            String url,
            boolean debuggerEnabled,
            String version,
            BidInfo ad
    ) {
        String requestUrl = "";
        try {
            Uri current = Uri.parse(url);
            Uri.Builder builder = current.buildUpon();
            if (StringUtils.isNotBlank(version)) {
                builder = builder.appendQueryParameter("orderId", version);
            }
            if (ad != null) {
                builder = builder
                        .appendQueryParameter("id", ad.getAdUnitId())
                        .appendQueryParameter("code", ad.getPriceCode())
                        .appendQueryParameter("price", String.valueOf(ad.getPrice()));
            }
            Uri uri = builder.build();
            // set debug mode
            if (current.getQueryParameter("debug") == null && debuggerEnabled) {
                // The builder still holds the earlier parameters, so rebuilding keeps them and
                // only adds debug.
                uri = builder.appendQueryParameter("debug", "true").build();
            }
            requestUrl = uri.toString();
        } catch (Throwable throwable) {
            reportCrash("site ad load request url error: " + AdsUtils.getCrashInfo(throwable));
        }
        return requestUrl;
    }

    private void notifyCallbacks(boolean loaded) {
        // The queue is copied and cleared under the lock, and the callbacks run outside it, so
        // callback code never runs while LOCK is held.
        List<AdLoadCallback> callbacks;
        synchronized (LOCK) {
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (AdLoadCallback onLoad : callbacks) {
            try {
                AdsLog.eTag(
                        TAG,
                        "SiteAd(adUnitId=%s, receive=%s, callback=%s)",
                        onLoad.getAdUnitId(),
                        loaded ? "onAdLoaded" : "onAdLoadFailed",
                        onLoad
                );
                if (loaded) {
                    // The status is set before each callback, so a callback that inspects the
                    // manager sees it ready.
                    setStatus(AdStatus.READY_TO_DISPLAY);
                    onLoad.onLoaded();
                } else {
                    // A failed load tears down the bridge before each callback is told. It is
                    // called once per callback, and the calls after the first find the bridge
                    // already cleared.
                    release();
                    onLoad.onLoadFailed();
                }
            } catch (Throwable e) {
                reportCrash("sendAdLoadCallback has error: " + AdsUtils.getCrashInfo(e));
                // A callback whose handler throws also receives onLoadFailed, even after onLoaded.
                onLoad.onLoadFailed();
            }
        }
    }

    /**
     * This is a plain set, not a compare-and-set. The log line reads the previous value
     * separately, so concurrent changes may log a stale old state.
     */
    private void setStatus(AdStatus state) {
        BidInfo ad = currentAd.get();
        if (ad != null) {
            AdsLog.iTag(
                    TAG,
                    "SiteAd(adUnitId=%s) state: %s change to %s",
                    ad.getAdUnitId(),
                    status.get(),
                    state
            );
        } else {
            AdsLog.iTag(
                    TAG,
                    "site ad state: %s change to %s",
                    status.get(),
                    state
            );
        }
        status.set(state);
    }

    private void resetAndLoadTemplate(
            Context context,
            IConfigService configService,
            String subDomainUrl
    ) {
        // The view has just been discarded, so the state is reset to IDLE, which lets loadTemplate
        // start from a clean state.
        setStatus(AdStatus.IDLE);
        loadTemplate(context, configService, subDomainUrl);
    }

    private synchronized void releaseWebView(ReleaseCallback callback) {
        final WebView webView = webViewPool.peekFirst();
        if (webView != null) {
            AdsLog.iTag(TAG, "release web view: %s", webView);
            // Emptying the pool makes the next obtainWebView create a new view and bridge.
            webViewPool.clear();
            ((AdsWebView) webView).release(callback);
        } else {
            // With no view to release, the callback runs at once on the caller's thread.
            setStatus(AdStatus.IDLE);
            callback.onReleased();
        }
    }

    private void cancelTimeout() {
        // Clears everything pending on the handler. The timeout is the only thing posted to it
        // here.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void reportCrash(String message) {
        if (eventService != null && StringUtils.isNotBlank(message)) {
            eventService.addEvent(AdsEvent.buildCrashEvent(message));
        }
    }

    /**
     * This holder class is initialized on first access, which the JVM makes thread-safe, so the
     * instance is created lazily without locking.
     */
    private static abstract class SingletonHolder {
        private static final SiteAdsManager INSTANCE = new SiteAdsManager();
    }
}
