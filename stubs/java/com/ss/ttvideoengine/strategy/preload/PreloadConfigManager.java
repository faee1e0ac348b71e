// Stand-in for the video engine's preload config (com.ss.ttvideoengine.strategy.preload): the scene's settings
// (count, size in bytes, max_error_retry_count, stop/start_buffer_limit in seconds) over defaults.
package com.ss.ttvideoengine.strategy.preload;

import org.json.JSONObject;

public class PreloadConfigManager {
    private JSONObject settings = new JSONObject();

    public void setSettingsConfig(JSONObject config) {
        settings = config != null ? config : new JSONObject();
    }

    /** The app's config carries no values in the stand-in. */
    public void setCustomConfig(StrategyPreloadConfig config) {
    }

    public int getCount() {
        return settings.optInt("count", 3);
    }

    public int getSize() {
        return settings.optInt("size", 800 * 1024);
    }

    public int getMaxErrorRetryCount() {
        return settings.optInt("max_error_retry_count", 3);
    }

    public int getStopBufferLimit() {
        return settings.optInt("stop_buffer_limit", 5);
    }

    public int getStartBufferLimit() {
        return settings.optInt("start_buffer_limit", 14);
    }
}
