/*
 * Contract for a pre-bid request: after initialize with a Context, prebid asks for one ad unit and
 * format at an expected width and height, with optional placement parameters, and reports a
 * JSONObject through the request listener.
 */
package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.spi.IService;

public interface IPrebidService extends IService {

    void initialize(@NonNull Context context);

    void prebid(@NonNull String adUnitId,
                @NonNull AdsFormat adFormat,
                int expectedWidth,
                int expectedHeight,
                @Nullable Map<String, Object> placementParams,
                @NonNull IRequestService.RequestListener<JSONObject> listener);
}
