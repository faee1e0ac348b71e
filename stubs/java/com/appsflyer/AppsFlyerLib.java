// Stand-in for the AppsFlyer SDK (an attribution and analytics service that can't be reached here).
// It keeps the events it is given (getLoggedEvents) and, once started, answers the conversion listener
// on the main thread with the attribution of an install that no campaign brought: organic.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final List<Map.Entry<String, Map<String, Object>>> loggedEvents = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void start(Context context) {
        AppsFlyerConversionListener listener = conversionListener;
        if (devKey == null || listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", true);
            listener.onConversionDataSuccess(data);
        });
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> values, AppsFlyerRequestListener listener) {
        loggedEvents.add(new java.util.AbstractMap.SimpleEntry<>(eventName, values == null ? new HashMap<>() : new HashMap<>(values)));
        if (listener != null) listener.onSuccess();
    }

    /** The events logged so far, in order: name and values. */
    public synchronized List<Map.Entry<String, Map<String, Object>>> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }
}
