// Stand-in for the remote-config component's provider (com.bytedance.sdk.strategy.center): what a fetch needs.
package com.bytedance.sdk.strategy.center;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public interface StrategyProvider {
    ExecutorService getExecutor();
    JSONObject parseResponse(JSONObject response);
    Context getContext();
    String getName();
    Handler getHandler();
    String getUrl();
    JSONObject getRequestBody();
    Map<String, String> getHeaders();
}
