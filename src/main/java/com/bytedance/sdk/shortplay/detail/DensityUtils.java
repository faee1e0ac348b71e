/*
 * Unit helpers for the SDK's views: dp to pixels, and seconds split into minutes and seconds.
 */
package com.bytedance.sdk.shortplay.detail;

import android.content.Context;

public final class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** {minutes, seconds} of a span of seconds, e.g. 125 gives {2, 5}. */
    public static long[] toMinutesAndSeconds(long seconds) {
        return new long[]{seconds / 60, seconds % 60};
    }
}
