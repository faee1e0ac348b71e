/*
 * The SDK's analytics: events go to the AppLog instance that init creates, each with the SDK version, the host app
 * id and the analytics session; episode events add the play and the episode. ExperimentConfig.shouldReport samples
 * them by the server's event_report_rate.
 */
package com.bytedance.sdk.shortplay.detail;

import com.bytedance.applog.IAppLogInstance;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.config.ExperimentConfig;
import com.ss.ttvideoengine.utils.Error;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;

public final class EventTracker {
    /**
     * Null until init sets it; track drops every event while it is null, so events sent before
     * init are lost.
     */
    public static volatile IAppLogInstance appLog;
    /**
     * Sent as sdk_session_id on every event that reaches the log.
     */
    public static volatile String sessionId;

    /** The fields an event adds. */
    public abstract static class TrackParams {
        public abstract JSONObject toJson();
    }

    /**
     * Fields of a player error event: the engine error's code and description.
     */
    public static final class ErrorParams extends TrackParams {
        private final Error error;

        public ErrorParams(Error error) {
            this.error = error;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("error_code", error.code);
                json.put("error_msg", error.description);
            } catch (JSONException ignored) {
            }
            return json;
        }
    }

    public static void track(String event, JSONObject params) {
        IAppLogInstance log = appLog;
        // Events are dropped, not queued, when there is no log or sampling rejects the event name.
        if (log == null || !ExperimentConfig.shouldReport(event)) {
            return;
        }
        // The caller's object is filled in place, so any values it already holds under
        // sdk_version, host_appid or sdk_session_id are replaced.
        JSONObject json = params != null ? params : new JSONObject();
        try {
            json.put("sdk_version", PSSDK.getVersion());
            PSSDK.Config config = AppContext.getConfig();
            // Without a config the value put is null, which JSONObject.put treats as removing the
            // host_appid key.
            json.put("host_appid", config != null ? config.appId : null);
            json.put("sdk_session_id", sessionId);
        } catch (JSONException ignored) {
        }
        log.onEventV3(event, json);
    }

    public static void track(String event, EpisodeItem item, ShortPlay shortPlay, TrackParams params) {
        // A null from toJson is replaced with an empty object so the play and episode fields can
        // still be added.
        JSONObject json = params != null ? params.toJson() : null;
        if (json == null) {
            json = new JSONObject();
        }
        // An explicit play wins over the item's own play: passing both sends shortPlay's id.
        ShortPlay play = shortPlay != null ? shortPlay : item != null ? item.shortPlay : null;
        try {
            if (play != null) {
                json.put("shortplay_id", play.id);
            }
            // episode_id, index and vid are added only when the item carries episode data.
            if (item != null && item.episodeData != null) {
                json.put("episode_id", item.episodeData.id);
                json.put("index", item.episodeData.index);
                json.put("vid", item.episodeData.vid);
            }
        } catch (JSONException ignored) {
        }
        track(event, json);
    }

    /** A reply whose code is not 0. */
    public static void report(Response response, int code, String message) {
        JSONObject json = new JSONObject();
        try {
            // The encoded URL path of the request this reply answers, or null when there is no
            // response.
            json.put("path", response != null ? response.request().url().encodedPath() : null);
            json.put("error_code", code);
            json.put("error_msg", message);
        } catch (JSONException ignored) {
        }
        track("request_error", json);
    }

    /** A swipe on the detail page: direction 1 back, 2 forward. */
    public static void report(int direction, String pageSessionId, EpisodeItem item) {
        JSONObject json = new JSONObject();
        try {
            json.put("direction", direction);
            json.put("session_id", pageSessionId);
        } catch (JSONException ignored) {
        }
        // toJson hands back this same object, so the episode-level track adds its play and episode
        // fields to it.
        final JSONObject fields = json;
        track("detail_slide", item, null, new TrackParams() {
            @Override
            public JSONObject toJson() {
                return fields;
            }
        });
    }

    /** Time watched: reason 1 pause, 2 completion, 3 stop. */
    public static void reportWatchDuration(int reason, long durationMs, String scene, EpisodeItem item) {
        JSONObject json = new JSONObject();
        try {
            // reason, duration in milliseconds and scene are sent together with the item's play
            // and episode fields.
            json.put("reason", reason);
            json.put("duration", durationMs);
            json.put("scene", scene);
        } catch (JSONException ignored) {
        }
        final JSONObject fields = json;
        track("player_watch_duration", item, null, new TrackParams() {
            @Override
            public JSONObject toJson() {
                return fields;
            }
        });
    }
}
