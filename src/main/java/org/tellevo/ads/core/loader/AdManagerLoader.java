package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.Locale;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.core.internal.AdCallback;

/**
 * The abstract class of google ad loader
 */
public abstract class AdManagerLoader extends BiddingAdLoader {

    /**
     * Constructor for defining an ad manager loader
     *
     * @param context  Android context.
     * @param channel  the ad channel
     * @param format   the ad format
     * @param adUnitId ad unit id
     */
    public AdManagerLoader(final Context context, final AdsChannel channel, final AdsFormat format, final String adUnitId) {
        super(context, channel, format, adUnitId);
    }

    /**
     * Load ad
     *
     * @param callback the callback after the ad or error
     */
    public final void loadAd(final AdCallback callback) {
        final int width = getAppContext().getResources().getConfiguration().screenWidthDp;
        final int height = getAppContext().getResources().getConfiguration().screenHeightDp;
        logMessage(String.format(Locale.ENGLISH, "start request ad width=%d height=%d ...", width, height));
        requestAd(width, height, (request, response) -> loadWithRequest(callback, request, response));
    }

    private void loadWithRequest(AdCallback callback, AdManagerAdRequest request, JSONObject response) {
        logMessage("start request ad manager...");
        loadAdWithRequest(request, callback);
    }

    /**
     * Load ad manager with request object
     *
     * @param request  the ad manager request
     * @param callback the callback after the ad or error
     */
    protected abstract void loadAdWithRequest(AdManagerAdRequest request, AdCallback callback);
}
