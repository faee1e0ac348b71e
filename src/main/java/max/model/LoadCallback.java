/*
 * Load listener: onAdReady receives the loaded ad and onLoadFinished the outcome, and
 * LoadCallbackDefaults fills in an omitted message.
 */
package max.model;

import com.seldevio.ads.ad.BaseAd;

public interface LoadCallback {

    public abstract class LoadCallbackDefaults {

        public static void onLoadFinished(LoadCallback callback, boolean isLoaded, String errorMessage, int usedMask, Object unused) {
            if (unused != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onLoadFinished");
            }
            // Mask bit 2 replaces the message with an empty string; a non-null last argument
            // throws.
            callback.onLoadFinished(isLoaded, (usedMask & 2) != 0 ? "" : errorMessage);
        }
    }

    void onLoadFinished(boolean isLoaded, String errorMessage);

    void onAdReady(BaseAd ad);
}
