// Stand-in for Google Mobile Ads (play-services-ads, not served here): only the members the in-tree ad SDK calls.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A request with its custom targeting. The stand-in has one house line item priced HOUSE_CPM on
 * every unit: a header bid whose "hb_pb" targeting is higher wins the request.
 */
public class AdRequest {

    public static final double HOUSE_CPM = 1.0;
    private final Bundle customTargeting = new Bundle();

    protected AdRequest() {
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    boolean headerBidWins() {
        try {
            return Double.parseDouble(customTargeting.getString("hb_pb", "0")) > HOUSE_CPM;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Loads answer on the main thread, as the real SDK does. */
    static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static LoadAdError checkUnit(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() ? new LoadAdError(1, "Invalid ad unit id") : null;
    }
}
