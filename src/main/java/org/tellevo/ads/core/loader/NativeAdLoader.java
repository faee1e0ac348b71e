/*
 * Loads Google Ad Manager native ads after a bidding step and turns each result into a
 * GoogleNativeAd for a NativeAdCallback. requestAd hands the prepared request and the bid response
 * to requestWithTargeting. For a native bid with markup, that method stores the bid JSON in
 * NativeCache and puts the returned key into the request's custom targeting. createAdLoader
 * registers a custom-format handler when the bid names a custom format id, plus a regular native
 * handler and a listener that forwards click, close, impression, open and failure events. Loaded
 * ads are converted by convertServerAd or convertNativeAd, and a conversion that yields null is
 * reported as an internal error.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.internal.AdMediaView;
import org.tellevo.ads.core.internal.Bid;
import org.tellevo.ads.core.internal.GoogleNativeAd;
import org.tellevo.ads.core.internal.NativeAdCallback;
import org.tellevo.ads.core.internal.RtbNativeAd;
import org.tellevo.ads.core.internal.RtbNativeAdImpl;
import org.tellevo.ads.core.internal.NativeCache;
import org.tellevo.ads.core.manager.nativead.BeesNativeAdImpl;
import org.tellevo.ads.core.manager.nativead.GmsNativeAd;
import org.tellevo.ads.core.manager.nativead.NativeAdImage;
import org.tellevo.ads.core.manager.nativead.ServerNativeAd;

public final class NativeAdLoader extends BiddingAdLoader {

    /**
     * Used both as the log tag and as the name given to every NativeAdBuilder.
     */
    private static final String TAG = "AdsLoader";
    /**
     * Targeting key that carries the NativeCache key out with the request, and also the name of
     * the text asset that onCustomFormatAdLoaded reads back and passes to
     * RtbNativeAdImpl.parseRtbResponse.
     */
    private static final String CACHE_ID_KEY = "ba_app_cache_id";
    /**
     * Key in the bid's ext map whose String value, if present, selects the custom native format to
     * request.
     */
    private static final String CUSTOM_FORMAT_ID_KEY = "custom_format_id";

    /**
     * Held weakly so the loader does not keep the caller's context alive; both converters return
     * null once it has been collected, and the load handlers then report an internal error.
     */
    private final WeakReference contextRef;

    public NativeAdLoader(Context context, AdsChannel adsChannel, AdsFormat adsFormat, String adUnitId) {
        super(context, adsChannel, adsFormat, adUnitId);
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Starts a load through the bidding superclass with 0 for both size arguments; its callback
     * delivers the Ad Manager request and the bid response to requestWithTargeting.
     */
    public void requestAd(final NativeAdCallback callback) {
        logMessage("start request ad ...");
        super.requestAd(0, 0, (request, responseObject) -> requestWithTargeting(callback, request, responseObject));
    }

    /**
     * Only a bid that parses, carries markup and has NATIVE format adds targeting; otherwise the
     * request is sent unchanged with a null custom format id.
     */
    private void requestWithTargeting(NativeAdCallback adCallback, AdManagerAdRequest request, JSONObject responseObject) {
        logMessage("start request ad manager...");
        Bid bid = Bid.parse(responseObject);
        String customFormatId = null;
        if (bid != null && bid.getAdm() != null && (bid.getFormat() == AdsFormat.NATIVE)) {
            customFormatId = getCustomFormatId(bid);
            // save must run before loadNativeAd sends the request, because the key it returns is
            // written into the request's targeting so that the stored bid JSON and the returned ad
            // share that key.
            String key = NativeCache.getInstance().save(bid.getRawJson());
            request.getCustomTargeting().putString(CACHE_ID_KEY, key);
            logMessage("target: " + request.getCustomTargeting());
        }
        loadNativeAd(request, customFormatId, adCallback);
    }

    /**
     * A fresh AdLoader is built per request, so each request's callback and custom format id are
     * bound to that loader only.
     */
    private void loadNativeAd(AdManagerAdRequest adRequest, String customFormatId, final NativeAdCallback adCallback) {
        AdLoader adLoader = createAdLoader(customFormatId, adCallback);
        adLoader.loadAd(adRequest);
    }

    /**
     * Returns the ext map's custom_format_id only when it is a String; a missing key or a value of
     * another type, such as a number, gives null.
     */
    private String getCustomFormatId(Bid bid) {
        Map map = bid.getExt().getMap();
        String customFormatId = null;
        if (map.containsKey(CUSTOM_FORMAT_ID_KEY)) {
            Object value = map.get(CUSTOM_FORMAT_ID_KEY);
            if (value instanceof String) {
                customFormatId = (String) value;
            }
        }
        return customFormatId;
    }

    /**
     * Builds the loader against the application context and ad unit from the superclass, with
     * video starting muted according to isAdMuted. Every listener method logs and then forwards to
     * the same callback, and a load failure becomes a Google ad error carrying only the SDK
     * message.
     */
    private AdLoader createAdLoader(String customFormatId, final NativeAdCallback adCallback) {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(isAdMuted()).build();
        NativeAdOptions adOptions = buildNativeAdOptions(videoOptions);
        final AdLoader.Builder builder = new AdLoader.Builder(getAppContext(), getAdUnitId());
        // A custom format handler is added only when StringUtils judges the id not blank; the null
        // third argument means no custom click listener is supplied for that format.
        if (StringUtils.isNotBlank(customFormatId)) {
            AdsLog.dTag(TAG, "native set custom format id: %s", customFormatId);
            builder.forCustomFormatAd(customFormatId, ad -> onCustomFormatAdLoaded(adCallback, ad), null);
        }
        // The regular native handler is always registered, so the same request can resolve to
        // either a custom format ad or a standard native ad.
        builder.forNativeAd(ad -> onNativeAdLoaded(adCallback, ad))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        AdsLog.iTag(TAG, "Ad(adUnitId=%s, action=onAdClicked, listener=%s)", getAdUnitId(), adCallback);
                        adCallback.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        AdsLog.iTag(TAG, "Ad(adUnitId=%s, action=onAdClosed, listener=%s)", getAdUnitId(), adCallback);
                        adCallback.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        AdsLog.iTag(TAG, "Ad(adUnitId=%s, action=onAdFailedToLoad, error=%s, listener=%s)", getAdUnitId(), error.getMessage(), adCallback);
                        AdsError adsError = AdsError.createGoogleAdError(error.getMessage());
                        adCallback.onError(adsError);
                    }

                    @Override
                    public void onAdImpression() {
                        AdsLog.iTag(TAG, "Ad(adUnitId=%s, action=onAdImpression, listener=%s)", getAdUnitId(), adCallback);
                        adCallback.onAdImpression();
                    }

                    @Override
                    public void onAdOpened() {
                        AdsLog.iTag(TAG, "Ad(adUnitId=%s, action=onAdOpened, callback=%s)", getAdUnitId(), adCallback);
                        adCallback.onAdOpened();
                    }
                });
        return builder
                .withNativeAdOptions(adOptions)
                .build();
    }

    /**
     * Reads the cache key back from the ad's text asset and hands it to
     * RtbNativeAdImpl.parseRtbResponse, attaching the callback as the parsed ad's listener before
     * conversion. Any Throwable during parsing or conversion is logged and leaves the result null,
     * so the callback gets exactly one of onSuccess or onError.
     */
    private void onCustomFormatAdLoaded(NativeAdCallback adCallback, NativeCustomFormatAd customFormatAd) {
        AdsLog.iTag(TAG, "Ad(adUnitId=%s, action=onCustomFormatAdLoaded, native=%s)", getAdUnitId(), customFormatAd.toString());
        BeesNativeAdImpl nativeAdImpl = null;
        try {
            CharSequence cacheId = customFormatAd.getText(CACHE_ID_KEY);
            AdsLog.iTag(TAG, "Ad(adUnitId=%s, callback=onCustomFormatAdLoaded, cacheId=%s)", getAdUnitId(), cacheId);
            // String.valueOf turns a missing asset, a null CharSequence, into the text "null"
            // rather than throwing.
            RtbNativeAdImpl serverNativeAd = RtbNativeAdImpl.parseRtbResponse(String.valueOf(cacheId));
            if (serverNativeAd != null) {
                serverNativeAd.setListener(adCallback);
            }
            nativeAdImpl = convertServerAd(serverNativeAd);
        } catch (Throwable e) {
            AdsLog.eTag(TAG, "handleAdServerAd has error: %s", e.getLocalizedMessage());
        }
        if (nativeAdImpl != null) {
            AdsLog.iTag(TAG, "Ad(adUnitId=%s, action=onCustomFormatAdLoaded, listener=%s)", getAdUnitId(), adCallback);
            GoogleNativeAd nativeAd = new GoogleNativeAd(getAdsChannel(), getAdsFormat(), getAdUnitId(), nativeAdImpl);
            adCallback.onSuccess(nativeAd);
        } else {
            AdsError internalError = AdsError.createInternalError();
            AdsLog.iTag(TAG, "Ad(adUnitId=%s, action=onAdFailedToLoad, error=%s, listener=%s)", getAdUnitId(), internalError.getErrorMessage(), adCallback);
            adCallback.onError(internalError);
        }
    }

    /**
     * Same success and error flow as the custom format path, but through convertNativeAd; a null
     * result from a collected context and a caught Throwable both become an internal error.
     */
    private void onNativeAdLoaded(NativeAdCallback adCallback, NativeAd nativeAd) {
        AdsLog.iTag(TAG, "Ad(adUnitId=%s, action=onNativeAdLoaded, native=%s)", getAdUnitId(), nativeAd.toString());
        BeesNativeAdImpl nativeAdImpl = null;
        try {
            nativeAdImpl = convertNativeAd(nativeAd);
        } catch (Throwable e) {
            AdsLog.eTag(TAG, "handleAdManagerAd has error: %s", e.getLocalizedMessage());
        }
        if (nativeAdImpl != null) {
            AdsLog.iTag(TAG, "Ad(adUnitId=%s, action=onNativeAdLoaded, listener=%s)", getAdUnitId(), adCallback);
            GoogleNativeAd ad = new GoogleNativeAd(getAdsChannel(), getAdsFormat(), getAdUnitId(), nativeAdImpl);
            adCallback.onSuccess(ad);
        } else {
            AdsError internalError = AdsError.createInternalError();
            AdsLog.iTag(TAG, "Ad(adUnitId=%s, action=onAdFailedToLoad, error=%s, listener=%s)", getAdUnitId(), internalError.getErrorMessage(), adCallback);
            adCallback.onError(internalError);
        }
    }

    private NativeAdOptions buildNativeAdOptions(VideoOptions videoOptions) {
        NativeAdOptions.Builder builder = new NativeAdOptions.Builder();
        // SDK support multiple images, but only use the first image for view
        builder.setRequestMultipleImages(false);
        // SDK doesn't use URLs for assets
        builder.setReturnUrlsForImageAssets(false);
        // AdChoices icon on the upper right corner
        builder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT);
        // accept media of any aspect ratio
        builder.setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY);
        // video options
        builder.setVideoOptions(videoOptions);
        return builder.build();
    }

    /**
     * Icon comes from its drawable, else its URI, else null. Media content wins over the image
     * list, and the list is used only when media content is null, taking just the first image's
     * drawable. When neither yields a view, mediaView stays null and the aspect ratio stays 0.
     */
    private BeesNativeAdImpl convertNativeAd(NativeAd ad) {
        Context context = (Context) contextRef.get();
        if (context == null) {
            return null;
        }
        AdsLog.iTag(TAG, "Processed ad manager native ad. %s", context);
        View mediaView = null;
        float mediaAspectRatio = 0;

        // icon image
        NativeAd.Image icon = ad.getIcon();
        NativeAdImage iconImage;
        if (icon != null) {
            Drawable drawable = icon.getDrawable();
            if (drawable != null) {
                AdsLog.iTag(TAG, "Processed native icon image(width=%d, height=%d, uri=%s)", drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), icon.getUri());
                iconImage = new NativeAdImage(icon.getDrawable(), icon.getUri());
            } else if (icon.getUri() != null) {
                AdsLog.iTag(TAG, "Processed native icon image(uri=%s)", icon.getUri());
                iconImage = new NativeAdImage(icon.getUri());
            } else {
                iconImage = null;
            }
        } else {
            AdsLog.wTag(TAG, "Skipping native icon, because icon is null.");
            iconImage = null;
        }
        // main image
        List<NativeAd.Image> images = ad.getImages();
        MediaContent mediaContent = ad.getMediaContent();
        if (mediaContent != null) {
            if (mediaContent.hasVideoContent()) {
                AdsLog.iTag(TAG, "Processed native media video content.");
            } else { // image
                Drawable drawable = mediaContent.getMainImage();
                if (drawable != null) {
                    // This ratio is only logged; the stored ratio comes from getAspectRatio below.
                    AdsLog.iTag(TAG, "Processed native main image(width=%d, height=%d, ratio=%f) from media.", drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), (drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight()));
                } else {
                    AdsLog.wTag(TAG, "Skipping native media image, because media image is null.");
                }
            }
            // parsing media aspect ratio
            mediaAspectRatio = mediaContent.getAspectRatio();
            AdsLog.iTag(TAG, "Processed native media aspect ratio: %f", mediaAspectRatio);
            // with media, so create new one
            MediaView adMediaView = new AdMediaView(context);
            adMediaView.setMediaContent(mediaContent);
            mediaView = adMediaView;
        } else if (!images.isEmpty()) {
            NativeAd.Image image = images.get(0);
            Drawable drawable = image.getDrawable();
            if (drawable != null) {
                // create a image wrapper view
                ImageView adImageView = new ImageView(context);
                adImageView.setImageDrawable(drawable);
                mediaView = adImageView;
                // Width over height as a float, for example a 1200 by 628 drawable gives about
                // 1.91; the float cast stops integer division from truncating that to 1.
                mediaAspectRatio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
                AdsLog.iTag(TAG, "Processed native main image(width=%d, height=%d, ratio=%f) from images.", drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), mediaAspectRatio);
            } else {
                AdsLog.wTag(TAG, "Skipping native main, because images main is null.");
            }
        }
        BeesNativeAdImpl.NativeAdBuilder builder = new BeesNativeAdImpl.NativeAdBuilder(TAG)
                .setTitle(ad.getHeadline())
                .setAdvertiser(ad.getAdvertiser())
                .setBody(ad.getBody())
                .setCallToAction(ad.getCallToAction())
                .setIconImage(iconImage)
                .setMediaView(mediaView)
                .setAspectRatio(mediaAspectRatio)
                .setStarRating(ad.getStarRating())
                .setAd(ad);
        // The builder is passed unbuilt, together with the context and the SDK ad.
        return new GmsNativeAd(context, ad, builder);
    }

    /**
     * Mirrors convertNativeAd for a parsed bid ad, returning null for a null ad or a collected
     * context. Unlike the SDK path, an icon without a drawable is always built from its URI even
     * when that URI is null, and the main image is used only when it has a drawable, with no
     * URI-only fallback.
     */
    private BeesNativeAdImpl convertServerAd(RtbNativeAd ad) {
        if (ad == null) {
            return null;
        }
        Context context = (Context) contextRef.get();
        if (context == null) {
            return null;
        }
        AdsLog.iTag(TAG, "Processed ad server native ad.");
        View mediaView = null;
        float aspectRatio = 0;

        // icon image
        RtbNativeAd.NativeAdImage icon = ad.getIcon();
        NativeAdImage iconImage;
        if (icon != null) {
            Drawable drawable = icon.getDrawable();
            if (drawable != null) {
                AdsLog.iTag(TAG, "Processed native icon image(width=%d, height=%d, uri=%s)", drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), icon.getUri());
                iconImage = new NativeAdImage(icon.getDrawable(), icon.getUri());
            } else {
                AdsLog.iTag(TAG, "Processed native icon image(uri=%s)", icon.getUri());
                iconImage = new NativeAdImage(icon.getUri());
            }
        } else {
            iconImage = null;
        }

        // main image
        RtbNativeAd.NativeAdImage image = ad.getImage();
        if (image != null) {
            RtbNativeAd.NativeAdImage nativeImage = image;
            Drawable drawable = nativeImage.getDrawable();
            if (drawable != null) {
                // create a image wrapper view
                ImageView adImageView = new ImageView(context);
                adImageView.setImageDrawable(drawable);
                mediaView = adImageView;
                // Same width-over-height ratio as the SDK image path; it stays 0 when there is no
                // drawable.
                aspectRatio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
                AdsLog.iTag(TAG, "Processed native main image(width=%d, height=%d, ratio=%f)", drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), aspectRatio);
            }
        }

        BeesNativeAdImpl.NativeAdBuilder builder = new BeesNativeAdImpl.NativeAdBuilder(TAG)
                .setTitle(ad.getHeadline())
                .setAdvertiser(ad.getAdvertiser())
                .setBody(ad.getBody())
                .setCallToAction(ad.getCallToAction())
                .setIconImage(iconImage)
                .setAspectRatio(aspectRatio)
                .setStarRating(ad.getStarRating());
        // setMediaView is called only when an image view was built.
        if (mediaView != null) {
            builder.setMediaView(mediaView);
        }
        // Unlike GmsNativeAd, ServerNativeAd receives no context, only the parsed ad and the
        // builder.
        return new ServerNativeAd(ad, builder);
    }
}
