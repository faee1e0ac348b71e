/*
 * Sends the SDK's HTTP calls through HttpClient: event posts to the events host, two bidder
 * requests, and a plain GET of any link. Each method first checks a volatile networkAvailable
 * flag. initialize seeds that flag from the current connection, and a network listener keeps it
 * current afterwards; before initialize it is false, so every call fails at once. These early
 * failures reach the listener on the caller's thread, while the two bidder requests post their
 * HTTP results back to the main thread.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.network.Callback;
import org.tellevo.ads.common.network.HttpClient;
import org.tellevo.ads.common.network.JsonCallback;
import org.tellevo.ads.common.receiver.NetworkChangedReceiver;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.NetworkUtils;

public class RequestServiceImpl implements IRequestService {

    private IDeviceInfoService deviceInfoService;

    // the servers' hosts are settings: the system properties point the SDK at another server
    private static String bidderHost() {
        // The property is read on every call, so a changed value applies to the next request.
        return System.getProperty("tellevo.bidder.host", "https://bidder.example");
    }
    /**
     * Written by the network listener's callbacks and read by request threads, hence volatile.
     */
    private volatile boolean networkAvailable = false;

    @Override
    public void event(@NonNull String linkJson, @NonNull Map<String, Object> paramsMap, @NonNull final RequestListener<JSONObject> listener) {
        if (!networkAvailable) {
            listener.onFailed("Network is not available!");
            return;
        }

        // Unlike the bidder calls, this one sets explicit timeouts of 20 s to connect and 30 s to
        // read, and it calls the listener on whatever thread HttpClient uses.
        HttpClient.post(System.getProperty("tellevo.events.host", "https://events.example"))
                .path(linkJson)
                .param(paramsMap)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .execute(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(response);
            }

            @Override
            public void onError(String errorInfo) {
                listener.onFailed(errorInfo);
            }
        });
    }

    @Override
    public void initialize(@NonNull Context context) {
        // The flag is seeded before the listener is registered, so requests work right after
        // initialize without waiting for a connectivity callback.
        this.networkAvailable = NetworkUtils.isConnected(context);
        // May be null; the bidder requests then pass null as the User-Agent value.
        this.deviceInfoService = ModuleManager.getInstance().getService(IDeviceInfoService.class);

        NetworkUtils.registerNetworkStatusChangedListener(context, new NetworkChangedReceiver.OnNetworkStatusChangedListener() {
            @Override
            public void onConnected(final NetworkUtils.NetworkType networkType) {
                networkAvailable = true;
            }

            @Override
            public void onDisconnected() {
                networkAvailable = false;
            }
        });
    }

    @Override
    public void request(@NonNull String linkJson, @Nullable String requestParams, @NonNull final RequestListener<JSONObject> listener) {
        if (!networkAvailable) {
            listener.onFailed("Network is not available!");
            return;
        }

        String userAgent = null;
        if (deviceInfoService != null) {
            userAgent = deviceInfoService.getUserAgent();
        }

        // The string overload POSTs the params as the body; the map overload below sends a GET
        // with them as query parameters.
        HttpClient.post(bidderHost())
                .path(linkJson)
                .addHeader("User-Agent", userAgent)
                .param(requestParams)
                .execute(new JsonCallback() {
                    @Override
                    public void onError(final String errorInfo) {
                        // Results are posted to the main thread, so callers receive them there
                        // whatever thread HttpClient finishes on.
                        TaskManager.getInstance().runMainThread(() -> {
                            listener.onFailed(errorInfo);
                        });
                    }

                    @Override
                    public void onSuccess(final JSONObject object) {
                        TaskManager.getInstance().runMainThread(() -> {
                            listener.onSuccess(object);
                        });
                    }
                });
    }

    @Override
    public void request(@NonNull String linkJson, @Nullable Map<String, Object> requestParams, @NonNull final RequestListener<JSONObject> listener) {
        if (!networkAvailable) {
            listener.onFailed("Network is not available!");
            return;
        }

        String userAgent = null;
        if (deviceInfoService != null) {
            userAgent = deviceInfoService.getUserAgent();
        }

        // Same network check, header and main-thread delivery as the POST overload above; only the
        // verb and the place of the params differ.
        HttpClient.get(bidderHost())
                .path(linkJson)
                .addHeader("User-Agent", userAgent)
                .query(requestParams)
                .execute(new JsonCallback() {
                    @Override
                    public void onError(final String errorInfo) {
                        TaskManager.getInstance().runMainThread(() -> {
                            listener.onFailed(errorInfo);
                        });
                    }

                    @Override
                    public void onSuccess(final JSONObject object) {
                        TaskManager.getInstance().runMainThread(() -> {
                            listener.onSuccess(object);
                        });
                    }
                });
    }

    @Override
    public void request(@NonNull String link, @NonNull final RequestListener<String> listener) {
        if (!networkAvailable) {
            listener.onFailed("Network is not available!");
            return;
        }

        // Takes a full link rather than a path on the bidder host, returns the raw body as a
        // string, and does not switch to the main thread.
        HttpClient.get(link)
                .execute(new Callback() {
                    @Override
                    public void onSuccess(String response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onError(String errorInfo) {
                        listener.onFailed(errorInfo);
                    }
                });
    }
}
