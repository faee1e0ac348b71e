/*
 * Drives the ad SDK the way an app does, through initialization and each ad format, against a
 * local stub server. The server's URL is set as the bidder and events host through system
 * properties before every test. Callbacks append short strings to calls, and each test asserts on
 * that list, often on the whole sequence. JUnit makes a new instance per test, so calls starts
 * empty each time, while the server is static, shared by every test and closed once after the
 * class. The SDK lives for the whole process, so name order puts the init test first. await polls
 * a condition while idling Robolectric's main looper, so callbacks posted to the main thread get
 * to run.
 */
package org.tellevo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinerix.sdk.ads.BeesAppOpenAd;
import com.brinerix.sdk.ads.BeesInterstitialAd;
import com.brinerix.sdk.ads.BeesRewardedAd;
import com.brinerix.sdk.callback.AppOpenAdLoadCallback;
import com.brinerix.sdk.callback.InterstitialAdLoadCallback;
import com.brinerix.sdk.callback.NativeAdLoadCallback;
import com.brinerix.sdk.callback.RewardedAdLoadCallback;
import com.brinerix.sdk.internal.AppOpenAdImpl;
import com.brinerix.sdk.internal.InterstitialAdImpl;
import com.brinerix.sdk.internal.NativeAdLoaderImpl;
import com.brinerix.sdk.internal.RewardedAdImpl;
import com.brinerix.sdk.listener.BeesNativeAdListener;
import com.brinerix.sdk.listener.BeesRewardedListener;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.AdsSdkSettings;
import org.tellevo.ads.core.R;
import org.tellevo.ads.core.internal.SiteAdsManager;
import org.tellevo.ads.core.listener.AdsAdapterListener;
import org.tellevo.ads.core.listener.OnInitializationListener;
import org.tellevo.ads.core.manager.AdStatus;
import org.tellevo.ads.core.manager.AdsActivity;
import org.tellevo.ads.core.manager.banner.BannerAdsManager;
import org.tellevo.ads.core.manager.banner.BannerSize;
import org.tellevo.ads.core.manager.nativead.BeesNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;

import tellevo.server.TellevoServerStub;

