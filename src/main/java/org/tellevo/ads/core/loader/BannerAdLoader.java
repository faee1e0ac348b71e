/*
 * Loads a banner into an AdManagerAdView at a size the caller chooses, rather than at the screen
 * size. Bidding runs first through requestAd. The resulting request, with or without targeting, is
 * then loaded into a view held by a weak reference. The view is created on the first load and
 * reused while it is still reachable. Its size, unit id, mute setting and listener are set only
 * when it is created.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.AdCallback;
import org.tellevo.ads.core.internal.GoogleBannerAd;

/**
 * Google banner ad loader
 */
public final class BannerAdLoader extends BiddingAdLoader {
    /**
     * The caller's context is kept weakly and used to build the view, apart from the application
     * context that BaseAdLoader keeps.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Starts empty, so the first load always creates a view.
     */
    private WeakReference<AdManagerAdView> adViewRef = new WeakReference<>(null);

    /**
     * Constructor for defining a banner ad loader
     *
     * @param context     Android context.
     * @param channel     the ad channel
     * @param format      the ad format
     * @param adUnitId ad unit id
     */
    public BannerAdLoader(final Context context, final AdsChannel channel, final AdsFormat format, final String adUnitId) {
        super(context, channel, format, adUnitId);
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Load banner ad
     *
     * @param width    creative width
     * @param height   creative height
     * @param callback the callback after the ad or error
     */
    public void loadBannerAd(final int width, final int height, final AdCallback callback) {
        logMessage(String.format(Locale.ENGLISH, "start request ad width=%d height=%d ...", width, height));
        // The bid JSON handed to the lambda is not used here; only the request and the caller's
        // size move on.
        requestAd(width, height, (request, response) -> loadAdManagerRequest(width, height, callback, request, response));
    }

    private void loadAdManagerRequest(int width, int height, AdCallback callback, AdManagerAdRequest request, JSONObject response) {
        logMessage("start request ad manager...");
        loadIntoView(request, new AdSize(width, height), callback);
    }

    private void loadIntoView(AdManagerAdRequest request, AdSize size, AdCallback callback) {
        final Context context = contextRef.get();
        // If the caller's context has been collected, the load ends with a context error and no
        // view is created.
        if (context == null) {
            callback.onError(AdsError.createContextError());
            return;
        }
        AdManagerAdView adView = adViewRef.get();
        // A reused view keeps the size and the AdCallback from the load that created it, because
        // the listener is attached only in createAdView.
        if (adView == null) {
            adView = createAdView(context, size, callback);
            adViewRef = new WeakReference<>(adView);
        }
        // The same view is asked to load again, so its listener may report more than once over the
        // view's lifetime.
        adView.loadAd(request);
    }

    private AdManagerAdView createAdView(final Context context, AdSize size, AdCallback callback) {
        AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(getAdUnitId());
        // The start-muted flag comes from the config value that BaseAdLoader read at construction.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(isAdMuted())
                .build();
        adView.setVideoOptions(videoOptions);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                logMessage("onAdLoaded: " + adView);
                // The listener wraps the view it belongs to, so success hands out the same view
                // object that was loaded.
                callback.onSuccess(new GoogleBannerAd(
                        getAdsChannel(), getAdsFormat(),
                        getAdUnitId(), adView));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                logMessage("onAdFailedToLoad: " + loadAdError.getMessage());
                // Only the SDK error message is kept in the AdsError.
                callback.onError(AdsError.createGoogleAdError(loadAdError.getMessage()));
            }
        });
        return adView;
    }
}
