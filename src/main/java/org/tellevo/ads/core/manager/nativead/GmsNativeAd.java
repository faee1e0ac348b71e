/*
 * Wraps a Google Mobile Ads NativeAd together with a NativeAdView created in the constructor.
 * registerViewForInteraction walks the given clickable views and puts each one with a matching
 * TAG_VIEW_ tag into the corresponding NativeAdView slot. It then attaches the builder's media
 * view as a MediaView or ImageView and finally binds the NativeAd to the view. destroy releases
 * both objects and nulls them, after which registration returns false.
 */
package org.tellevo.ads.core.manager.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import org.tellevo.ads.common.log.AdsLog;

public class GmsNativeAd extends BeesNativeAdImpl {

  private NativeAd nativeAd;
  private NativeAdView adView;

  public GmsNativeAd(Context context, NativeAd nativeAd,
                     NativeAdBuilder nativeAdBuilder) {
    super(nativeAdBuilder);
    this.nativeAd = nativeAd;
    adView = new NativeAdView(context);
  }

  @Override
  public ViewGroup getAdContainer() {
    return adView;
  }

  @Override
  public boolean registerViewForInteraction(View adContainerView,
                                            List<View> clickableViews) {
    // destroy nulls both fields, so these checks make registration after destroy a no-op that
    // returns false.
    if (nativeAd == null) {
      return false;
    }
    if (adView == null) {
      return false;
    }
    for (View view : clickableViews) {
      Object tag = view.getTag();
      // Views with no tag or a non-String tag are skipped; String tags that match no case, such as
      // TAG_VIEW_MEDIA, fall through the switch unchanged.
      if (!(tag instanceof String)) {
        continue;
      }
      switch ((String) tag) {
        case BeesNativeAdImpl.TAG_VIEW_TITLE:
          AdsLog.iTag("BeesAdManagerNativeAd", "setHeadlineView: %s", view);
          adView.setHeadlineView(view);
          break;
        case BeesNativeAdImpl.TAG_VIEW_CALL_TO_ACTION:
          AdsLog.iTag("BeesAdManagerNativeAd", "setCallToActionView: %s", view);
          adView.setCallToActionView(view);
          break;
        case BeesNativeAdImpl.TAG_VIEW_ADVERTISER:
          AdsLog.iTag("BeesAdManagerNativeAd", "setAdvertiserView: %s", view);
          adView.setAdvertiserView(view);
          break;
        case BeesNativeAdImpl.TAG_VIEW_BODY:
          AdsLog.iTag("BeesAdManagerNativeAd", "setBodyView: %s", view);
          adView.setBodyView(view);
          break;
        case BeesNativeAdImpl.TAG_VIEW_ICON:
          AdsLog.iTag("BeesAdManagerNativeAd", "setIconView: %s", view);
          adView.setIconView(view);
          break;
        case BeesNativeAdImpl.TAG_VIEW_STAR_RATING:
          AdsLog.iTag("BeesAdManagerNativeAd", "setStarRatingView: %s", view);
          adView.setStarRatingView(view);
          break;
      }
    }
    // The media view comes from the builder, not from clickableViews; MediaView is tested first,
    // and a View of any other type is not attached.
    View mediaView = getMediaView();
    if (mediaView instanceof MediaView) {
      AdsLog.iTag("BeesAdManagerNativeAd", "setMediaView: %s", mediaView);
      adView.setMediaView((MediaView) mediaView);
    } else if (mediaView instanceof ImageView) {
      AdsLog.iTag("BeesAdManagerNativeAd", "setImageView: %s", mediaView);
      adView.setImageView(mediaView);
    }
    AdsLog.iTag("BeesAdManagerNativeAd", "setNativeAd: %s", nativeAd);
    // setNativeAd runs after every slot is assigned, so the ad is bound against the complete set
    // of asset views.
    adView.setNativeAd(nativeAd);
    AdsLog.wTag("BeesAdManagerNativeAd", "registerViewForInteraction");
    return true;
  }

  @Override
  public void destroy() {
    // Runs the base destroy first, which does nothing in BeesNativeAdImpl.
    super.destroy();
    AdsLog.iTag("BeesAdManagerNativeAd", "start destroy...");
    if (nativeAd != null) {
      nativeAd.destroy();
      nativeAd = null;
    }
    if (adView != null) {
      adView.destroy();
      adView = null;
    }
  }
}
