/*
 * Copies the mobile network code, carrier name and connection type reported by the device-info
 * service onto the bid request's device record.
 */
package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.utils.NetworkUtils;
import org.tellevo.ads.common.utils.StringUtils;

public class NetworkInfoEnricher extends RequestEnricher {

    private final IDeviceInfoService deviceInfoService;

    public NetworkInfoEnricher(IDeviceInfoService deviceInfoService) {
        this.deviceInfoService = deviceInfoService;
    }

    @Override
    public void enrich(BidRequest bidRequest) {
        DeviceInfo device = bidRequest.getDevice();
        // With no service supplied, the request passes through unchanged.
        if (deviceInfoService != null) {
            String mccMnc = deviceInfoService.getMccMnc();
            // Blank or null values are skipped, so a field keeps whatever it already held rather
            // than being cleared.
            if (StringUtils.isNotBlank(mccMnc)) {
                device.mccmnc =  mccMnc;
            }

            String carrier = deviceInfoService.getCarrier();
            if (StringUtils.isNotBlank(carrier)) {
                device.carrier =  carrier;
            }

            NetworkUtils.NetworkType networkType = deviceInfoService.getNetworkType();
            // NETWORK_NO leaves connectionType untouched; any other type writes its numeric value.
            if (networkType != NetworkUtils.NetworkType.NETWORK_NO) {
                device.connectionType = networkType.value;
            }
        }
    }
}
