/*
 * Holds the SDK's process-wide state and is the entry point for setting it up and using it. init
 * checks the config on the calling thread and moves initState from 0 to 1. It then runs crash
 * reporting, event logging, player and token setup on a background task, ending in finishInit,
 * which sets state 2 on success or 0 on failure and notifies the queued listeners once.
 * createDetailPage refuses to build a page until state is 2 and ageAllowed is true, and the feed,
 * category and search loaders mostly forward to ShortPlayRequests.
 */
package com.bytedance.sdk.shortplay.detail;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apm.insight.MonitorCrash;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.encryptor.EncryptorUtil;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.api.ShortPlayFragment;
import com.bytedance.sdk.shortplay.detail.adapter.DetailAdapter;
import com.bytedance.sdk.shortplay.config.ExperimentConfig;
import com.bytedance.sdk.shortplay.detail.network.NetworkMonitor;
import com.pandora.common.applog.AppLogWrapper;
import com.pandora.ttlicense2.utils.IOUtils;
import com.ss.ttvideoengine.TTVideoEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import app.config.VodConfig;
import playerconfig.AdHelper;
import playerenv.PlayerEnv;

public final class AppContext {

    /**
     * Set by init to the application context when one is available, so a passed Activity is not
     * kept alive by this static field; it stays null until init is called with a non-null context.
     */
    private static Context appContext;

    /**
     * Assigned only after every required field in init has passed its check, so getConfig returns
     * null before a successful validation.
     */
    private static PSSDK.Config config;

    /**
     * A copy-on-write list, so readers can iterate it while setValue or setValues replaces its
     * contents; each write copies the backing array.
     */
    public static final List<String> values = new CopyOnWriteArrayList<>();

    public static Context getContext() {
        return appContext;
    }

    public static PSSDK.Config getConfig() {
        return config;
    }

    public static List<String> getValues() {
        return values;
    }

    /**
     * The checks run in order and the first failing one logs its reason and returns null. A play
     * with total 0 fails before its id is checked, and the SDK must have finished init with state
     * 2. Because ageAllowed starts false, setAgeAllowed(true) is required before any page is
     * created.
     */
    @Nullable
    public static ShortPlayFragment createDetailPage(
            ShortPlay shortPlay,
            PSSDK.DetailPageConfig pageConfig,
            PSSDK.ShortPlayDetailPageListener detailPageListener) {
        if (shortPlay == null) {
            Logger.error("create detail page fail, shortPlay is null");
            return null;
        } else if (shortPlay.total <= 0) {
            Logger.error("create detail page fail, shortPlay.total is " + shortPlay.total);
            return null;
        } else if (shortPlay.id == 0) {
            Logger.error("create detail page fail, shortPlay.id is " + shortPlay.id);
            return null;
        } else if (initState.get() != 2) {
            Logger.error("create detail page fail, sdk is not init finished");
            return null;
        } else if (!ageAllowed) {
            Logger.error("create detail page fail, " + PSSDK.ErrorInfo.SDK_NOT_AVAILABLE_BY_AGE_LOWER_THAN_18.msg);
            return null;
        }
        // The fragment takes the play, page config and listener through setData rather than
        // through constructor arguments.
        DetailFragment fragment = new DetailFragment();
        fragment.setData(shortPlay, pageConfig, detailPageListener);
        return fragment;
    }

    public static void loadFeedList(int weight, int duration, PSSDK.FeedListResultListener feedListResultListener) {
        ShortPlayRequests.loadFeedList(weight, duration, feedListResultListener);
    }

    /**
     * Either id list may be null and is then skipped; when both are null the request is sent with
     * an empty list.
     */
    public static void loadFeedByIds(List<Long> shortPlayIds, List<Long> vidList, int weight, int duration, PSSDK.FeedListResultListener feedListResultListener) {
        // primary and secondary category ids are both category ids
        List<Long> categoryIds = new ArrayList<>();
        if (shortPlayIds != null) categoryIds.addAll(shortPlayIds);
        if (vidList != null) categoryIds.addAll(vidList);
        ShortPlayRequests.loadShortPlayList(categoryIds, null, null, weight, duration, 1, feedListResultListener);
    }

    public static void loadPrimaryFeed(int weight, int duration, PSSDK.FeedListResultListener feedListResultListener) {
        ShortPlayRequests.loadShortPlayList(null, null, null, weight, duration, 1, feedListResultListener);
    }

