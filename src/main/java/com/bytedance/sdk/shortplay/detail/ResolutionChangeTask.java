/*
 * The fields of a change_resolution event: the resolution left and the one chosen.
 */
package com.bytedance.sdk.shortplay.detail;

import com.ss.ttvideoengine.Resolution;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResolutionChangeTask extends EventTracker.TrackParams {
    private final VideoPlayerController controller;
    private final Resolution from;
    private final Resolution to;

    public ResolutionChangeTask(VideoPlayerController controller, Resolution from, Resolution to) {
        this.controller = controller;
        this.from = from;
        this.to = to;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Each resolution is written with toString(0); a null side is put as null, which
            // removes that key from the JSON.
            json.put("from", from != null ? from.toString(0) : null);
            json.put("to", to != null ? to.toString(0) : null);
            // played is 1 when the controller is ready to render at the moment the event's fields
            // are built, and 0 otherwise.
            json.put("played", controller.isReadyToRender() ? 1 : 0);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
