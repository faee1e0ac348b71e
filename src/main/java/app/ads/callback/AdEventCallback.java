package app.ads.callback;

import java.util.HashMap;

import max.model.AdInfo;
import max.model.AdUnit;

public interface AdEventCallback {

    /**
     * Fills in defaulted onAdClick arguments; unused must be null.
     */
    public abstract class AdClickReporter {

        public static void onAdClick(AdEventCallback callback, AdUnit adUnit, boolean actionEnabled, String type, AdInfo info, HashMap extra, int usedMask, Object unused) {
            if (unused != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onAdClick");
            }
            // Mask bit 0x10 means extra was omitted and is passed as null.
            callback.onAdClick(adUnit, actionEnabled, type, info, (usedMask & 0x10) != 0 ? null : extra);
        }
    }

    /**
     * Reports a finished load for the given unit and ad id.
     */
    void onAdLoaded(AdUnit sdkId, String adId, AdInfo info);

    void onAdError(AdUnit sdkId, String adId, int errorCode, String errorMessage);

    void onAdOpened(AdUnit sdkId, String adId, AdInfo info);

    void onAdCompleted(AdUnit sdkId, boolean playCompleted, HashMap<String, Object> extra, String adId, AdInfo info);

    void onAdClosed(AdUnit sdkId, String id);

    void onAdClick(AdUnit sdkId, boolean actionEnabled, String id, AdInfo info, HashMap<String, Object> extra);

    void onAdImpression(AdUnit sdkId, String adId, AdInfo info, long impressionTimestamp);

    void onAdReward(AdUnit sdkId, String adId, AdInfo info, int reward, String rewardItem);
}
