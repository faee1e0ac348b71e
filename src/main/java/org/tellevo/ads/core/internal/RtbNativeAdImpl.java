/*
 * Builds a native ad from a cached RTB response and drives its on-screen life cycle.
 * parseRtbResponse looks up the response by keywords in NativeCache, reads the nested native
 * object and fills the text, image, rating and click fields and the tracker URL lists, putting the
 * response's cpm in place of ${AUCTION_PRICE}. registerView then attaches a visibility tracker,
 * builds impression trackers from the collected URLs, and sends clicks to onViewClicked, which
 * opens the click or fallback URL, notifies the listener and fires the click trackers. untrackView
 * undoes the binding, and a cache timeout drops the impression trackers.
 */
package org.tellevo.ads.core.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.JsonUtils;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsUtils;

public class RtbNativeAdImpl extends RtbNativeAd {
    private static final String LOGTAG = "NativeAd";

    /**
     * Package-private, unlike the other fields, and set only through setIcon and setImage, which
     * wrap the parsed URI.
     */
    RtbNativeAd.NativeAdImage icon;
    RtbNativeAd.NativeAdImage image;
    private String clickUrl;
    /**
     * Starts as an empty weak reference, so untrackView can clear it even if no view was ever
     * registered.
     */
    private WeakReference<View> viewRef = new WeakReference<>(null);
    private String title;
    private String advertiser;
    private String body;
    private String callToAction;
    /**
     * Each tracker list stays null until its first URL is added, and every reader checks for null
     * first.
     */
    private List<String> impressionTrackerUrls;
    private List<String> clickTrackerUrls;
    private List<String> javaScriptTrackerUrls;
    private List<String> viewableVideo50Urls;
    private List<String> viewableMrc50Urls;
    private List<String> viewableMrc100Urls;
    /**
     * Rebuilt on each registerView and set to null by CacheExpiryListener when the cached response
     * times out.
     */
    private List<ImpressionTracker> impressionTrackers;
    private NativeAdCallback listener;
    private ViewVisibilityTracker viewabilityTracker;
    private String clickFallbackUrl;
    /**
     * True from registerView until untrackView; onViewClicked ignores clicks while it is false.
     */
    private boolean viewTracked;
    /**
     * Holds -1.0 when the rating asset could not be parsed as a number.
     */
    private Double rating;

    /**
     * Private, so instances come only from parseRtbResponse.
     */
    private RtbNativeAdImpl() {
    }

    /**
     * Callbacks to this listener are posted to the main thread, and untrackView sets it back to
     * null.
     */
    public void setListener(NativeAdCallback listener) {
        this.listener = listener;
    }

    private void setImage(Uri imageUri) {
        this.image = new RemoteNativeImage(imageUri);
    }

    /**
     * Lists are created on first use; duplicates are kept and order follows the response.
     */
    private void addJavaScriptTrackerUrl(String url) {
        AdsLog.iTag(LOGTAG, "addJavaScriptTrackerUrl: " + url);
        if (this.javaScriptTrackerUrls == null) {
            this.javaScriptTrackerUrls = new ArrayList<>();
        }
        this.javaScriptTrackerUrls.add(url);
    }

    private void addViewableMrc100Url(String url) {
        AdsLog.iTag(LOGTAG, "addViewableMRC100Request: " + url);
        if (this.viewableMrc100Urls == null) {
            this.viewableMrc100Urls = new ArrayList<>();
        }
        this.viewableMrc100Urls.add(url);
    }

    private void addViewableMrc50Url(String url) {
        AdsLog.iTag(LOGTAG, "addViewableMRC50Request: " + url);
        if (this.viewableMrc50Urls == null) {
            this.viewableMrc50Urls = new ArrayList<>();
        }
        this.viewableMrc50Urls.add(url);
    }

    private void addViewableVideo50Url(String url) {
        AdsLog.iTag(LOGTAG, "addViewableVideo50Request: " + url);
        if (this.viewableVideo50Urls == null) {
            this.viewableVideo50Urls = new ArrayList<>();
        }
        this.viewableVideo50Urls.add(url);
    }

