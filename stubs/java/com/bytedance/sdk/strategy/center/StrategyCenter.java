// Stand-in for the remote-config component (com.bytedance.sdk.strategy.center). The config lives in the app's
// preferences named by the provider (key "config", a JSON object), so a setting written there is read at once.
// start() POSTs the provider's body and headers to its URL on its executor, turns the reply into the new config
// through parseResponse, keeps it (merged over the saved one) and tells the listener on the provider's handler.
package com.bytedance.sdk.strategy.center;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class StrategyCenter {
    public volatile StrategyConfig config;
    public volatile StrategyRequestListener listener;
    private final StrategyProvider provider;

    public StrategyCenter(StrategyProvider provider) {
        this.provider = provider;
        try {
            String saved = prefs().getString("config", null);
            if (saved != null) config = new StrategyConfig(new JSONObject(saved));
        } catch (Exception ignored) {
        }
    }

    private SharedPreferences prefs() {
        return provider.getContext().getSharedPreferences(provider.getName(), Context.MODE_PRIVATE);
    }

    public void start() {
        provider.getExecutor().execute(() -> {
            StrategyRequestListener l = listener;
            if (l != null) provider.getHandler().post(l::onStart);
            try {
                Map<String, String> headers = provider.getHeaders();
                JSONObject body = provider.getRequestBody();
                HttpURLConnection connection = (HttpURLConnection) new URL(provider.getUrl()).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                for (Map.Entry<String, String> header : headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(String.valueOf(body).getBytes("UTF-8"));
                }
                int code = connection.getResponseCode();
                if (code != 200) throw new IllegalStateException("response httpCode is " + code);
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
                }
                JSONObject values = provider.parseResponse(new JSONObject(reply.toString("UTF-8")));
                JSONObject merged = config == null ? new JSONObject() : new JSONObject(config.values.toString());
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, values.get(key));
                }
                prefs().edit().putString("config", merged.toString()).apply();
                config = new StrategyConfig(merged);
                if (l != null) provider.getHandler().post(l::onSuccess);
            } catch (Exception e) {
                if (l != null) provider.getHandler().post(() -> l.onError(-1, String.valueOf(e.getMessage())));
            }
        });
    }
}
