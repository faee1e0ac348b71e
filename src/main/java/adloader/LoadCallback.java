package adloader;

import com.seldevio.ads.ad.BaseAd;

/**
 * Told of each loaded ad (returns true to stop loading further units) and of the outcome.
 */
public interface LoadCallback {

    boolean onAdReady(BaseAd ad);

    void onFailed(boolean success, String msg);
}
