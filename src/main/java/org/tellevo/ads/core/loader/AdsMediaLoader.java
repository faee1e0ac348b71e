/*
 * Turns an ad request URL into a map of bidding targeting values for an in-stream video request,
 * and reports that map, or null when there is nothing to add, through a single LoadCallback. The
 * caller must call setLoadCallback before loadAd, because loadAd does nothing while no callback is
 * set. loadAd pulls the ad unit id out of the URL's query and sends the remaining query values to
 * the bidding request. It then reduces the response to the best bid's targeting. destroy clears
 * the callback, so responses that arrive later are dropped.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.utils.ConvertUtils;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.internal.AdResponse;
import org.tellevo.ads.core.internal.Bid;

/**
 * Google IMA loader
 */
public final class AdsMediaLoader extends BaseAdLoader {
    private final String url;
    private LoadCallback loadCallback;

    /**
     * Constructor for defining an advertising media loader
     *
     * @param context Android context
     * @param url     ad request url
     */
    public AdsMediaLoader(@NonNull final Context context, @NonNull final String url) {
        // The fixed IN_STREAM format makes logMessage label the identifier as a url, and makes
        // requestWithPrebid skip its RTB request event for this loader.
        super(context, AdsChannel.GOOGLE, AdsFormat.IN_STREAM);
        this.url = url;
    }

    @Override
    protected String getAdIdentifier() {
        // The whole request URL is the identifier used in log lines and passed to the bidding
        // service.
        return url;
    }

    /**
     * Destroys the object and releases resources
     */
    public void destroy() {
        AdsLog.iTag("AdsLoader", "destroy: %s", loadCallback);
        // After this, loadAd returns early, and the pending onFailed and handleResponse see null
        // and deliver nothing.
        loadCallback = null;
    }

    /**
     * Load ad
     */
    public void loadAd() {
        final int width = getAppContext().getResources().getConfiguration().screenWidthDp;
        final int height = getAppContext().getResources().getConfiguration().screenHeightDp;
        // Logged before the callback check, so a load that is ignored still leaves a log line.
        logMessage(String.format(Locale.ENGLISH, "start request ad width=%d height=%d callback=%s ...", width, height, loadCallback));
        if (loadCallback == null) {
            return;
        }
        if (StringUtils.isBlank(url)) {
            logMessage("skipping this server load");
            loadCallback.onComplete(null);
            return;
        }

        // Every outcome of a load ends in exactly one onComplete call, with null unless a bid
        // supplies targeting.
        final Map<String, Object> map = StringUtils.loadUriQuery(url);
        if (!map.containsKey("iu")) {
            loadCallback.onComplete(null);
            return;
        }

        // Removing "iu" leaves only the other query values in the map sent for bidding; for {iu=a,
        // sz=b}, adUnitId is a and {sz=b} is forwarded.
        final String adUnitId = (String) map.remove("iu");
        if (StringUtils.isBlank(adUnitId)) {
            loadCallback.onComplete(null);
            return;
        }
        logMessage("adUnitId=" + adUnitId);

        logMessage(map.toString());
        requestWithPrebid(width, height, map, new IRequestService.RequestListener() {
            @Override
            public void onFailed(String message) {
                // Checked again here because destroy may have run while the request was in flight.
                if (loadCallback != null) {
                    loadCallback.onComplete(null);
                }
            }

            @Override
            public void onSuccess(Object object) {
                JSONObject response = (JSONObject) object;
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                if (loadCallback == null) {
                    return;
                }
                // The response is parsed again from its string form; a parse failure or the lack
                // of a best bid both yield null.
                final AdResponse adResponse = new AdResponse(response.toString());
                if (adResponse.isParseFailed()) {
                    loadCallback.onComplete(null);
                    return;
                }
                final Bid bestBid = adResponse.selectBestBid();
                if (bestBid == null) {
                    loadCallback.onComplete(null);
                    return;
                }
                // Only the best bid's targeting JSON is returned, converted to a map; a bid
                // without targeting JSON also yields null.
                if (bestBid.getTargetingJson() != null) {
                    final Map<String, Object> map = ConvertUtils.jsonObjectToMap(bestBid.getTargetingJson());
                    logMessage("targetingMap: " + map);
                    loadCallback.onComplete(map);
                    return;
                }
                loadCallback.onComplete(null);
            }
        });
    }

    /**
     * Set the callback triggered after the request
     *
     * @param loadCallback real request callback
     */
    public void setLoadCallback(@NonNull final LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Callback triggered after the request
     */
    public interface LoadCallback {
        /**
         * Callback when request completes
         *
         * @param map the parameters of a google interactive advertising request
         */
        void onComplete(@Nullable final Map<String, Object> map);
    }
}
