/*
 * Holds the assets of one native ad, filled once through NativeAdBuilder and read through getters.
 * Each builder setter logs its value under the builder's tag and returns the builder for chaining.
 * The protected constructor copies the builder's fields, keeping the star rating only when it is 3
 * or more. The base getAdContainer, registerViewForInteraction and destroy return null, return
 * false and do nothing; GmsNativeAd and ServerNativeAd override them to bind a real network ad.
 * The TAG_VIEW_ strings are view tags that mark which asset a layout view shows.
 */
package org.tellevo.ads.core.manager.nativead;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.tellevo.ads.common.log.AdsLog;

/**
 * Main native ad objects for render in the developer's client.
 */
public class BeesNativeAdImpl extends BeesNativeAd {
  /**
   * GmsNativeAd.registerViewForInteraction compares View.getTag() against these strings to choose
   * the NativeAdView slot for each clickable view.
   */
  public static final String TAG_VIEW_ADVERTISER = "wgt_native_advertiser";
  public static final String TAG_VIEW_BODY = "wgt_native_body";
  public static final String TAG_VIEW_CALL_TO_ACTION = "wgt_native_call_to_action";
  public static final String TAG_VIEW_ICON = "wgt_native_icon";
  public static final String TAG_VIEW_MEDIA = "wgt_native_media";
  public static final String TAG_VIEW_STAR_RATING = "wgt_native_star_rating";
  public static final String TAG_VIEW_TITLE = "wgt_native_title";

  private final String title;
  private final String advertiser;
  private final String body;
  private final String callToAction;
  private final NativeAdImage iconImage;
  private final View mediaView;
  private final float mediaAspectRatio;
  /**
   * Boxed, so null can mean that no rating is available.
   */
  private final Double starRating;
  /**
   * The network-specific ad object, untyped here; it is only returned by getAd and printed by
   * toString.
   */
  private final Object ad;

  private boolean expired;

  /**
   * Protected: subclasses call it with a filled builder plus their own network object.
   */
  protected BeesNativeAdImpl(NativeAdBuilder builder) {
    this.title = builder.title;
    this.body = builder.body;
    this.advertiser = builder.advertiser;
    this.callToAction = builder.callToAction;
    this.iconImage = builder.iconImage;
    this.mediaView = builder.mediaView;
    this.mediaAspectRatio = builder.aspectRatio;
    // Ratings under 3 are dropped: 4.5 is kept, while 2.0 and null both leave starRating null, so
    // getStarRating returns null.
    if (builder.starRating != null && builder.starRating >= 3) {
      this.starRating = builder.starRating;
    } else {
      this.starRating = null;
    }
    this.ad = builder.ad;
  }

  public Object getAd() {
    return ad;
  }

  @Nullable
  @Override
  public String getAdvertiser() {
    return advertiser;
  }

  @Nullable
  @Override
  public String getBody() {
    return body;
  }

  @Nullable
  @Override
  public String getCallToAction() {
    return callToAction;
  }

  @Nullable
  @Override
  public NativeAdImage getIconImage() {
    return iconImage;
  }

  @Override
  public float getMediaAspectRatio() {
    return mediaAspectRatio;
  }

  @Nullable
  @Override
  public View getMediaView() {
    return mediaView;
  }

  @Nullable
  @Override
  public Double getStarRating() {
    return starRating;
  }

  @Nullable
  @Override
  public String getTitle() {
    return title;
  }

  /**
   * The base has nothing to release; subclasses call super.destroy() first and then free their own
   * objects.
   */
  public void destroy() {

  }

  public boolean isExpired() {
    return expired;
  }

  /**
   * The base has no container; GmsNativeAd returns its NativeAdView here.
   */
  @Nullable
  public ViewGroup getAdContainer() {
    return null;
  }

  /**
   * false means no views were bound; the overriding subclasses return true once registration
   * succeeds.
   */
  public boolean registerViewForInteraction(@NonNull View adContainerView,
                                            @NonNull List<View> clickableViews) {
    return false;
  }

  @NonNull
  @Override
  public String toString() {
    // String.format prints any null field as "null", so an unset field still produces a readable
    // line.
    return String.format(
        "BeesNativeAd{Title='%s', Advertiser='%s', Body='%s', CallToAction='%s', IconImage=%s, MediaView=%s, MediaContentAspectRatio=%s, StarRating=%s, isExpired=%s, ad=%s}",
        title, advertiser, body, callToAction, iconImage, mediaView, mediaAspectRatio, starRating,
        expired, ad
    );
  }

  /**
   * Setters that are never called leave their fields null, and aspectRatio at 0f.
   */
  public static final class NativeAdBuilder {
    /**
     * Used only as the log tag for each setter's message.
     */
    private final String tag;

    private String title;
    private String advertiser;
    private String body;
    private String callToAction;
    private NativeAdImage iconImage;
    private Double starRating;
    private View mediaView;
    private float aspectRatio;
    private Object ad;

    public NativeAdBuilder(String tag) {
      this.tag = tag;
    }

    public NativeAdBuilder setAdvertiser(String advertiser) {
      AdsLog.iTag(tag, "Processed native advertiser: %s", advertiser);
      this.advertiser = advertiser;
      return this;
    }

    public NativeAdBuilder setBody(String body) {
      AdsLog.iTag(tag, "Processed native body: %s", body);
      this.body = body;
      return this;
    }

    public NativeAdBuilder setCallToAction(String callToAction) {
      AdsLog.iTag(tag, "Processed native callToAction: %s", callToAction);
      this.callToAction = callToAction;
      return this;
    }

    public NativeAdBuilder setTitle(String title) {
      AdsLog.iTag(tag, "Processed native title: %s", title);
      this.title = title;
      return this;
    }

    public NativeAdBuilder setIconImage(NativeAdImage iconImage) {
      AdsLog.iTag(tag, "Processed native iconImage: %s", iconImage);
      this.iconImage = iconImage;
      return this;
    }

    public NativeAdBuilder setStarRating(Double starRating) {
      AdsLog.iTag(tag, "Processed native starRating: %s", starRating);
      this.starRating = starRating;
      return this;
    }

    public NativeAdBuilder setMediaView(View mediaView) {
      AdsLog.iTag(tag, "Processed native media view: %s", mediaView);
      this.mediaView = mediaView;
      return this;
    }

    public NativeAdBuilder setAspectRatio(float aspectRatio) {
      // %f prints six decimals, so a 16:9 ratio logs as 1.777778.
      AdsLog.iTag(tag, "Processed native aspectRatio: %f", aspectRatio);
      this.aspectRatio = aspectRatio;
      return this;
    }

    public NativeAdBuilder setAd(Object ad) {
      AdsLog.iTag(tag, "Processed native ad: %s", ad);
      this.ad = ad;
      return this;
    }
  }
}
