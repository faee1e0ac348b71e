// Stand-in for the AppLovin MAX SDK (ad service): a served ad. The stand-in serves an ad for any unit id;
// two settings (system properties) steer it:
//   applovin.standin.fail            "*" or a comma-separated list of unit ids whose loads fail (no fill)
//   applovin.standin.revenue.<unit>  the revenue of that unit's ads (default 0.01)
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

import java.util.Arrays;

public class MaxAd {
    private final String adUnitId;
    private final String format;
    private final double revenue;
    private final MaxNativeAd nativeAd;

    MaxAd(String adUnitId, String format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
        this.nativeAd = "NATIVE".equals(format) ? new MaxNativeAd("Ad " + adUnitId, "", "") : null;
    }

    /** Serves an ad for the unit, or null when the settings make its loads fail. */
    public static MaxAd serve(String adUnitId, String format) {
        String fail = System.getProperty("applovin.standin.fail", "");
        if (fail.equals("*") || Arrays.asList(fail.split(",")).contains(adUnitId)) return null;
        double revenue = Double.parseDouble(System.getProperty("applovin.standin.revenue." + adUnitId, "0.01"));
        return new MaxAd(adUnitId, format, revenue);
    }

    public static MaxError noFill() {
        return new MaxError(204, "No Fill");
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return null;
    }

    public String getCreativeId() {
        return "creative_" + adUnitId;
    }

    public double getRevenue() {
        return revenue;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }
}
