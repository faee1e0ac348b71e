package max.model;

import enumentries.EnumLookup;
import enumentries.EnumLookupFactory;

public enum AdStatus2 {
    UNKNOWN,
    REWARD,
    INTERSTITIAL,
    NATIVE,
    BANNER,
    SPLASH;

    /**
     * Built once from values(), in declaration order starting at UNKNOWN.
     */
    private static final EnumLookup entries = EnumLookupFactory.of(values());
}
