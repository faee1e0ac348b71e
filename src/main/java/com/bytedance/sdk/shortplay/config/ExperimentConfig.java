/*
 * Fetches a remote key/value configuration through a lazily created StrategyCenter, then answers
 * typed lookups and event-sampling decisions from it. getCenter builds the center once and gives
 * it a StrategyProvider that builds the request URL, an encoded device-description body and the
 * headers, and that decodes the response. It also sets a StrategyRequestListener that times each
 * fetch and tracks it as a "request_monitor" event. The fetch starts at once when an access token
 * exists, or otherwise after AccessTokenManager reports success. The getters fall back to their
 * defaults while the center holds no config, and each successful fetch clears the cached sampling
 * table.
 */
package com.bytedance.sdk.shortplay.config;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.sdk.strategy.center.StrategyCenter;
import com.bytedance.sdk.strategy.center.StrategyConfig;
import com.bytedance.sdk.strategy.center.StrategyProvider;
import com.bytedance.sdk.strategy.center.StrategyRequestListener;
import com.bytedance.sdk.shortplay.detail.AccessTokenManager;
import com.bytedance.sdk.shortplay.detail.AppContext;
import com.bytedance.sdk.shortplay.detail.AsyncRunner;
import com.bytedance.sdk.shortplay.detail.DeviceInfo;
import com.bytedance.sdk.shortplay.detail.EventTracker;
import com.bytedance.sdk.shortplay.detail.HttpClient;
import com.bytedance.sdk.shortplay.detail.Logger;
import com.bytedance.sdk.shortplay.detail.SaltGenerator;
import com.bytedance.sdk.shortplay.detail.network.NetworkMonitor;
import com.bytedance.sdk.shortplay.api.PSSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实验配置
 */
public class ExperimentConfig {

    /**
     * Volatile so that other threads passing the double-checked locking in getCenter see a fully
     * built instance.
     */
    private static volatile StrategyCenter center;
    /**
     * Built on the first getUrl call and reused after that; it is null until then, so events
     * reported earlier carry no url.
     */
    private static String configUrl;
    private static final Random random = new Random();
    /**
     * Parsed "event_report_rate" table that maps event names to percentages; shouldReport builds
     * it lazily and onSuccess resets it to null.
     */
    private static JSONObject eventRateConfig;

    /**
     * Calling this also creates, and may start, the center; def is returned until a fetch has
     * filled config.
     */
    public static int getConfigInt(String key, int def) {
        StrategyConfig config = getCenter(AppContext.getContext()).config;
        if (config == null) {
            return def;
        }
        return config.getInt(key, def);
    }

    public static String getConfigString(String key, String def) {
        StrategyConfig config = getCenter(AppContext.getContext()).config;
        if (config == null) {
            return def;
        }
        return config.getString(key, def);
    }

    /**
     * The table defaults to request_monitor at 10, and names missing from it default to 100, so
     * they are always reported. With rate 10, nextInt(100)+1 gives 1..100 and the event passes for
     * 10 of those 100 values; a rate of 0 or below never passes.
     */
    public static boolean shouldReport(String name) {
        if (eventRateConfig == null) {
            String configString = ExperimentConfig.getConfigString("event_report_rate", "{\"request_monitor\":10}");
            if (!TextUtils.isEmpty(configString)) {
                try {
                    eventRateConfig = new JSONObject(configString);
                } catch (Exception ignored) {
                }
            }
        }
        // An empty or unparsable config string leaves an empty table, so every name takes 100 and
        // no reparse happens until a fetch succeeds.
        if (eventRateConfig == null) {
            eventRateConfig = new JSONObject();
        }
        int def = 100;
        int rate = eventRateConfig.optInt(name, def);
        if (rate >= 100) {
            return true;
        }
        return random.nextInt(100) + 1 <= rate;
    }