    /**
     * Same request as loadPrimaryFeed except that it passes list type 2 instead of 1.
     */
    public static void loadSecondaryFeed(int weight, int duration, PSSDK.FeedListResultListener feedListResultListener) {
        ShortPlayRequests.loadShortPlayList(null, null, null, weight, duration, 2, feedListResultListener);
    }

    public static void loadCategoryList(String name, PSSDK.CategoryListResultListener categoryListResultListener) {
        ShortPlayRequests.loadCategoryList(name, categoryListResultListener);
    }

    public static void searchShortPlays(String keyword, boolean autoRetry, int duration, int weight, ShortPlayRequests.FeedListCallback<ShortPlay> callback) {
        ShortPlayRequests.searchShortPlays(keyword, autoRetry, duration, weight, callback);
    }

    /**
     * Ids of zero or below fail at once with code -1, without any network call; a null listener
     * makes that failure silent.
     */
    public static void loadTagFeed(long cid, int weight, int duration, PSSDK.FeedListResultListener videoListResultListener) {
        if (cid <= 0) {
            if (videoListResultListener != null) {
                videoListResultListener.onFail(new PSSDK.ErrorInfo(-1, "tagId should be greater than 0"));
            }
            return;
        }
        ArrayList<Long> tagIds = new ArrayList<>();
        tagIds.add(cid);
        // The single tag id goes in the third list slot and the request uses list type 3.
        ShortPlayRequests.loadShortPlayList(null, null, tagIds, weight, duration, 3, videoListResultListener);
    }

    /**
     * Synchronized together with addInitListener, so a listener is either in the list when it is
     * notified here or added after state 2 is set and answered at once. It is never lost between
     * the two.
     */
    private static synchronized void finishInit(PSSDK.ErrorInfo errorInfo) {
        final CopyOnWriteArrayList<PSSDK.PSSDKInitListener> initListeners = AppContext.initListeners;
        if (PSSDK.ErrorInfo.SUCCESS == errorInfo) {
            // State 2 is set before the listeners run, so a callback that calls createDetailPage
            // already passes the init check.
            initState.set(2);
            for (PSSDK.PSSDKInitListener listener : initListeners) {
                listener.onInitFinished(true, PSSDK.ErrorInfo.SUCCESS);
            }
        } else {
            // Resetting to 0 rather than leaving 1 lets a later init call pass compareAndSet(0, 1)
            // and try again.
            initState.set(0);
            for (PSSDK.PSSDKInitListener listener : initListeners) {
                listener.onInitFinished(false, errorInfo);
            }
        }
        // Clearing after notification means each queued listener is called exactly once per init
        // attempt.
        initListeners.clear();
    }

    private static final CopyOnWriteArrayList<PSSDK.PSSDKInitListener> initListeners = new CopyOnWriteArrayList<>();
    /**
     * 0 means not started or failed, 1 means in progress, and 2 means finished successfully; only
     * init's compareAndSet and finishInit change it.
     */
    private static final AtomicInteger initState = new AtomicInteger(0);

    /**
     * If init has already succeeded the listener is called at once on the caller's thread;
     * otherwise it waits in the list for finishInit. A null listener throws in the state 2 branch.
     */
    public static synchronized void addInitListener(PSSDK.PSSDKInitListener initListener) {
        if (initState.get() == 2) {
            initListener.onInitFinished(true, PSSDK.ErrorInfo.SUCCESS);
            return;
        }
        initListeners.add(initListener);
    }

    public static void init(Context context, final PSSDK.Config paramConfig, PSSDK.PSSDKInitListener initListener) {
        // Only the caller that moves the state from 0 to 1 runs setup. A second call while state
        // is 1 or 2 just registers its listener, which is then answered at once or when the
        // running init ends.
        if (!initState.compareAndSet(0, 1)) {
            if (initListener != null) {
                addInitListener(initListener);
            }
            return;
        }
        if (initListener != null) {
            // Added directly without the lock, since state is now 1 and finishInit cannot run
            // until this thread or its background task calls it.
            initListeners.add(initListener);
        }
        if (context == null) {
            finishInit(new PSSDK.ErrorInfo(-1, "context is null"));
            return;
        }
        appContext = context;
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            appContext = applicationContext;
        }
        // The context is stored before the config is checked, so getContext can be non-null even
        // when init fails here.
        if (paramConfig == null) {
            finishInit(new PSSDK.ErrorInfo(-1, "config is null"));
            return;
        }
        if (TextUtils.isEmpty(paramConfig.appId)) {
            finishInit(new PSSDK.ErrorInfo(-1, "appId is invalid"));
            return;
        }
        if (TextUtils.isEmpty(paramConfig.vodAppId)) {
            finishInit(new PSSDK.ErrorInfo(-1, "vodAppId is invalid"));
            return;
        }
        if (TextUtils.isEmpty(paramConfig.securityKey)) {
            finishInit(new PSSDK.ErrorInfo(-1, "securityKey is invalid"));
            return;
        }
        if (TextUtils.isEmpty(paramConfig.licenseAssertPath)) {
            finishInit(new PSSDK.ErrorInfo(-1, "licenseAssertPath is empty"));
            return;
        }

