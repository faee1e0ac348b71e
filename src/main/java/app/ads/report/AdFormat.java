/*
 * Lists five ad format constants and keeps them in a static entries list built from values().
 */
package app.ads.report;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdFormat {
    Native,
    RewardedVideo,
    Banner,
    Interstitial,
    Splash;

    private static final EnumEntries<AdFormat> lookup = EnumEntriesKt.enumEntries(values());
}
