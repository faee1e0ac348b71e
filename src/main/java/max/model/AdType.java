/*
 * Ad formats with UNKNOWN first; entries holds the constants as a Kotlin EnumEntries list built
 * from values().
 */
package max.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdType {
    UNKNOWN,
    REWARD,
    INTERSTITIAL,
    NATIVE,
    BANNER,
    SPLASH;

    private static final EnumEntries<AdType> entries = EnumEntriesKt.enumEntries(values());
}
