/*
 * Records one SDK event. A static factory per event type fixes the type and the channel, format
 * and ad unit it concerns, and callers then fill in app and device details through setters. build
 * flattens everything into a map with snake_case keys and drops fields left null, so one class
 * serves crash, SDK-level and channel-level events. toString reuses build, so the logged text
 * matches the map that build gives.
 */
package org.tellevo.ads.common.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One SDK event; it is queued (serialized to a file) until the events server accepts it, and
 * build() gives the body that is posted.
 */
public class AdsEvent implements Serializable {

    /**
     * These four fields are final, so only the chosen factory decides them; the rest can be set at
     * any time before build.
     */
    private final AdsEventType eventType;
    private final AdsChannel channel;
    private final AdsFormat adFormat;
    private final String adUnitId;
    /**
     * Set only by the two response factories and null for every other event, which keeps
     * ad_response out of the map.
     */
    private AdsEventResponse response;
    private String crashInfo;
    /**
     * Taken when the object is created, so a later build or send keeps the creation time rather
     * than the send time.
     */
    private final long timestamp = System.currentTimeMillis();
    private String appId;
    private String sdkVersion;
    /**
     * A primitive, so it defaults to 0 and cannot be null; build checks adCurrency to decide
     * whether to send a price.
     */
    private float adPrice;
    private String adCurrency;
    private String appVersion;
    private String deviceId;
    private String googleAdId;
    private String appBundle;
    private String deviceBrand;
    private String deviceManufacturer;
    private String deviceModel;
    private String osName;
    private String osVersion;

    private AdsEvent(AdsEventType eventType, AdsChannel channel, AdsFormat adFormat, String adUnitId) {
        this.eventType = eventType;
        this.channel = channel;
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
    }

    public static AdsEvent buildCrashEvent(String crashInfo) {
        // A crash concerns no ad, so channel, format and unit id are null and none of their keys
        // appear in the map.
        AdsEvent event = new AdsEvent(AdsEventType.CRASH, null, null, null);
        event.crashInfo = crashInfo;
        return event;
    }

    public static AdsEvent buildAdSdkRequestEvent(AdsFormat format, String adUnitId) {
        // SDK-level events pass a null channel; the channel factories below carry one.
        return new AdsEvent(AdsEventType.AD_SDK_REQUEST, null, format, adUnitId);
    }

    public static AdsEvent buildAdSdkResponseEvent(AdsFormat format, String adUnitId, AdsEventResponse response) {
        AdsEvent event = new AdsEvent(AdsEventType.AD_SDK_RESPONSE, null, format, adUnitId);
        event.response = response;
        return event;
    }

    public static AdsEvent buildAdChannelRequestEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return new AdsEvent(AdsEventType.AD_CHANNEL_REQUEST, channel, format, adUnitId);
    }

    public static AdsEvent buildAdChannelResponseEvent(AdsChannel channel, AdsFormat format, String adUnitId, AdsEventResponse response) {
        AdsEvent event = new AdsEvent(AdsEventType.AD_CHANNEL_RESPONSE, channel, format, adUnitId);
        event.response = response;
        return event;
    }

    public static AdsEvent buildAdDisplayEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return new AdsEvent(AdsEventType.AD_DISPLAY, channel, format, adUnitId);
    }

    public static AdsEvent buildAdDisplayFailureEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return new AdsEvent(AdsEventType.AD_DISPLAY_FAILURE, channel, format, adUnitId);
    }

    public static AdsEvent buildAdImpressionEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return new AdsEvent(AdsEventType.AD_IMPRESSION, channel, format, adUnitId);
    }

    public static AdsEvent buildAdClickEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return new AdsEvent(AdsEventType.AD_CLICK, channel, format, adUnitId);
    }

    public static AdsEvent buildAdHiddenEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return new AdsEvent(AdsEventType.AD_HIDDEN, channel, format, adUnitId);
    }

    public static AdsEvent buildAdRewardEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return new AdsEvent(AdsEventType.AD_REWARD, channel, format, adUnitId);
    }

    public static AdsEvent buildAdExpiredEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return new AdsEvent(AdsEventType.AD_EXPIRED, channel, format, adUnitId);
    }

    /**
     * Returns the event type (the AdsEventType), not the ad format.
     */
    public AdsEventType getEventFormat() {
        return eventType;
    }

    public AdsFormat getAdFormat() {
        return adFormat;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAdPrice(float adPrice) {
        this.adPrice = adPrice;
    }

    public void setAdCurrency(String adCurrency) {
        this.adCurrency = adCurrency;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGoogleAdId(String googleAdId) {
        this.googleAdId = googleAdId;
    }

    public void setAppBundle(String appBundle) {
        this.appBundle = appBundle;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public Map<String, Object> build() {
        Map<String, Object> map = new HashMap<>();
        // Enum names are lower-cased with Locale.ROOT so the result does not depend on the device
        // locale; AD_CHANNEL_RESPONSE becomes "ad_channel_response".
        map.put("event_type", eventType.name().toLowerCase(Locale.ROOT));
        map.put("timestamp", timestamp);
        putOpt(map, "ad_channel", channel == null ? null : channel.getName());
        // The format is sent by its label, not its numeric type, so REWARDED gives "rewarded".
        putOpt(map, "ad_format", adFormat == null ? null : adFormat.getLabel());
        putOpt(map, "ad_unit_id", adUnitId);
        // A TIMEOUT response is sent as "timeout".
        putOpt(map, "ad_response", response == null ? null : response.name().toLowerCase(Locale.ROOT));
        putOpt(map, "crash_info", crashInfo);
        putOpt(map, "ad_currency", adCurrency);
        // ad_price is written only alongside ad_currency. setAdPrice(1.5f) with no currency sends
        // no price, while a currency with no price set sends 0.0.
        if (adCurrency != null) {
            map.put("ad_price", adPrice);
        }
        putOpt(map, "app_id", appId);
        putOpt(map, "sdk_version", sdkVersion);
        putOpt(map, "app_version", appVersion);
        putOpt(map, "app_bundle", appBundle);
        putOpt(map, "device_id", deviceId);
        putOpt(map, "gaid", googleAdId);
        putOpt(map, "brand", deviceBrand);
        putOpt(map, "manufacturer", deviceManufacturer);
        putOpt(map, "model", deviceModel);
        putOpt(map, "os", osName);
        putOpt(map, "osv", osVersion);
        return map;
    }

    /**
     * Skips null values, so absent data is left out of the map rather than stored as null.
     */
    private static void putOpt(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @Override
    public String toString() {
        // Gives text such as AdsEvent{event_type=crash, ...}; the map is a HashMap, so key order
        // is not fixed.
        return "AdsEvent" + build();
    }
}