    /**
     * Returns null for blank keywords, no cached response, unparsable outer or adm JSON, a missing
     * native object, or a missing or empty assets array. Any Throwable raised while parsing is
     * caught, logged and also turned into null, so callers only need a null check.
     */
    public static RtbNativeAdImpl parseRtbResponse(String keywords) {
        if (StringUtils.isBlank(keywords)) {
            return null;
        }
        String rtbResponse = NativeCache.getInstance().fetch(keywords);
        if (StringUtils.isBlank(rtbResponse)) {
            AdsLog.eTag(LOGTAG, "No RTB response provided: %s", keywords);
            return null;
        }

        try {
            // The outer response carries the ad markup under adm (itself a JSON string, parsed
            // again below) and the price under cpm.
            JSONObject sspResponseJson = JsonUtils.format(rtbResponse);
            if (sspResponseJson == null) {
                AdsLog.eTag(LOGTAG, "Unable to retrieve assets JSON Array");
                return null;
            }
            String str = JsonUtils.getString(sspResponseJson, "adm");
            JSONObject json = JsonUtils.format(str);
            if (json == null) {
                AdsLog.eTag(LOGTAG, "Unable to retrieve adm JSON: %s", str);
                return null;
            }
            JSONObject nativeJson = JsonUtils.getJSONObject(json, "native");
            if (nativeJson == null) {
                AdsLog.eTag(LOGTAG, "Unable to retrieve native JSON: %s", json);
                return null;
            }
            // cpm may be null, in which case every ${AUCTION_PRICE} macro is left in its URL as
            // received.
            String cpm = JsonUtils.getString(sspResponseJson, "cpm");
            RtbNativeAdImpl ad = new RtbNativeAdImpl();
            //原生缓存自动超时回调
            NativeCache.getInstance().registerTimeoutListener(keywords, new CacheExpiryListener(ad));
            // The top-level link is read first; a link asset later in the array can overwrite the
            // click URL and fallback and append further click trackers.
            JSONObject linkJson = JsonUtils.getJSONObject(nativeJson, "link");
            handleClickLink(linkJson, cpm, ad);
            JSONArray assets = JsonUtils.getJSONArray(nativeJson, "assets");
            if (assets != null && assets.length() != 0) {
                // Each asset is handled by the first key it has, in the order title, link, img,
                // video, data; a later asset of the same kind overwrites the earlier value.
                for (int i = 0; i < assets.length(); ++i) {
                    JSONObject assetObject = JsonUtils.getJSONObject(assets, i);
                    JSONObject imageJson;
                    if (assetObject.has("title")) {
                        imageJson = JsonUtils.getJSONObject(assetObject, "title");
                        str = JsonUtils.getString(imageJson, "text", null);
                        AdsLog.dTag(LOGTAG, new Object[]{"Processed title: %s", str});
                        ad.setTitle(str);
                    } else if (assetObject.has("link")) {
                        JSONObject l = JsonUtils.getJSONObject(assetObject, "link");
                        handleClickLink(l, cpm, ad);
                    } else if (assetObject.has("img")) {
                        imageJson = JsonUtils.getJSONObject(assetObject, "img");
                        // The img type chooses between icon and main image; any other type falls
                        // through to size-based inference.
                        int type = JsonUtils.getInt(imageJson, "type");
                        str = JsonUtils.getString(imageJson, "url");
                        if (type == NativeImageType.ICON.getValue()) {
                            Uri uri = Uri.parse(str);
                            AdsLog.dTag(LOGTAG, new Object[]{"Processed icon URL: %s", uri});
                            ad.setIcon(uri);
                        } else if (type == NativeImageType.MAIN.getValue()) {
                            Uri uri = Uri.parse(str);
                            AdsLog.dTag(LOGTAG, new Object[]{"Processed image URL: %s", uri});
                            ad.setImage(uri);
                        } else {
                            AdsLog.wTag(LOGTAG, "Unrecognized image: %s", assetObject);
                            // Unknown image types are classed by shape: 1200x627 is wider than
                            // tall and becomes the main image, while 80x80 or 100x150 becomes the
                            // icon. A zero or missing dimension skips the asset.
                            int w = JsonUtils.getInt(imageJson, "w");
                            int h = JsonUtils.getInt(imageJson, "h");
                            if (w > 0 && h > 0) {
                                if (w > h) {
                                    AdsLog.dTag(LOGTAG, "Inferring image(%s) from %dx%d...", str, w, h);
                                    ad.setImage(Uri.parse(str));
                                } else {
                                    AdsLog.dTag(LOGTAG, "Inferring icon(%s) from %dx%d...", str, w, h);
                                    ad.setIcon(Uri.parse(str));
                                }
                            } else {
                                AdsLog.wTag(LOGTAG, "Skipping...");
                            }
                        }
                    } else if (assetObject.has("video")) {
                        imageJson = JsonUtils.getJSONObject(assetObject, "video");
                        // A video asset is only checked and logged; nothing from it is stored on
                        // the ad.
                        String vastTag = JsonUtils.getString(imageJson, "vasttag");
                        if (StringUtils.isNotBlank(vastTag)) {
                            AdsLog.dTag(LOGTAG, "Processed VAST video: %s", vastTag);
                        } else {
                            AdsLog.wTag(LOGTAG, "Ignoring invalid \"vastTag\" for video: %s", assetObject);
                        }
                    } else if (assetObject.has("data")) {
                        imageJson = JsonUtils.getJSONObject(assetObject, "data");
                        int type = JsonUtils.getInt(imageJson, "type");
                        str = JsonUtils.getString(imageJson, "value");
                        if (type == NativeAssetType.SPONSORED.getValue()) {
                            AdsLog.dTag(LOGTAG, "Processed advertiser: %s", str);
                            ad.setAdvertiser(str);
                        } else if (type == NativeAssetType.DESC.getValue()) {
                            AdsLog.dTag(LOGTAG, "Processed body: %s", str);
                            ad.setBody(str);
                        } else if (type == NativeAssetType.CTA.getValue()) {
                            AdsLog.dTag(LOGTAG, "Processed callToAction: %s", str);
                            ad.setCallToAction(str);
                        } else if (type == NativeAssetType.RATING.getValue()) {
                            // -1.0 marks a value that did not parse: "4.5" stores 4.5, while "abc"
                            // stores -1.0.
                            double rating = -1.0D;
                            try {
                                rating = Double.parseDouble(str);
                            } catch (Throwable e) {
                                AdsLog.wTag(LOGTAG, "Failed to parse double from String: %s", str, e);
                            }

                            if (rating == -1.0D) {
                                AdsLog.wTag(LOGTAG, "Received invalid star rating: %s", str);
                            } else {
                                AdsLog.dTag(LOGTAG, "Processed star rating: %f", rating);
                            }

                            ad.setRating(rating);
                        } else {
                            AdsLog.wTag(LOGTAG, "Skipping unsupported data: %s", assetObject);
                        }
                    } else {
                        AdsLog.wTag(LOGTAG, "Unsupported asset object: %s", assetObject);
                    }
                }

                // The JavaScript tracker is read only after the assets loop, so it is added ahead
                // of any script trackers from eventtrackers.
                str = JsonUtils.getString(nativeJson, "jstracker");
                if (StringUtils.isNotBlank(str)) {
                    AdsLog.dTag(LOGTAG, "Processed javaScriptTracker: %s", str);
                    ad.addJavaScriptTrackerUrl(str);
                }

                JSONArray imptrackers = JsonUtils.getJSONArray(nativeJson, "imptrackers");
                Object o;
                // Non-string and blank entries are skipped without failing the ad.
                if (imptrackers != null) {
                    for (int i = 0; i < imptrackers.length(); ++i) {
                        o = JsonUtils.getObjectAtIndex(imptrackers, i);
                        if (o instanceof String) {
                            String impressionTrackerUrl = (String) o;
                            if (StringUtils.isNotBlank(impressionTrackerUrl)) {
                                // With cpm "1.25", a tracker ending in "p=${AUCTION_PRICE}"
                                // becomes "p=1.25"; every occurrence of the macro is replaced.
                                if (impressionTrackerUrl.contains("${AUCTION_PRICE}") && cpm != null) {
                                    impressionTrackerUrl = impressionTrackerUrl.replace("${AUCTION_PRICE}", cpm);
                                }

                                AdsLog.dTag(LOGTAG, "Processed impressionTracker URL: %s", impressionTrackerUrl);
                                ad.addImpressionTrackerUrl(impressionTrackerUrl);
                            }
                        }
                    }
                }

                // Image-method trackers are routed by event type into the impression, MRC50,
                // MRC100 or VIDEO50 lists. A JS-method tracker is kept only when its value starts
                // with "<script", so markup rather than a URL goes to the JavaScript list.
                JSONArray eventTrackers = JsonUtils.getJSONArray(nativeJson, "eventtrackers");
                if (eventTrackers != null) {
                    for (int i = 0; i < eventTrackers.length(); ++i) {
                        JSONObject event = JsonUtils.getJSONObject(eventTrackers, i);
                        int eventType = JsonUtils.getInt(event, "event");
                        int eventMethod = JsonUtils.getInt(event, "method");
                        String eventUrl = JsonUtils.getString(event, "url");
                        if (StringUtils.isNotBlank(eventUrl)) {
                            if (eventUrl.contains("${AUCTION_PRICE}") && cpm != null) {
                                eventUrl = eventUrl.replace("${AUCTION_PRICE}", cpm);
                            }

                            if (eventMethod == ResourceType.IMAGE.getValue()) {
                                if (eventType == TrackerEvent.IMPRESSION.getValue()) {
                                    AdsLog.dTag(LOGTAG, "Processed impression URL: %s", eventUrl);
                                    ad.addImpressionTrackerUrl(eventUrl);
                                } else if (eventType == TrackerEvent.MRC50.getValue()) {
                                    AdsLog.dTag(LOGTAG, "Processed viewable MRC50 URL: %s", eventUrl);
                                    ad.addViewableMrc50Url(eventUrl);
                                } else if (eventType == TrackerEvent.MRC100.getValue()) {
                                    AdsLog.dTag(LOGTAG, "Processed viewable MRC100 URL: %s", eventUrl);
                                    ad.addViewableMrc100Url(eventUrl);
                                } else if (eventType == TrackerEvent.VIDEO50.getValue()) {
                                    AdsLog.dTag(LOGTAG, "Processed viewable VIDEO50 URL: %s", eventUrl);
                                    ad.addViewableVideo50Url(eventUrl);
                                } else {
                                    AdsLog.wTag(LOGTAG, "Unsupported event tracker: %s", event);
                                }
                            } else if (eventMethod == ResourceType.JS.getValue() && eventUrl.startsWith("<script")) {
                                AdsLog.dTag(LOGTAG, "Processed javascript tracking URL: %s", eventUrl);
                                ad.addJavaScriptTrackerUrl(eventUrl);
                            } else {
                                AdsLog.wTag(LOGTAG, "Unsupported method for event tracker: %s", event);
                            }
                        }
                    }
                }

                // The ad is returned only on this path, after the assets and all tracker arrays
                // have been read.
                return ad;
            } else {
                // A missing or empty assets array fails the whole ad, even when a top-level link
                // was already parsed onto it.
                AdsLog.eTag(LOGTAG, "Unable to retrieve assets - failing ad load: %s", assets);
                return null;
            }
        } catch (Throwable e) {
            AdsLog.wTag(LOGTAG, "Native Ad Create Error: %s", new Object[]{e.getMessage()});
            return null;
        }
    }

