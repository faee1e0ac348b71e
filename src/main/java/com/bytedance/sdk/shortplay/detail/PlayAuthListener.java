/*
 * Bridges SDK readiness to the play-auth request: once ShortPlayRequests reports ready it posts
 * the episode's vid to the token endpoint, and on failure it clears the episode's refreshing flag
 * and forwards the error to the task's listener.
 */
package com.bytedance.sdk.shortplay.detail;

import com.bytedance.sdk.shortplay.api.PSSDK;

import org.json.JSONException;
import org.json.JSONObject;

final class PlayAuthListener implements PSSDK.ActionResultListener {
    final PlayAuthTask task;

    @Override
    public final void onFail(PSSDK.ErrorInfo errorInfo) {
        PlayAuthTask playAuthTask = this.task;
        playAuthTask.episode.refreshing = false;
        PSSDK.ActionResultListener actionResultListener = playAuthTask.listener;
        if (actionResultListener != null) {
            actionResultListener.onFail(errorInfo);
        }
    }

    @Override
    public final void onSuccess() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("vid", this.task.episode.episodeData.vid);
        } catch (JSONException e) {
        }
        // The reply is handled by PlayAuthResponseCallback, which holds this listener to reach the
        // task, its episode and the caller's listener.
        HttpClient.getInstance().post("/ps/play_auth_token/get", jSONObject, new PlayAuthResponseCallback(this), null);
    }

    PlayAuthListener(PlayAuthTask playAuthTask) {
        this.task = playAuthTask;
    }
}
