/*
 * Copies device details from the device-info service into the bid request's DeviceInfo. Nothing is
 * written when the service is null. Screen size, advertising ID and device ID overwrite earlier
 * values only when usable, while the remaining fields are always replaced.
 */
package org.tellevo.ads.core.internal;

import java.util.Locale;

import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.utils.StringUtils;

public class DeviceInfoEnricher extends RequestEnricher {
    private final IDeviceInfoService deviceInfoService;

    public DeviceInfoEnricher(IDeviceInfoService deviceInfoService) {
        this.deviceInfoService = deviceInfoService;
    }

    @Override
    public void enrich(BidRequest bidRequest) {
        // The request must already hold a DeviceInfo; it is filled in place.
        DeviceInfo deviceInfo = bidRequest.getDevice();

        if (deviceInfoService != null) {
            deviceInfo.pxRatio = deviceInfoService.getDeviceDensity();
            int screenWidth = deviceInfoService.getScreenWidth();
            int screenHeight = deviceInfoService.getScreenHeight();
            // A zero or negative size leaves any earlier width or height untouched.
            if (screenWidth > 0) {
                deviceInfo.width = screenWidth;
            }
            if (screenHeight > 0) {
                deviceInfo.height = screenHeight;
            }
            String googleAdId = deviceInfoService.getGoogleAdId();
            if (StringUtils.isNotBlank(googleAdId)) {
                deviceInfo.ifa = googleAdId;
            }
            // Inverted flag: tracking enabled gives lmt 0, disabled gives 1.
            deviceInfo.lmt = deviceInfoService.isGoogleAdTrackingEnabled() ? 0 : 1;

            String deviceId = deviceInfoService.getDeviceId();
            if (StringUtils.isNotBlank(deviceId)) {
                deviceInfo.deviceId = deviceId;
                // The raw ID and its MD5 and SHA-1 hashes are sent together; a blank ID leaves all
                // three as they were.
                deviceInfo.dpidMd5 = StringUtils.encryptMD5(deviceId);
                deviceInfo.dpidSha1 = StringUtils.encryptSHA1(deviceId);
            }

            // Gives code 5 for tablets and 4 otherwise; code 1 is never chosen here.
            if (deviceInfoService.deviceIsTable()) {
                deviceInfo.deviceType = DeviceInfo.DeviceType.TABLET.code;
            } else {
                deviceInfo.deviceType = DeviceInfo.DeviceType.MOBILE.code;
            }

            deviceInfo.make = deviceInfoService.getDeviceManufacturer();
            deviceInfo.model = deviceInfoService.getDeviceModel();


            deviceInfo.os = deviceInfoService.getOsName();
            deviceInfo.osVersion = deviceInfoService.getOsVersion();

            // Two-letter code of the app's default locale, for example "en".
            deviceInfo.language = Locale.getDefault().getLanguage();
            deviceInfo.ua = deviceInfoService.getUserAgent();

        }
    }
}
