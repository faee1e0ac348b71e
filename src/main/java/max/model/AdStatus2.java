package max.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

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
    private static final EnumEntries<AdStatus2> entries = EnumEntriesKt.enumEntries(values());
}