    /**
     * Only calls that find center null reach the start logic below; later calls return the
     * existing instance whether or not it has started.
     */
    public static StrategyCenter getCenter(Context context) {
        if (center == null) {
            synchronized (ExperimentConfig.class) {
                if (center == null) {
                    StrategyProvider request = new StrategyProvider() {
                        // getHeaders fills this map and parseResponse reads its Salt entry.
                        private final HashMap<String, String> headers = new HashMap<>();
                        // Request body, assigned only in getHeaders; getRequestBody returns null
                        // until getHeaders has built it.
                        private JSONObject config;
                        private long lastFetchTime;

                        @Override
                        public ExecutorService getExecutor() {
                            return AsyncRunner.getExecutor();
                        }

                        @Override
                        public JSONObject parseResponse(JSONObject src) {
                            try {
                                String str = src.toString();
                                String decoded = HttpClient.decodeBody(str, headers.get("Salt"), AppContext.getConfig().appId);
                                return new JSONObject(decoded).getJSONObject("data");
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public Context getContext() {
                            // The context from the first getCenter call is kept; when it is null,
                            // the application context is used on each call.
                            if (context != null) {
                                return context;
                            }
                            return AppContext.getContext();
                        }

                        @Override
                        public String getName() {
                            return "pssdk_strategy_center";
                        }

                        @Override
                        public Handler getHandler() {
                            return new Handler(Looper.getMainLooper());
                        }

                        @Override
                        public String getUrl() {
                            // The URL is built once and cached in configUrl. HttpClient.init runs
                            // before buildUrl is used.
                            if (!TextUtils.isEmpty(getConfigUrl())) {
                                return getConfigUrl();
                            }
                            String appId = AppContext.getConfig().appId;
                            configUrl = Uri.parse(HttpClient.buildUrl("/ps/shortplay/config")).buildUpon().appendQueryParameter("app_id", appId).build().toString();
                            return getConfigUrl();
                        }

                        @Override
                        public JSONObject getRequestBody() {
                            return config;
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            // rebuilt at most once per minute
                            if (lastFetchTime == 0 || SystemClock.elapsedRealtime() - lastFetchTime >= 60 * 1000) {
                                headers.clear();
                                try {
                                    JSONObject data = new JSONObject();
                                    data.put("aos_api_level", Build.VERSION.SDK_INT);
                                    data.put("app_id", AppContext.getConfig().appId);
                                    data.put("app_version", DeviceInfo.getVersionName());
                                    data.put("conn_type", NetworkMonitor.getNetworkType());
                                    data.put("device_city", DeviceInfo.getCountryCode());
                                    data.put("gaid", DeviceInfo.getGaid());
                                    data.put("language", DeviceInfo.getLanguage());
                                    data.put("locale_language", DeviceInfo.getLanguageTag());
                                    data.put("model", Build.MODEL);
                                    data.put("os", 1);
                                    data.put("os_version", Build.VERSION.RELEASE);
                                    data.put("package_name", AppContext.getContext().getPackageName());
                                    data.put("sdk_version", "1.6.0.0");
                                    data.put("time_zone", DeviceInfo.getTimeZoneId());
                                    data.put("ts", System.currentTimeMillis() / 1000);
                                    data.put("uuid", DeviceInfo.getDeviceId());
                                    data.put("vendor", Build.MANUFACTURER);
                                    // The encrypted body is preferred. When encryptJson yields
                                    // null, the body is encoded with a fresh random salt instead,
                                    // and the Salt header carries that salt for decoding the
                                    // reply.
                                    config = HttpClient.encryptJson(data);
                                    if (config != null) {
                                        headers.put("x-pgli18n", "4");
                                    } else {
                                        String salt = SaltGenerator.randomShortId();
                                        config = new JSONObject(HttpClient.encodeBody(data, salt));
                                        headers.put("Salt", salt);
                                    }
                                    lastFetchTime = SystemClock.elapsedRealtime();
                                    headers.put("sdk-version", PSSDK.getVersion());
                                    headers.put("os", "android");
                                    headers.put("User-Agent", DeviceInfo.getUserAgent());
                                    // The token header is added only when a token exists; a token
                                    // obtained later appears only after the next rebuild.
                                    String accessToken = AccessTokenManager.getAccessToken();
                                    if (!TextUtils.isEmpty(accessToken)) {
                                        headers.put("accesstoken", accessToken);
                                    }
                                } catch (Exception e) {
                                    Logger.error("", e);
                                }
                            }
                            return headers;
                        }
                    };
                    center = new StrategyCenter(request);
                    center.listener = new StrategyRequestListener() {
                        // Set by onStart and cleared by report, so each start produces at most one
                        // monitor event and a report without onStart is dropped.
                        private long startTime;

                        @Override
                        public void onStart() {
                            startTime = SystemClock.elapsedRealtime();
                        }

                        private void report(int code, String error) {
                            if (startTime == 0) {
                                return;
                            }
                            JSONObject params = new JSONObject();
                            try {
                                params.put("url", getConfigUrl());
                                params.put("duration", SystemClock.elapsedRealtime() - startTime);
                                startTime = 0;
                                if (!TextUtils.isEmpty(error)) {
                                    params.put("error_msg", error);
                                } else {
                                    // An empty error message records code 0, whatever code was
                                    // passed.
                                    code = 0;
                                }
                                params.put("error_code", code);
                            } catch (JSONException ignored) {
                            }
                            EventTracker.track("request_monitor", params);
                        }

                        @Override
                        public void onError(int code, String error) {
                            report(code, error);
                        }

                        @Override
                        public void onSuccess() {
                            // Clearing the table makes the next shouldReport call read
                            // event_report_rate from the newly fetched config.
                            eventRateConfig = null;
                            report(0, null);
                        }
                    };
                }
            }
            // Runs outside the lock, once for each call that found center null on entry.
            if (!TextUtils.isEmpty(AccessTokenManager.getAccessToken())) {
                center.start();
            } else {
                // Without a token, the start waits for this callback; onFail does nothing, so a
                // failed token request leaves the center unstarted by this path.
                AccessTokenManager.register(new PSSDK.ActionResultListener() {
                    @Override
                    public void onFail(PSSDK.ErrorInfo errorInfo) {

                    }

                    @Override
                    public void onSuccess() {
                        center.start();
                    }
                });
            }
        }
        return center;
    }

    /**
     * Returns null until getUrl has built the URL.
     */
    static String getConfigUrl() {
        return configUrl;
    }
}
