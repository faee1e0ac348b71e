// Stand-in for Google Mobile Ads (play-services-ads, not served here): only the members the in-tree ad SDK calls.
package com.google.android.gms.ads.nativead;

import android.os.Bundle;

/**
 * Makes the stand-in's native creatives for AdLoader.
 */
public final class StandInNatives {

    private StandInNatives() {
    }

    public static NativeAd houseAd() {
        return new NativeAd();
    }

    public static NativeCustomFormatAd customFormatAd(String formatId, Bundle targeting) {
        return new NativeCustomFormatAd(formatId, targeting);
    }
}
