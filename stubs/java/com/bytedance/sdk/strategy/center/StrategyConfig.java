// Stand-in for the remote-config component's values (com.bytedance.sdk.strategy.center): typed reads of a JSON object.
package com.bytedance.sdk.strategy.center;

import org.json.JSONObject;

public class StrategyConfig {
    final JSONObject values;

    public StrategyConfig(JSONObject values) {
        this.values = values;
    }

    public int getInt(String key, int def) {
        return values.optInt(key, def);
    }

    public String getString(String key, String def) {
        return values.has(key) ? values.optString(key, def) : def;
    }
}
