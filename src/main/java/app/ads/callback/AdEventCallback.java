/*
 * Receives per-unit ad events: request, response with duration, load or load failure with an error
 * code, click, show failure, impression, and optional revenue and reward notices that do nothing
 * by default. AdClickReporter forwards a click with omitted arguments filled in.
 */
package app.ads.callback;

import java.util.HashMap;

import max.model.AdInfo;
import max.model.AdUnit;

public interface AdEventCallback {

    public abstract class AdClickReporter {

        public static void onAdClick(AdEventCallback callback, AdUnit adUnit, boolean actionEnabled, String type, AdInfo info, HashMap extra, int usedMask, Object unused) {
            if (unused != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onAdClick");
            }
            // Mask bit 0x10 drops the extra map and passes null, and type is passed as the click's
            // id argument; a non-null last argument is refused with UnsupportedOperationException.
            callback.onAdClick(adUnit, actionEnabled, type, info, (usedMask & 0x10) != 0 ? null : extra);
        }
    }

    void onAdRequest(AdUnit sdkId, String adId);

    void onAdRequested(AdUnit sdkId, String adId, AdInfo info);

    void onAdResponse(AdUnit sdkId, String adId, AdInfo info, Long duration);

    void onAdLoaded(AdUnit sdkId, String adId, AdInfo info);

    void onLoadFail(AdUnit sdkId, String adId, int errorCode, String errorMessage);

    void onAdClick(AdUnit sdkId, boolean actionEnabled, String id, AdInfo info, HashMap<String, Object> extra);

    void onShowFail(AdUnit sdkId, String adId, AdInfo info, int errorCode, String errorMessage);

    void onAdImpression(AdUnit sdkId, boolean cache, HashMap<String, Object> extra, String adId, AdInfo info);

    /** The revenue MAX reports for a shown ad; it rides on the impression events, nothing else takes it. */
    default void onAdRevenuePaid(AdUnit sdkId, String adId, AdInfo info) {
    }

    default void onUserRewarded(AdUnit sdkId, String adId, AdInfo info) {
    }
}
