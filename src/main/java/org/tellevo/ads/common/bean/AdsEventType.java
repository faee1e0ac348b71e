/*
 * Kinds of SDK event; build sends each one lower-cased as event_type, for example "ad_click".
 */
package org.tellevo.ads.common.bean;

public enum AdsEventType {
    CRASH,
    AD_SDK_REQUEST,
    AD_SDK_RESPONSE,
    AD_CHANNEL_REQUEST,
    AD_CHANNEL_RESPONSE,
    AD_DISPLAY,
    AD_DISPLAY_FAILURE,
    AD_IMPRESSION,
    AD_CLICK,
    AD_HIDDEN,
    AD_REWARD,
    AD_EXPIRED
}
