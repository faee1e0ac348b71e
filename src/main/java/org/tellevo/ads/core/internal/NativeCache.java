/*
 * A process-wide in-memory store that keeps string payloads under generated ids for a limited
 * time. save creates a "wgt_" id, works out a lifetime from the payload's expiry field and
 * schedules removal on the main thread. fetch hands out a payload once by removing it. A listener
 * registered for an id is called once when that id times out, whether or not the payload was
 * fetched first.
 */
package org.tellevo.ads.core.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.StringUtils;

public class NativeCache {

    private final Map payloads = new HashMap();
    private final HashMap timeouts = new HashMap();
    private static final NativeCache instance = new NativeCache();
    private final HashMap timeoutListeners = new HashMap();

    private NativeCache() {
    }

    public static NativeCache getInstance() {
        return instance;
    }

    private long getTimeout(String str) {
        if (timeouts.containsKey(str)) {
            Long timeout = (Long) timeouts.get(str);
            if (timeout != null) {
                return timeout.longValue();
            }
        }
        // Default lifetime in milliseconds when no timeout was recorded.
        return 30000;
    }

    private void onTimeout(String str) {
        if (timeoutListeners.containsKey(str)) {
            TimeoutListener timeoutListener = (TimeoutListener) timeoutListeners.remove(str);
            if (timeoutListener != null) {
                AdsLog.iTag("cache", "native id: %s, timeout listener was called", str);
                timeoutListener.onTimeout();
            }
        }
        payloads.remove(str);
    }

    /**
     * Blank or null payloads are not stored and return null.
     */
    public String save(String str) {
        if (StringUtils.isNotBlank(str)) {
            String str2 = "wgt_" + UUID.randomUUID().toString();
            payloads.put(str2, str);
            AdsLog.iTag("cache", "native save id: " + str2);
            // Recorded before scheduling, because getTimeout reads this entry to get the delay.
            recordTimeout(str2, str);
            // Drop the payload once its timeout has elapsed.
            TaskManager.getInstance().runMainThreadDelayed(() -> onTimeout(str2), getTimeout(str2));
            return str2;
        }
        return null;
    }

    private void recordTimeout(String str, String str2) {
        long timeout = 30000;
        try {
            // expiry is in seconds: {"expiry":5} gives 5000 ms. A missing, zero or negative value,
            // or text that is not a JSON object, keeps 30000.
            long millis = new JSONObject(str2).optLong("expiry");
            if (millis <= 0) {
                millis = timeout;
            } else {
                millis *= 1000;
            }
            timeout = millis;
        } catch (JSONException e) {
        }
        AdsLog.iTag("cache", "native id: %s, get timeoutTime: %d", str, Long.valueOf(timeout));
        timeouts.put(str, Long.valueOf(timeout));
    }

    public String fetch(String str) {
        // Removal means a second fetch of the same id returns null, as does a fetch after the
        // timeout.
        return (String) payloads.remove(str);
    }

    public interface TimeoutListener {

        void onTimeout();
    }

    public void registerTimeoutListener(String str, TimeoutListener timeoutListener) {
        AdsLog.iTag("cache", "native id: %s, register timeout listener", str);
        timeoutListeners.put(str, timeoutListener);
    }
}
