/*
 * Adds an ad unit id and a bidding step that runs before a Google ad request. requestAd builds an
 * empty AdManagerAdRequest and asks the bidding service. On success it copies the best bid's
 * targeting into the request. Every outcome ends in exactly one onRequestReady call, so the ad
 * request always goes ahead, either with targeting or without it. RTB response events record
 * FAILURE or LOADED along the way.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.core.internal.AdResponse;
import org.tellevo.ads.core.internal.Bid;

/**
 * The abstract class of google header bidding ad loaders
 */
public abstract class BiddingAdLoader extends BaseAdLoader {
    private final String adUnitId;

    /**
     * Constructor for defining a header bidding ad loader
     *
     * @param context  Android context.
     * @param channel  the ad channel
     * @param format   the ad format
     * @param adUnitId ad unit id
     */
    public BiddingAdLoader(final Context context, final AdsChannel channel, final AdsFormat format, final String adUnitId) {
        super(context, channel, format);
        this.adUnitId = adUnitId;
    }

    @Override
    protected final String getAdIdentifier() {
        // The ad unit id serves as the identifier in logs, events and the bidding call.
        return getAdUnitId();
    }

    /**
     * The enquiry of an ad unit id
     *
     * @return ad unit id
     */
    public final String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The item is the best bid's JSON, or null when bidding failed or was skipped.
     */
    protected interface RequestCallback {
        void onRequestReady(AdManagerAdRequest request, JSONObject item);
    }

    protected void requestAd(final int width, final int height, final RequestCallback callback) {
        // The request is built before bidding so that the same object can receive targeting and
        // then be handed on.
        final AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
        requestWithPrebid(width, height, null, new IRequestService.RequestListener() {
            @Override
            public void onFailed(String message) {
                // The skip path also arrives here, so a FAILURE event is tracked only when ad
                // server requests are on. When requests are on but no bidding service exists, the
                // skip still counts as a FAILURE.
                if (requestAdServer) {
                    trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB, getAdsFormat(), getAdIdentifier(), AdsEventResponse.FAILURE));
                }
                // The request without targeting is still passed on, so the ad can load without a
                // bid.
                callback.onRequestReady(request, null);
            }

            @Override
            public void onSuccess(Object object) {
                JSONObject response = (JSONObject) object;
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                // A response that cannot be parsed and a response with no best bid are each
                // tracked as FAILURE and fall back to the request without targeting.
                final AdResponse adResponse = new AdResponse(response.toString());
                if (adResponse.isParseFailed()) {
                    trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB, getAdsFormat(), getAdIdentifier(), AdsEventResponse.FAILURE));
                    callback.onRequestReady(request, null);
                    return;
                }
                final Bid bestBid = adResponse.selectBestBid();
                if (bestBid == null) {
                    trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB, getAdsFormat(), getAdIdentifier(), AdsEventResponse.FAILURE));
                    callback.onRequestReady(request, null);
                    return;
                }
                // Each targeting pair is written through getCustomTargeting; targeting {k=v}
                // becomes custom targeting k=v.
                for (Map.Entry<String, String> en : bestBid.getTargeting().entrySet()) {
                    request.getCustomTargeting().putString(en.getKey(), en.getValue());
                }
                logMessage("target: " + request.getCustomTargeting());
                trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB, getAdsFormat(), getAdIdentifier(), AdsEventResponse.LOADED));
                // A LOADED event is tracked before the request with targeting is handed on
                // together with the bid's JSON.
                callback.onRequestReady(request, bestBid.getJson());
            }
        });
    }
}
