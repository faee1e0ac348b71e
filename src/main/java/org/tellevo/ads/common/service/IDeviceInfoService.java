/*
 * Contract for a service that reports app, device, screen, carrier, network and advertising-id
 * facts. initialize gets a Context and, optionally, the config and privacy services. Every String
 * getter is marked non-null, so callers can use the result without a null check. The network kind
 * comes back as NetworkUtils.NetworkType, whose value is a connection-type code.
 */
package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.common.module.spi.IService;
import org.tellevo.ads.common.utils.NetworkUtils;

public interface IDeviceInfoService extends IService {

    void initialize(@NonNull Context context, @Nullable IConfigService configService, @Nullable IPrivacyService privacyService);

    boolean deviceIsEmulator();

    boolean deviceIsTable();

    @NonNull
    String getAppName();

    @NonNull
    String getAppPackageName();

    @NonNull
    String getAppVersion();

    @NonNull
    String getCarrier();

    @NonNull
    String getDeviceBrand();

    float getDeviceDensity();

    @NonNull
    String getDeviceId();

    @NonNull
    String getDeviceManufacturer();

    @NonNull
    String getDeviceModel();

    int getDeviceOrientation();

    @NonNull
    String getGoogleAdId();

    @NonNull
    String getMccMnc();

    @NonNull
    NetworkUtils.NetworkType getNetworkType();

    @NonNull
    String getOsName();

    @NonNull
    String getOsVersion();

    int getScreenHeight();

    int getScreenWidth();

    @NonNull
    String getUserAgent();

    boolean isGoogleAdTrackingEnabled();

    void changeDeviceDebugger();
}
