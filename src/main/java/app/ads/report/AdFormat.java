package app.ads.report;

import enums.EnumLookup;
import enums.EnumLookups;

public enum AdFormat {
    Native,
    RewardedVideo,
    Banner,
    Interstitial,
    Splash;

    /**
     * Built once from values(), which holds every constant in declaration order.
     */
    private static final EnumLookup lookup = EnumLookups.create(values());
}
