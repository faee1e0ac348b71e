// Stand-in for the DataEye analytics SDK (an analytics service that can't be reached here). Nothing is
// sent: track() queues an event with the super properties merged in, flush() moves the queue to the
// sent list that every instance shares (getSentEvents), user_set() keeps the user properties.
package cn.dataeye.android;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEyeAnalyticsSDK {
    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END }

    private static DataEyeAnalyticsSDK instance;
    private static boolean trackLog;
    private final DataEyeConfig config;
    private final List<AutoTrackEventType> autoTrack = new ArrayList<>();
    private final List<JSONObject> queue = new ArrayList<>();
    private static final List<JSONObject> SENT = new ArrayList<>();
    private final JSONObject userProperties = new JSONObject();
    private JSONObject superProperties = new JSONObject();

    private DataEyeAnalyticsSDK(DataEyeConfig config) {
        this.config = config;
    }

    /**
     * The servers are ignored and no time calibration happens in this stub, whereas the real SDK
     * corrects event times against them.
     */
    public static void calibrateTimeWithNtp(String... servers) {
    }

    public static synchronized DataEyeAnalyticsSDK sharedInstance(DataEyeConfig config) {
        if (instance == null || instance.config != config) instance = new DataEyeAnalyticsSDK(config);
        return instance;
    }

    /**
     * The flag is stored but never read here, so no track log is printed, unlike the real SDK.
     */
    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrack.addAll(types);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        superProperties = properties == null ? new JSONObject() : properties;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject props = merge(new JSONObject(), superProperties);
            if (properties != null) merge(props, properties);
            queue.add(new JSONObject().put("#event_name", eventName).put("properties", props));
        } catch (JSONException ignored) {
        }
    }

    public synchronized void flush() {
        synchronized (SENT) {
            SENT.addAll(queue);
        }
        queue.clear();
    }

    public synchronized void user_set(JSONObject properties) {
        try {
            merge(userProperties, properties);
        } catch (JSONException ignored) {
        }
    }

    public static List<JSONObject> getSentEvents() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public synchronized JSONObject getUserProperties() {
        return userProperties;
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
        return into;
    }
}
