/*
 * Turns the play-auth token response into the episode's video info and reports the outcome to the
 * task's listener. A transport failure clears the refreshing flag and reports code -1 with the
 * exception message. A parsed reply with code 0 and a buildable "play_info_list" stores the new
 * video info and reports success; any other code is sent to EventTracker and, like a missing list
 * or a parse error, ends in a "refresh fail" error.
 */
package com.bytedance.sdk.shortplay.detail;

import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.detail.video.VideoInfoHolder;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

final class PlayAuthResponseCallback implements HttpClient.ResponseCallback {
    final PlayAuthListener playAuthListener;

    @Override
    public final void onFailure(IOException iOException) {
        PlayAuthTask playAuthTask = this.playAuthListener.task;
        playAuthTask.episode.refreshing = false;
        PSSDK.ActionResultListener actionResultListener = playAuthTask.listener;
        if (actionResultListener != null) {
            actionResultListener.onFail(new PSSDK.ErrorInfo(-1, iOException.getMessage()));
        }
    }

    @Override
    public final boolean onResponse(Response response, Object object) {
        return handlePlayAuthResponse(response, (JSONObject) object);
    }

    private boolean handlePlayAuthResponse(Response response, JSONObject jSONObject) {
        boolean result = false;
        try {
            VideoInfoHolder playInfo;
            JSONArray optJSONArray;
            int optInt = jSONObject.optInt("code");
            String optString = jSONObject.optString("message");
            Logger.log("get.logId=", jSONObject.optString("req_id"));
            if (optInt != 0) {
                EventTracker.report(response, optInt, optString);
            } else {
                optJSONArray = jSONObject.optJSONArray("play_info_list");
                // Video info is replaced only when the engine builds a non-null value from the
                // list for this episode's vid.
                if (optJSONArray != null && (playInfo = EngineFactory.buildVideoInfo(this.playAuthListener.task.episode.episodeData.vid, optJSONArray)) != null) {
                    this.playAuthListener.task.episode.videoInfo = playInfo;
                    result = true;
                }
            }
        } catch (Exception e) {
            Logger.exception("parse response exception", e);
            return false;
        } finally {
            // Runs on every path, including exceptions, so the episode is marked refreshed and no
            // longer refreshing, and the listener hears exactly one of success or failure.
            PlayAuthTask playAuthTask = this.playAuthListener.task;
            playAuthTask.episode.refreshed = true;
            playAuthTask.episode.refreshing = false;
            if (result) {
                PSSDK.ActionResultListener listener = playAuthTask.listener;
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                PSSDK.ActionResultListener listener = playAuthTask.listener;
                if (listener != null) {
                    listener.onFail(new PSSDK.ErrorInfo(-1, "refresh fail"));
                }
            }
        }
        // True after normal handling; the catch returns false instead, after the finally block has
        // already notified the listener.
        return true;
    }

    PlayAuthResponseCallback(PlayAuthListener playAuthListener) {
        this.playAuthListener = playAuthListener;
    }
}
