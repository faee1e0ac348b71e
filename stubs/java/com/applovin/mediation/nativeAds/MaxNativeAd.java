// Stand-in for the AppLovin MAX SDK (ad service): the assets of a native ad.
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    private final String title;
    private final String body;
    private final String advertiser;

    public MaxNativeAd(String title, String body, String advertiser) {
        this.title = title;
        this.body = body;
        this.advertiser = advertiser;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getCallToAction() {
        return "Install";
    }

    public boolean isExpired() {
        return false;
    }
}
