/*
 * Contract for an ad loader: it reports readiness and showing state, loads for a scene with a
 * timeout through a max.model.LoadCallback, preloads, and gives revenue. PreloadDefaults fills in
 * omitted preload arguments before it calls preload.
 */
package adloader;

import com.seldevio.ads.ad.BaseAd;
import com.seldevio.ads.ad.FullscreenCallbackAd;

import max.model.AdScenes;
import max.model.LoadCallback;

public interface AdCloseTracker {

    boolean isReady();

    FullscreenCallbackAd getRewardAd();

    BaseAd getAd(String sceneId);

    boolean isShowing();

    void load(String sceneId, long timeout, LoadCallback listener);

    void setPlacement(AdScenes placement);

    double getRevenue(int num);

    public abstract class PreloadDefaults {

        public static void preloadAd(AdCloseTracker loader, String placement, long delay, boolean force, int usedMask, Object unused) {
            if (unused != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: preloadAd");
            }

            // Mask bit 2 resets delay to 0 and bit 4 resets force to false; any other bits leave
            // the passed values, and a non-null last argument throws.
            if ((usedMask & 2) != 0) {
                delay = 0;
            }
            if ((usedMask & 4) != 0) {
                force = false;
            }

            loader.preload(placement, delay, force);
        }
    }

    void preload(String sceneId, long delay, boolean clearDesk);
}
