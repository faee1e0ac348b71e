/*
 * Validates a prebid call, then on a worker thread builds the RTB request from a NativeAdInfo and
 * posts it through the request service, whose result goes to the listener. The request service is
 * fetched in initialize, and until that has run every prebid fails with an unavailable-service
 * message.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IPrebidService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;

public class PrebidRequester implements IPrebidService {

    private IRequestService requestService;

    private void sendRequest(String adUnitId, AdsFormat adsFormat, int width, int height, @Nullable Map<String, Object> placementParams, @NonNull IRequestService.RequestListener<JSONObject> listener) {
        RequestParamsBuilder builder = buildRequest(adUnitId, adsFormat.getType(), width, height, placementParams);
        requestService.request("/app/rtb", builder.buildRequestParams(), listener);
    }

    @Override
    public void initialize(@NonNull Context context) {
        this.requestService = ModuleManager.getInstance().getService(IRequestService.class);
    }

    @Override
    public void prebid(@NonNull String adUnitId,
                       @NonNull AdsFormat adFormat,
                       int expectedWidth,
                       int expectedHeight,
                       @Nullable Map<String, Object> placementParams,
                       @NonNull IRequestService.RequestListener<JSONObject> listener) {
        // Validation failures are reported synchronously on the caller's thread and nothing is
        // sent. For IN_STREAM an empty id is reported as an ad tag URL error; for every other
        // format it is reported as an ad unit id error.
        if (TextUtils.isEmpty(adUnitId)) {
            if (adFormat == AdsFormat.IN_STREAM) {
                listener.onFailed(AdsError.createAdTagUrlError().getErrorMessage());
            } else {
                listener.onFailed(AdsError.createAdUnitIdError().getErrorMessage());
            }
            return;
        }

        if (requestService == null) {
            listener.onFailed("Request service is not available");
            return;
        }

        // Building and sending run off the calling thread; the thread the listener is called on
        // then depends on the request service.
        TaskManager.getInstance().runWorkThread(() -> sendRequest(adUnitId, adFormat, expectedWidth, expectedHeight, placementParams, listener));
    }

    private RequestParamsBuilder buildRequest(@NonNull String adUnitId,
                                              int adsFormatType,
                                              int expectedWidth,
                                              int expectedHeight,
                                              @Nullable Map<String, Object> placementParams) {
        final NativeAdInfo adInfo = new NativeAdInfo(adsFormatType, adUnitId, expectedWidth, expectedHeight);
        // Placement parameters go into the ad info's ext map, so they travel inside the built
        // request params.
        adInfo.getExt().putAll(placementParams);

        return new RequestParamsBuilder(adInfo);
    }
}