/**
 * The ad SDK as an app calls it, against the server stand-in and the Google Mobile Ads stand-in.
 * The SDK is one per process, so the init test runs first (methods in name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TellevoAdsSdkTest {

    /**
     * Created lazily in setUp, so one server and its record of received requests spans every test.
     * Tests therefore look up requests by path or by ad unit id, keeping other tests' traffic out
     * of their checks.
     */
    private static TellevoServerStub server;
    /**
     * Copy-on-write, so callbacks on SDK threads can append while the test reads or compares the
     * list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the SDK's crash handler ends a process that had no handler before it: give it one
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        }
        if (server == null) {
            server = new TellevoServerStub();
        }
        // Set on every test rather than once, because the retry test points the events host at a
        // closed port; this restores it for the tests that follow.
        System.setProperty("tellevo.bidder.host", server.url());
        System.setProperty("tellevo.events.host", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    /**
     * This test has to sort first by name ("ini" comes before "int" and before every other test
     * name). It is the only one that sees the SDK before a successful init, so a new test whose
     * name sorts ahead of it would break that.
     */
    @Test
    public void initFailsForAppIdOfWrongLengthThenSucceedsAgainstServer() {
        // A seven-character app id is expected to be rejected with error code 103, while the
        // eight-character one below succeeds.
        initialize("TLV0001");
        assertEquals("failed 103", calls.get(0));
        assertFalse(AdsSdk.getInstance(app).isInitialized());
        // with no config yet, an ad can still be made; its load reports the SDK not initialized
        new InterstitialAdImpl(app, "/2100/interstitial").loadAd(recordLoad());
        // Asserted straight after loadAd with no await, so the not-initialized failure, code 105,
        // must be reported synchronously.
        assertEquals("load failed 105", calls.get(1));

        // calls already holds two entries, so initialize waits for a third.
        initialize("TLV00001");
        assertEquals("success", calls.get(2));
        assertTrue(AdsSdk.getInstance(app).isInitialized());
        // The init request is expected to carry the app id as the app_id query parameter.
        assertEquals("TLV00001", lastRequest("/app/init").query.get("app_id"));
        // and the H5 template is fetched and loads in the SDK's web view
        await(() -> lastRequest("/app/h5/template") != null);
        assertEquals("h5.site.local", lastRequest("/app/h5/template").query.get("domain"));
        // Fakes the page's load report until the site manager is ready to display.
        awaitSitePageLoaded();
    }

    @Test
    public void interstitialLoadsAndShowsWithItsCallbacks() {
        // Called in every test. On the already-initialized SDK it must still report success, which
        // becomes calls[0].
        initialize("TLV00001");
        InterstitialAdImpl ad = new InterstitialAdImpl(app, "/2100/interstitial");
        ad.loadAd(recordLoad());
        // Two entries mean success plus the load callback. The final sequence assertion then
        // checks that the load succeeded.
        await(() -> calls.size() == 2);
        // Set after the load and before show, so displayed, impression and hidden reach the
        // Recorder.
        ad.setAdListener(new Recorder());
        ad.show(Robolectric.buildActivity(Activity.class).setup().get());
        await(() -> calls.contains("hidden"));
        assertEquals(List.of("success", "loaded", "displayed", "impression", "hidden"), calls);
    }

    @Test
    public void nativeBidFromServerWinsOverLowerGamPriceAndItsImpressionIsTracked() {
        initialize("TLV00001");
        NativeAdLoaderImpl loader = new NativeAdLoaderImpl(app, "/2100/native");
        loader.loadAd(new NativeAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesNativeAd ad) {
                // Joins the creative's three texts into one string that shows whose creative was
                // served.
                calls.add(ad.getTitle() + " / " + ad.getAdvertiser() + " / " + ad.getCallToAction());
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("load failed " + error);
            }
        });
        await(() -> calls.size() == 2);
        // the bidder's native (cpm 1.50) beat the house line item (1.00): its creative is served
        assertEquals("Bid winner title / Bid advertiser / Install", calls.get(1));
        // Checks the ad type value the SDK wrote into its last RTB request body.
        assertEquals(4, json(lastRequest("/app/rtb").body).optJSONObject("ad").optInt("type"));

        loader.setAdListener(new Recorder());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad is shown into this container, which is the content view of a real built activity.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // a root view that can't hold the ad's views: the app is told the display failed
        loader.show(container, new BeesNativeViewBinder(new View(activity)) {
            @Override
            public void renderAdView(ViewGroup root) {
            }
        });
        await(() -> calls.size() == 3);
        // Both sides are turned into text, so this compares the text of a fresh render error with
        // the error the listener received.
        assertEquals("display failed " + AdsError.createAdRenderError(), calls.get(2));
        FrameLayout root = new FrameLayout(activity);
        TextView title = new TextView(activity);
        root.addView(title);
        // The instance initializer registers the title view on the binder before show is called;
        // renderAdView then fills it in.
        loader.show(container, new BeesNativeViewBinder(root) {
            {
                setTitleView(title);
            }

            @Override
            public void renderAdView(ViewGroup root) {
                title.setText("Bid winner title");
            }
        });
        // shown at least half for a second: the bid's impression tracker is called with the price
        await(() -> lastRequest("/t/imp") != null && calls.contains("impression"));
        // show is expected to place the binder's root as the container's first child.
        assertEquals(root, container.getChildAt(0));
        // The impression tracker's p parameter carries the winning price 1.50, written as 1.5.
        assertEquals("1.5", lastRequest("/t/imp").query.get("p"));
    }

    @Test
    public void loadedBannerIsHandedToTheAppInItsBidSize() {
        initialize("TLV00001");
        // The lambda receives the ad view the manager hands to the app and records its class name.
        BannerAdsManager banner = new BannerAdsManager(app, "/2100/banner", new BannerSize(320, 50),
                view -> calls.add("banner " + view.getClass().getSimpleName()));
        banner.setListener(new AdsAdapterListener() {
            @Override
            public void onAdLoaded() {
                calls.add("loaded");
            }
        });
        banner.loadAd();
        // Three entries, in this order: success, the listener's loaded, then the handed-over view.
        await(() -> calls.size() == 3);
        assertEquals(List.of("success", "loaded", "banner AdManagerAdView"), calls);
        // The requested size of 320 by 50 must appear as w and h in the RTB request's ad format.
        JSONObject format = json(lastRequest("/app/rtb").body).optJSONObject("ad").optJSONObject("format");
        assertEquals(320, format.optInt("w"));
        assertEquals(50, format.optInt("h"));
    }

    @Test
    public void openAppAdLoadsAndShowsWithoutABid() {
        initialize("TLV00001");
        AppOpenAdImpl ad = new AppOpenAdImpl(app, "/2100/app_open");
        ad.loadAd(new AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesAppOpenAd loaded) {
                calls.add("loaded");
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("load failed " + error);
            }
        });
        await(() -> calls.size() == 2);
        ad.setAdListener(new Recorder());
        // The same Recorder works for this format, and the expected sequence matches the
        // interstitial's.
        ad.show(Robolectric.buildActivity(Activity.class).setup().get());
        await(() -> calls.contains("hidden"));
        assertEquals(List.of("success", "loaded", "displayed", "impression", "hidden"), calls);
    }

    @Test
    public void rewardedLoadsShowsAndDeliversTheReward() {
        initialize("TLV00001");
        loadAndShowRewarded("/2100/rewarded", Robolectric.buildActivity(Activity.class).setup().get());
        await(() -> calls.contains("hidden"));
        // rewarded must come after impression and before hidden.
        assertEquals(List.of("success", "loaded", "displayed", "impression", "rewarded", "hidden"), calls);
    }

    @Test
    public void sdkEventsReachTheEventsServer() {
        initialize("TLV00001");
        // No other test uses this ad unit id, so events() returns only this load's events even
        // though the server is shared.
        new InterstitialAdImpl(app, "/2100/events").loadAd(recordLoad());
        // Waits until the response event has arrived; by then the request event must already be
        // first in the list.
        await(() -> events("/2100/events").stream().anyMatch(e -> e.optString("event_type").equals("ad_sdk_response")));
        List<JSONObject> events = events("/2100/events");
        assertEquals("ad_sdk_request", events.get(0).optString("event_type"));
        assertTrue(events.stream().anyMatch(e -> e.optString("event_type").equals("ad_channel_response")));
        JSONObject body = events.get(0);
        // The first event body must carry the initialized app id and the format of the ad that was
        // loaded.
        assertEquals("TLV00001", body.optString("app_id"));
        assertEquals("interstitial", body.optString("ad_format"));
    }

    @Test
    public void sdkEventsThatFailToSendAreRetriedUntilTheServerTakesThem() throws Exception {
        initialize("TLV00001");
        // Binding port 0 picks a free local port. Closing the socket right away leaves an address
        // expected to refuse connections, so event sends fail.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("tellevo.events.host", "http://127.0.0.1:" + closed.getLocalPort());
        }
        new InterstitialAdImpl(app, "/2100/retry").loadAd(recordLoad());
        await(() -> calls.size() == 2);
        // Half a second with nothing received for this unit shows the failed sends were not
        // delivered some other way.
        Thread.sleep(500);
        assertTrue(events("/2100/retry").isEmpty());

        // The test relies on the SDK reading the property again when it retries. Once the host is
        // restored, the queued events must arrive with the request event still first, so their
        // order is kept.
        System.setProperty("tellevo.events.host", server.url());
        await(() -> events("/2100/retry").size() >= 2);
        assertEquals("ad_sdk_request", events("/2100/retry").get(0).optString("event_type"));
    }

    @Test
    public void siteAdShowsInAdsActivityAndRewardsAfterItsCountdown() {
        initialize("TLV00001");
        // Waits for the site manager to be ready before loading, as the first test does.
        awaitSitePageLoaded();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        loadAndShowRewarded("/2100/h5_rewarded", host);

        // Showing is expected to start AdsActivity from the host. Robolectric records that intent
        // instead of launching it, so the test builds the activity from the recorded intent.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        AdsActivity adsActivity = Robolectric.buildActivity(AdsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The ad container's first child must be the SDK's web view, with the AndroidTemplate
        // JavaScript bridge added to it.
        WebView page = (WebView) ((ViewGroup) adsActivity.findViewById(R.id.wgt_ad_container)).getChildAt(0);
        assertNotNull(shadowOf(page).getJavascriptInterface("AndroidTemplate"));
        assertTrue(calls.contains("displayed"));

        // the reward comes only at the end of the configured countdown (15 s), then it can be closed
        View close = adsActivity.findViewById(R.id.wgt_btn_reward_close);
        // idleFor advances Robolectric's clock and runs whatever falls due. After 10 s of the 15 s
        // countdown, a click on close neither rewards nor finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        close.performClick();
        assertFalse(calls.contains("rewarded"));
        assertFalse(adsActivity.isFinishing());
        // 6 more seconds make 16, past the 15 s countdown, so the reward is given and close is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(calls.contains("rewarded"));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(adsActivity.isFinishing());
        // hidden is the last callback once the activity finishes.
        assertEquals("hidden", calls.get(calls.size() - 1));
    }

    /** Records an interstitial's load as "loaded" or "load failed <code>". */
    private InterstitialAdLoadCallback recordLoad() {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesInterstitialAd ad) {
                calls.add("loaded");
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                // Only the error code is recorded here, while the other load callbacks record the
                // whole error, so the init test can compare against "load failed 105".
                calls.add("load failed " + error.getErrorCode());
            }
        };
    }

    /**
     * Expects calls to hold only success when called, so a size of two means the load callback
     * ran. Anything other than loaded fails here, before show.
     */
    private void loadAndShowRewarded(String adUnitId, Activity activity) {
        RewardedAdImpl ad = new RewardedAdImpl(app, adUnitId);
        ad.loadAd(new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(BeesRewardedAd loaded) {
                calls.add("loaded");
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                calls.add("load failed " + error);
            }
        });
        await(() -> calls.size() == 2);
        assertEquals("loaded", calls.get(1));
        ad.setAdListener(new Recorder());
        ad.show(activity);
    }

    /** The template page reports its resources loaded (as tpl.html does once the bridge is there). */
    private static void awaitSitePageLoaded() {
        // The same report object is reused on every polling round.
        JSONObject loaded = json("{\"data\":{\"method\":\"onClick\"}}");
        await(() -> {
            // The bridge exists only after the SDK has set up its web view, so it is null on early
            // rounds. The report is sent on each round until the status turns READY_TO_DISPLAY, so
            // it may be sent more than once.
            if (SiteAdsManager.getInstance().getSiteBridge() != null) {
                SiteAdsManager.getInstance().getSiteBridge().onMethod("onClick", loaded);
            }
            return SiteAdsManager.getInstance().getStatus() == AdStatus.READY_TO_DISPLAY;
        });
    }

    private void initialize(String appId) {
        AdsSdkSettings settings = new AdsSdkSettings();
        settings.setAppId(appId);
        // Counting before the call makes the await below end on this init's own callback, success
        // or failure, and not on earlier entries.
        int count = calls.size();
        AdsSdk.getInstance(app).initialize(settings, new OnInitializationListener() {
            @Override
            public void onInitializeSuccess() {
                calls.add("success");
            }

            @Override
            public void onInitializeFailed(AdsError error) {
                calls.add("failed " + error.getErrorCode());
            }
        });
        await(() -> calls.size() > count);
    }

    /** The events the events server received for an ad unit, in order. */
    private static List<JSONObject> events(String adUnitId) {
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        // Only bodies of requests to the trace path are parsed; a body there that is not JSON
        // fails the test through json().
        for (TellevoServerStub.Received request : server.received()) {
            JSONObject body = request.path.equals("/brinerix/trace/app/h5") ? json(request.body) : null;
            if (body != null && adUnitId.equals(body.optString("ad_unit_id"))) {
                events.add(body);
            }
        }
        return events;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (org.json.JSONException e) {
            // Rethrown as an assertion error carrying the bad text, so a malformed body shows up
            // as a test failure that includes its content.
            throw new AssertionError(text, e);
        }
    }

    private static TellevoServerStub.Received lastRequest(String path) {
        // Scans every received request and keeps the last one on the path. It returns null when
        // there is none, which await conditions use to wait for a first request.
        TellevoServerStub.Received last = null;
        for (TellevoServerStub.Received request : server.received()) {
            if (request.path.equals(path)) {
                last = request;
            }
        }
        return last;
    }

    /** Idles the main looper until the SDK's threads and callbacks brought the condition about. */
    private static void await(BooleanSupplier condition) {
        // A 20 s wall-clock deadline. Each round runs the main looper's due tasks, then sleeps 5
        // ms so the SDK's background threads can advance.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Implements both listener interfaces, so one recorder can be set on the interstitial, app
     * open, rewarded and native ads here. Each callback appends a fixed word, which lets tests
     * compare whole sequences.
     */
    private class Recorder implements BeesRewardedListener, BeesNativeAdListener {
        @Override
        public void onAdDisplayed() {
            calls.add("displayed");
        }

        @Override
        public void onAdDisplayFailed(AdsError error) {
            calls.add("display failed " + error);
        }

        @Override
        public void onAdHidden() {
            calls.add("hidden");
        }

        @Override
        public void onAdClicked() {
            calls.add("clicked");
        }

        @Override
        public void onAdImpression() {
            calls.add("impression");
        }

        @Override
        public void onAdUserRewarded() {
            calls.add("rewarded");
        }
    }
}
