package adloader;

import com.seldevio.ads.ad.BaseAd;

/**
 * Lets the caller veto showing an ad and receive the outcome.
 */
public interface LoadCallback {

    boolean canShow(BaseAd ad);

    void onStatusChanged(boolean result, String message);
}
