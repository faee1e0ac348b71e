/*
 * Request step that writes the device orientation into the given NativeAdInfo as its format size
 * and sets that object as the request's ad. When no device info service is available it leaves the
 * request unchanged.
 */
package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.service.IDeviceInfoService;

public class DeviceOrientationContributor extends RequestEnricher {
    private final IDeviceInfoService deviceInfoService;
    private final NativeAdInfo orientation;

    public DeviceOrientationContributor(NativeAdInfo orientation,
                                        IDeviceInfoService deviceInfoService) {
        this.orientation = orientation;
        this.deviceInfoService = deviceInfoService;
    }

    @Override
    public void enrich(BidRequest request) {
        if (deviceInfoService != null) {
            orientation.setFormatSize(deviceInfoService.getDeviceOrientation());
            request.setAd(orientation);
        }
    }
}