    private void setAdvertiser(String var) {
        this.advertiser = var;
    }

    private void setBody(String var) {
        this.body = var;
    }

    private void setCallToAction(String var) {
        this.callToAction = var;
    }

    private void setClickUrl(String url) {
        AdsLog.iTag(LOGTAG, "setClickUrl: " + url);
        this.clickUrl = url;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void addImpressionTrackerUrl(String url) {
        AdsLog.iTag(LOGTAG, "addImpressionTrackerUrl: " + url);
        if (this.impressionTrackerUrls == null) {
            this.impressionTrackerUrls = new ArrayList<>();
        }
        this.impressionTrackerUrls.add(url);
    }

    /**
     * The listener is read when the posted task runs, so an untrackView that lands before then
     * suppresses the callback.
     */
    private void reportImpression() {
        TaskManager.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdImpression();
                }
            }
        });
    }


    @Override
    public String getAdvertiser() {
        return advertiser;
    }

    /**
     * A null link changes nothing. The URL and fallback overwrite earlier values only when
     * non-blank, while click trackers are always appended, so several links add up their trackers.
     */
    private static void handleClickLink(JSONObject link, String cpm, RtbNativeAdImpl ad) {
        if (link != null) {
            String clickDestinationUrl = JsonUtils.getString(link, "url");
            if (StringUtils.isNotBlank(clickDestinationUrl)) {
                if (clickDestinationUrl.contains("${AUCTION_PRICE}") && cpm != null) {
                    clickDestinationUrl = clickDestinationUrl.replace("${AUCTION_PRICE}", cpm);
                }

                AdsLog.dTag(LOGTAG, "Processed click destination URL: %s", clickDestinationUrl);
                ad.setClickUrl(clickDestinationUrl);
            }

            String clickDestinationBackupUrl = JsonUtils.getString(link, "fallback");
            if (StringUtils.isNotBlank(clickDestinationBackupUrl)) {
                if (clickDestinationBackupUrl.contains("${AUCTION_PRICE}") && cpm != null) {
                    clickDestinationBackupUrl = clickDestinationBackupUrl.replace("${AUCTION_PRICE}", cpm);
                }

                AdsLog.dTag(LOGTAG, "Processed click destination backup URL: %s", clickDestinationBackupUrl);
                ad.clickFallbackUrl = clickDestinationBackupUrl;
            }

            JSONArray clickTrackers = JsonUtils.getJSONArray(link, "clicktrackers");
            if (clickTrackers != null && clickTrackers.length() > 0) {
                for (int i = 0; i < clickTrackers.length(); ++i) {
                    String trackerUrl = JsonUtils.getStringAtIndex(clickTrackers, i);
                    if (StringUtils.isNotBlank(trackerUrl)) {
                        if (trackerUrl.contains("${AUCTION_PRICE}") && cpm != null) {
                            trackerUrl = trackerUrl.replace("${AUCTION_PRICE}", cpm);
                        }

                        AdsLog.dTag(LOGTAG, "Processed click tracking URL: %s", trackerUrl);
                        ad.addClickTrackerUrl(trackerUrl);
                    }
                }
            } else {
                // Reached when the link has no clicktrackers array or an empty one; the URL and
                // fallback read above are still kept.
                AdsLog.wTag(LOGTAG, "Skipping click trackers: %s", link);
            }

        }
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getCallToAction() {
        return callToAction;
    }

    @Override
    public RtbNativeAd.NativeAdImage getIcon() {
        return icon;
    }

    @Override
    public RtbNativeAd.NativeAdImage getImage() {
        return image;
    }

    @Override
    public String getHeadline() {
        return this.title;
    }

    /**
     * Needs both the impression URLs and the visibility tracker, which is why registerView
     * attaches the tracker first. A new list replaces any earlier one, and each tracker receives
     * reportImpression as its callback.
     */
    private void createImpressionTrackers(View view) {
        if (this.impressionTrackerUrls != null && this.viewabilityTracker != null) {
            this.impressionTrackers = new ArrayList<>();
            Iterator iterator = this.impressionTrackerUrls.iterator();

            while(iterator.hasNext()) {
                String impressionTrackerUrl = (String)iterator.next();
                ImpressionTracker tracker = ImpressionTracker.create(view.getContext(), impressionTrackerUrl, this.viewabilityTracker, () -> this.reportImpression());
                this.impressionTrackers.add(tracker);
            }

        }
    }

    private void setRating(Double star) {
        this.rating = star;
    }

    /**
     * Wraps the URI in a RemoteNativeImage; a later icon asset replaces the earlier one.
     */
    private void setIcon(Uri uri) {
        this.icon = new RemoteNativeImage(uri);
    }

    private void addClickTrackerUrl(String url) {
        AdsLog.iTag(LOGTAG, "addClickTrackerUrl: " + url);
        if (this.clickTrackerUrls == null) {
            this.clickTrackerUrls = new ArrayList<>();
        }
        this.clickTrackerUrls.add(url);
    }

    /**
     * Stops and drops the visibility tracker, forgets the view, turns off click handling and drops
     * the listener; calling it twice or before registerView is harmless.
     */
    @Override
    public void untrackView() {
        super.untrackView();
        if (null != this.viewabilityTracker) {
            this.viewabilityTracker.stop();
            this.viewabilityTracker = null;
        }

        this.viewRef.clear();
        this.viewTracked = false;
        this.listener = null;
    }

    /**
     * Requires a non-null container and a non-empty clickable list; otherwise it only logs and the
     * ad stays unregistered. The container itself also receives the click handler, and null
     * entries in the list are skipped.
     */
    @Override
    public void registerView(View container, List<View> clickableViews) {
        if (container != null && clickableViews != null && !clickableViews.isEmpty()) {
            // Stopping the old tracker first keeps only one visibility tracker attached when a
            // view is registered again.
            if (this.viewabilityTracker != null) {
                this.viewabilityTracker.stop();
            }
            this.viewabilityTracker = ViewVisibilityTracker.attach(container);
            this.viewTracked = true;
            // Must follow the attach above, because createImpressionTrackers does nothing without
            // a visibility tracker.
            this.createImpressionTrackers(container);
            this.viewRef = new WeakReference<>(container);
            container.setOnClickListener(v -> this.onViewClicked(v));
            Iterator iterator = clickableViews.iterator();

            while(iterator.hasNext()) {
                View view = (View)iterator.next();
                if (view != null) {
                    view.setOnClickListener(v -> this.onViewClicked(v));
                }
            }

        } else {
            AdsLog.wTag(LOGTAG, "registerView not going on next!");
        }
    }

    /**
     * Acts only while tracked and with a non-empty click URL. The fallback is tried only if the
     * primary URL finds no handling activity; onAdClicked and the click trackers follow only when
     * one of them opened. For example, with no app for the click URL but a usable fallback,
     * onAdOpened and then onAdClicked are posted and each click tracker fires once.
     */
    private void onViewClicked(View view) {
        if (this.viewTracked && this.clickUrl != null && !this.clickUrl.isEmpty() && (this.openUrl(view.getContext(), this.clickUrl) || this.clickFallbackUrl != null && this.openUrl(view.getContext(), this.clickFallbackUrl))) {
            TaskManager.getInstance().runMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
            this.handleClickTrackers(view.getContext());
        }

    }

    /**
     * Returns false only on ActivityNotFoundException; any other exception from starting the
     * activity propagates to the caller. On success onAdOpened is posted to the main thread before
     * returning.
     */
    private boolean openUrl(Context context, String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.setFlags(268435456);

        try {
            AdsUtils.startActivity(context, intent);
            TaskManager.getInstance().runMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdOpened();
                    }
                }
            });
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Each collected URL is passed to ClickTracker.track with the clicked view's context, in the
     * order parsed; nothing happens when no click trackers were parsed.
     */
    private void handleClickTrackers(Context context) {
        if (this.clickTrackerUrls != null) {
            Iterator iterator = this.clickTrackerUrls.iterator();

            while(iterator.hasNext()) {
                String clickTrackerUrl = (String)iterator.next();
                AdsLog.iTag(LOGTAG, new Object[]{"handle click tracker: %s", clickTrackerUrl});
                ClickTracker.track(context, clickTrackerUrl);
            }

        }

    }

    @Override
    public Double getStarRating() {
        return this.rating;
    }

    /**
     * Keeps a strong reference to its ad, so the ad stays reachable for as long as NativeCache
     * holds the listener.
     */
    static class CacheExpiryListener implements NativeCache.TimeoutListener {
        private final RtbNativeAdImpl owner;

        public CacheExpiryListener(RtbNativeAdImpl owner) {
            this.owner = owner;
        }

        @Override
        public void onTimeout() {
            AdsLog.iTag(LOGTAG, "onCacheExpired");
            // Only the impression trackers are dropped; the ad's other fields and any view
            // registration stay as they were.
            this.owner.impressionTrackers = null;
        }
    }
}
