/*
 * Loads one banner through a BannerEventHandler and hands its view to the caller once it arrives.
 * doLoad starts the handler's load, and the handler reports back through the InternalAdListener
 * methods. On load, the GoogleBannerAd is kept, status becomes READY_TO_DISPLAY, listeners are
 * notified and the ad view goes to BannerDisplayCallback. A display or a load failure returns
 * status to IDLE. pause, resume and destroy forward to the held banner when there is one, and
 * destroy also releases the handler.
 */
package org.tellevo.ads.core.manager.banner;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.BannerEventHandler;
import org.tellevo.ads.core.internal.BaseAd;
import org.tellevo.ads.core.internal.BaseAdsManager;
import org.tellevo.ads.core.internal.GoogleBannerAd;
import org.tellevo.ads.core.internal.InternalAdListener;
import org.tellevo.ads.core.manager.AdStatus;

public final class BannerAdsManager extends BaseAdsManager implements InternalAdListener {
  @Nullable
  private GoogleBannerAd bannerAd;

  private final BannerDisplayCallback callback;

  private final BannerEventHandler loader;

  public BannerAdsManager(@NonNull Context context, @NonNull String adUnitId,
                          @NonNull BannerSize bannerSize, @NonNull BannerDisplayCallback listener) {
    super(context, AdsFormat.BANNER, adUnitId);
    logInfo(
        "BannerAdsManager(context=%s, sdk=%s, adUnitId=%s, size=%s, callback=%s)",
        context, sdk, adUnitId, bannerSize, listener
    );

    callback = listener;
    // The handler gets this manager as its listener, so load results come back through the onAd*
    // methods below.
    loader = new BannerEventHandler(context, adUnitId, bannerSize, this);
  }

  @Override
  public void destroy() {
    super.destroy();

    // The banner is null before the first load; clearing it after destroy makes a repeat destroy
    // call skip it.
    if (bannerAd != null) {
      bannerAd.destroy();
      bannerAd = null;
    }
    loader.destroy();
  }

  @Override
  public void onAdClicked() {
    notifyClicked();
  }

  @Override
  public void onAdDisplayFailed(@NonNull AdsError adsError) {
    // Has no callback.
  }

  @Override
  public void onAdDisplayed() {
    // A banner has no showing state, so once it is displayed the manager goes back to IDLE.
    setStatus(AdStatus.IDLE);
    notifyDisplayed();
  }

  @Override
  public void onAdHidden() {
    // Has no callback.
  }

  @Override
  public void onAdImpression() {
    // Has no callback.
  }

  @Override
  public void onAdLoadFailed(@NonNull AdsError adsError) {
    setStatus(AdStatus.IDLE);
    notifyLoadFailed(adsError);
  }

  @Override
  public void onAdLoaded(@NonNull BaseAd ad) {
    // The cast assumes the handler reports a GoogleBannerAd; any other BaseAd subtype throws
    // ClassCastException here.
    onAdLoaded((GoogleBannerAd) ad);
  }

  @Override
  public void onAdUserRewarded() {
    // Has no callback.
  }

  /**
   * Pause the banner ad.
   */
  public void pause() {
    if (bannerAd != null) {
      bannerAd.pause();
    }
  }

  /**
   * Resume the banner ad.
   */
  public void resume() {
    if (bannerAd != null) {
      bannerAd.resume();
    }
  }

  @Override
  protected void doLoad() {
    loader.load();
  }

  public void onAdLoaded(@NonNull GoogleBannerAd ad) {
    // The banner is stored before anyone is notified, so pause and resume reach it as soon as the
    // caller learns of the load; the view is handed over last.
    bannerAd = ad;
    setStatus(AdStatus.READY_TO_DISPLAY);
    notifyLoaded();
    callback.displayBanner(ad.getAdView());
  }

  public interface BannerDisplayCallback {
    void displayBanner(@NonNull View adView);
  }
}
