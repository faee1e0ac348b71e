/*
 * Maps each ad format to a string label and an integer type, with reverse lookups from either one.
 */
package org.tellevo.ads.common.bean;

/**
 * Ad formats: the label keys the remote config's h5_adunits, the type is the RTB "ad.type".
 */
public enum AdsFormat {
    BANNER("banner", 1),
    INTERSTITIAL("interstitial", 2),
    REWARDED("rewarded", 3),
    NATIVE("native", 4),
    APP_OPEN("app_open", 5),
    REWARDED_INTERSTITIAL("rewarded_interstitial", 6),
    IN_STREAM("in_stream", 7),
    INTERSTITIAL_H5("interstitial_h5", 8),
    REWARDED_H5("rewarded_h5", 9);

    private final String label;
    private final int type;

    AdsFormat(String label, int type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans the formats in declaration order and returns the first with this type, or null for an
     * unknown type such as 0 or 10.
     */
    public static AdsFormat formatFromType(int type) {
        for (AdsFormat format : values()) {
            if (format.type == type) {
                return format;
            }
        }
        return null;
    }

    /**
     * Matches the label exactly and case-sensitively, so "Banner" or a null label returns null.
     */
    public static AdsFormat formatFromName(String label) {
        for (AdsFormat format : values()) {
            if (format.label.equals(label)) {
                return format;
            }
        }
        return null;
    }
}
