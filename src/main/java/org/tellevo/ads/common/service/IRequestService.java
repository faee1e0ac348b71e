package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.module.spi.IService;

/**
 * Defines the network request service. After initialize, the request overloads deliver either a
 * parsed JSONObject or a raw String to a typed RequestListener, while event posts a required
 * parameter map.
 */
public interface IRequestService extends IService {

    void initialize(@NonNull Context context);

    void request(@NonNull String url, @Nullable Map<String, Object> params, @NonNull RequestListener<JSONObject> listener);

    void request(@NonNull String url, @Nullable String tag, @NonNull RequestListener<JSONObject> listener);

    void request(@NonNull String url, @NonNull RequestListener<String> listener);

    void event(@NonNull String url, @NonNull Map<String, Object> params, @NonNull RequestListener<JSONObject> listener);

    interface RequestListener<T> {

        void onSuccess(@NonNull T result);

        /**
         * Unlike onSuccess, the failure string carries no nullness annotation, so implementations
         * should not assume it is non-null.
         */
        void onFailed(String result);
    }
}
