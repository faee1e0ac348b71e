/*
 * Builds the JSON body of a bid request. It runs a fixed chain of enrichers over one BidRequest,
 * each writing its own part, and then serializes the result. The services come from the module
 * manager and are passed on to the enrichers as they are.
 */
package org.tellevo.ads.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;

/**
 * 构建RequestParams
 */

public class RequestParamsBuilder {
    private final NativeAdInfo context;
    private final BidRequest params;
    private final IDeviceInfoService deviceInfoService;
    private final IConfigService configService;

    public RequestParamsBuilder(NativeAdInfo context) {
        this.deviceInfoService = ModuleManager.getInstance().getService(IDeviceInfoService.class);
        this.configService = ModuleManager.getInstance().getService(IConfigService.class);
        this.context = context;
        this.params = new BidRequest();
    }

    private void applyContributors() {
        List<RequestEnricher> contributors = createContributors();
        for (RequestEnricher contributor : contributors) {
            contributor.enrich(params);
        }
    }

    private List createContributors() {
        List contributors = new ArrayList();
        // The enrichers run in list order on the shared params object. The id interceptor gets
        // true only when a config service exists and reports that debugging is enabled.
        contributors.add(new RequestIdInterceptor(configService != null && configService.isDebuggerEnabled()));
        contributors.add(new DeviceOrientationContributor(context, deviceInfoService));
        contributors.add(new BidInfoEnricher(deviceInfoService, configService));
        contributors.add(new DeviceInfoEnricher(deviceInfoService));
        contributors.add(new NetworkInfoEnricher(deviceInfoService));
        contributors.add(new CoppaEnricher());
        return contributors;
    }

    /**
     * @return 请求参数的JSON字符串，失败或为空时返回空字符串
     */
    public String buildRequestParams() {
        // Each call runs the enrichers again on the same params object, so a second call applies
        // them a second time.
        applyContributors();

        try {
            JSONObject json = params.toJson();
            // An empty JSON object, or any exception thrown while serializing, yields "" rather
            // than "{}", so callers only need to test for an empty string.
            if (json.length() > 0) {
                return json.toString();
            }
        } catch (Exception e) {
            AdsLog.e("build request params has error: %s", e.getMessage());
        }

        return "";
    }
}