        config = paramConfig;
        Logger.info("package=", context.getPackageName());
        Logger.info("appId=", paramConfig.appId);
        Logger.info("vodAppId=", paramConfig.vodAppId);
        // The security key is never written to the log; only a mask is printed.
        Logger.info("securityKey=", "***");
        Logger.info("licenseAssertPath=", paramConfig.licenseAssertPath);
        Logger.info("version=", PSSDK.getVersion());
        Logger.info("autoInitVideoPlayer=", paramConfig.autoInitVideoPlayer);
        // Taken on the calling thread so the report can split total time from the delay before the
        // background task starts.
        final long startTime = SystemClock.elapsedRealtime();

        AsyncRunner.execute(new AsyncRunner.NamedRunnable("init") {

            @Override
            public final void run() {
                final long taskStart = SystemClock.elapsedRealtime();
                try {
                    final Context sdkContext = appContext;
                    ApmReporter.hostAppId = getConfig().appId;
                    String[] packages = {"com.bytedance.sdk.shortplay", "com.ss.ttm", "com.ss.ttvideoengine",
                            "com.ss.mediakit", "com.ss.texturerender", "com.pandora"};
                    // Crash reporting has its own try block so that a failure here, or a missing
                    // module, only logs and init goes on with event logging and the player.
                    try {
                        String deviceId = DeviceInfo.getDeviceId();
                        ApmReporter.monitorCrash = MonitorCrash.initSDK(sdkContext, "APM_APP_ID", 1600L, "1.6.0.0", packages);
                        ApmReporter.monitorCrash.setCustomDataCallback(new ApmCustomDataCallback());
                        ApmReporter.monitorCrash.config().setDeviceId(deviceId);
                        ApmReporter.monitorCrash.setReportUrl("apm.shortplay.example");
                        ApmReporter.monitorCrash.addTags("host_appid", ApmReporter.hostAppId);
                        ApmReporter.monitorCrash.addTags("sdk_version", "1.6.0.0");
                        ApmReporter.monitorCrash.config().setChannel("release");
                        ApmReporter.errorCallback = new ApmErrorCallback();
                        if (!TextUtils.isEmpty(deviceId)) {
                            AsyncRunner.execute(new ApmDeviceIdTask("reportApmPV", deviceId));
                        }
                        // an error reported before the APM was ready is delivered now
                        ApmReporter.PendingError pendingError = ApmReporter.pendingError;
                        // The field is cleared before the error is delivered, so one pending error
                        // is reported once, even if a later step fails.
                        ApmReporter.pendingError = null;
                        if (pendingError != null) {
                            ApmReporter.errorCallback.onError(pendingError.message, pendingError.tag, pendingError.error);
                        }
                    } catch (Throwable e) {
                        Logger.error("init Apm fail or not include Apm module, " + e.getMessage());
                    }

                    long loggerUsedTime = SystemClock.elapsedRealtime();
                    EventTracker.appLog = AppLog.newInstance();
                    // Device MAC and IMEI collection are turned off and automatic event tracking
                    // is disabled, while the logger itself starts automatically.
                    InitConfig initConfig = new InitConfig("APPLOG_APP_ID", "pssdk");
                    initConfig.setUriConfig(1);
                    initConfig.setMacEnable(false);
                    initConfig.setImeiEnable(false);
                    initConfig.setAutoStart(true);
                    initConfig.setAutoTrackEnabled(false);
                    EventTracker.appLog.init(sdkContext, initConfig);
                    EventTracker.appLog.addDataObserver(new DeviceIdObserver());
                    // A new random session id is made on each successful pass through this task.
                    EventTracker.sessionId = UUID.randomUUID().toString();
                    Logger.info(String.valueOf(EncryptorUtil.class));
                    loggerUsedTime = SystemClock.elapsedRealtime() - loggerUsedTime;

                    long playerUsedTime = SystemClock.elapsedRealtime();
                    startPlayer(sdkContext);
                    playerUsedTime = SystemClock.elapsedRealtime() - playerUsedTime;

                    long othersUsedTime = SystemClock.elapsedRealtime();
                    AccessTokenManager.refreshAccessToken();
                    NetworkMonitor.registerReceiver(appContext);
                    // Success is reported before the timing and license report is built, so
                    // listeners do not wait for the asset read and event tracking below.
                    finishInit(PSSDK.ErrorInfo.SUCCESS);
                    othersUsedTime = SystemClock.elapsedRealtime() - othersUsedTime;

                    final JSONObject params = new JSONObject();
                    try {
                        params.put("duration", SystemClock.elapsedRealtime() - startTime);
                        // For example, if startTime is 1000 ms and the task starts at 1030 ms,
                        // task_wait_time is 30 and duration covers everything up to this line.
                        params.put("task_wait_time", taskStart - startTime);
                        params.put("logger_used_time", loggerUsedTime);
                        params.put("player_used_time", playerUsedTime);
                        params.put("others_used_time", othersUsedTime);
                        EngineFactory.LicenseInfo licInfo = parseLicInfo(sdkContext);
                        // License fields are only added when parsing produced a result; a failed
                        // parse still sends the timing fields.
                        if (licInfo != null) {
                            params.put("lic_id", licInfo.licenseId);
                            params.put("lic_type", licInfo.licenseType);
                            params.put("lic_edition", licInfo.edition);
                            params.put("lic_start_time", licInfo.startTime);
                            params.put("lic_expire_time", licInfo.expireTime);
                        }
                    } catch (Exception e) {
                        Logger.exception("", e);
                    }
                    EventTracker.track("sdk_init", params);

                    ApmReporter.init(appContext);
                    DeviceInfo.refresh();
                    ExperimentConfig.getCenter(context);
                } catch (Throwable e) {
                    Logger.exception("init fail", e);
                    finishInit(new PSSDK.ErrorInfo(-1, e.getMessage()));
                }
            }
        });
    }

    /**
     * Reads the license asset named in the config as JSON, base64-decodes its Content string with
     * default flags and parses the result into EngineFactory.license. On any exception it logs and
     * returns whatever EngineFactory.license already held, which may be null.
     */
    @Nullable
    private static EngineFactory.LicenseInfo parseLicInfo(Context context) {
        try {
            final String licJson = IOUtils.inputStream2String(context.getAssets().open(getConfig().licenseAssertPath));
            JSONObject licObj = new JSONObject(licJson);
            String content = licObj.optString("Content");
            final String jsonContent = new String(Base64.decode(content, 0));
            EngineFactory.license = EngineFactory.LicenseInfo.parse(new JSONObject(jsonContent));
            Logger.info("lic: ", EngineFactory.license);
        } catch (Exception e) {
            Logger.exception("parse lic fail", e);
        }
        return EngineFactory.license;
    }

    /**
     * Needs getConfig to be non-null, which init guarantees by calling this only after validation.
     */
    private static void startPlayer(@NonNull Context context) {
        TTVideoEngine.setIntValue(1164, 1);
        TTVideoEngine.setIntValue(9016, 1);

        // Uses the SDK cache directory when DeviceInfo provides one, else the app's internal cache
        // directory; videos go in a pssdk_video_cache folder below it.
        File extCacheDir = DeviceInfo.getSdkCacheDir();
        if (extCacheDir == null) {
            extCacheDir = context.getCacheDir();
        }
        File cacheDir = new File(extCacheDir, "pssdk_video_cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // The limit is 1024 * 1024 * 1024 = 1,073,741,824 bytes, which is 1 GiB of video cache.
        VodConfig.Builder cacheSettings = new VodConfig.Builder(context)
                .setCacheDirPath(cacheDir.getAbsolutePath())
                .setMaxCacheSize(1024 * 1024 * 1024);

        PSSDK.Config config = AppContext.getConfig();

        // With autoInitVideoPlayer false the player environment is not set up here and the built
        // cache config is unused, but the user id below is still applied.
        if (config.autoInitVideoPlayer) {
            PlayerEnv.init(new AdHelper.Builder().setContext(context).setAppId(config.vodAppId)
                    .setAppName("pangleshortplay").setAppChannel("googleplay")
                    .setLicenseUri("assets:///" + config.licenseAssertPath)
                    .setLicenseCallback(new LicenseCallback())
                    .setCacheConfig(cacheSettings.build())
                    .build());
        }

        String userId = config.userId;
        if (!TextUtils.isEmpty(userId)) {
            AppLogWrapper.getAppLogInstance().setUserUniqueID(userId);
        }
    }

    /**
     * Replaces the whole list with one entry. An empty or null string leaves the list empty, so
     * setValue("") clears it.
     */
    public static void setValue(String val) {
        values.clear();
        if (!TextUtils.isEmpty(val)) {
            values.add(val);
        }
    }

    /**
     * Empty and null entries are dropped, so ["a", "", null, "b"] leaves ["a", "b"]; a null list
     * just clears it.
     */
    public static void setValues(List<String> vals) {
        values.clear();
        if (vals != null) {
            for (String val : vals) {
                if (!TextUtils.isEmpty(val)) {
                    values.add(val);
                }
            }
        }
    }

    public static int getInitState() {
        return initState.get();
    }

    public static boolean ageAllowed = false;

    public static void setAgeAllowed(boolean ageAllowed) {
        AppContext.ageAllowed = ageAllowed;
    }

    /**
     * Probes the service by requesting one episode of a fixed placeholder play. The answer depends
     * only on whether that request succeeds: a success gives SUPPORT whatever it returns.
     */
    public static void checkServiceAvailable(PSSDK.ServiceCheckResultListener listener) {
        if (listener == null) {
            return;
        }
        ShortPlay shortPlay = new ShortPlay(101_001, "", 1, 1, "", "", "");
        ShortPlayRequests.loadEpisodeList(shortPlay, 1, 1, new ShortPlayRequests.FeedListCallback<EpisodeItem>() {
            @Override
            public final void onSuccess(PSSDK.FeedListLoadResult<EpisodeItem> result) {
                PSSDK.ServiceAvailableResult serviceAvailableResult = PSSDK.ServiceAvailableResult.SUPPORT;
                Logger.info("checkPlayStatus: result is ", serviceAvailableResult);
                listener.onCheckResult(serviceAvailableResult);
            }

            @Override
            public final void onFail(PSSDK.ErrorInfo error) {
                // Only the country-not-supported error code maps to NOT_SUPPORT; every other
                // failure, including server errors, is reported as NETWORK_ERROR.
                PSSDK.ServiceAvailableResult serviceAvailableResult = error.code == PSSDK.ErrorInfo.ERROR_CODE_CURRENT_COUNTRY_NOT_SUPPORT ?
                        PSSDK.ServiceAvailableResult.NOT_SUPPORT :
                        PSSDK.ServiceAvailableResult.NETWORK_ERROR;
                Logger.info("checkPlayStatus: result is ", serviceAvailableResult);
                listener.onCheckResult(serviceAvailableResult);
            }
        }, false);
    }

    /**
     * The current detail page, when there is one, supplies the episode being shown and its session
     * id; with no page both stay null and the event is still sent. A null revenueInfo sends
     * nothing.
     */
    public static void reportRevenue(PSSDK.RevenueInfo revenueInfo) {
        DetailFragment currentInstance = DetailFragment.getCurrentInstance();
        EpisodeItem item = null;
        String sid = null;
        if (currentInstance != null) {
            DetailAdapter detailAdapter = currentInstance.adapter;
            item = detailAdapter == null ? null : detailAdapter.getCurrentEpisodeInfo();
            sid = currentInstance.getSessionId();
        }
        if (revenueInfo != null) {
            EventTracker.track("shortplay_revenue", item, null, new RevenueTrackParams(revenueInfo, sid));
        }
    }

    /**
     * Runs on a background task and returns at once. It clears the video engine's caches and then
     * deletes the SDK cache directory tree when DeviceInfo returns one.
     */
    public static void clearCache() {
        AsyncRunner.execute(new AsyncRunner.NamedRunnable("clearCache") {
            @Override
            public final void run() {
                TTVideoEngine.clearAllCaches();
                File file = DeviceInfo.getSdkCacheDir();
                if (file != null) {
                    DeviceInfo.deleteRecursively(file);
                }
            }
        });
    }

}
