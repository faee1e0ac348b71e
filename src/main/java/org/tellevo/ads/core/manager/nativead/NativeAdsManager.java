/*
 * Loads native ads through a NativeEventHandler and renders the held GoogleNativeAd into a
 * caller's container. doLoad asks the handler to load, and results arrive through
 * InternalAdListener. On load, onAdLoaded swaps in the new ad, destroying a different earlier one,
 * marks READY_TO_DISPLAY and notifies. showAd needs a loaded ad and turns a missing ad or any
 * Throwable from rendering into a display failure. An impression, a display failure or a load
 * failure returns status to IDLE, and destroy releases the handler and the held ad.
 */
package org.tellevo.ads.core.manager.nativead;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.BaseAd;
import org.tellevo.ads.core.internal.BaseAdsManager;
import org.tellevo.ads.core.internal.GoogleNativeAd;
import org.tellevo.ads.core.internal.InternalAdListener;
import org.tellevo.ads.core.internal.NativeEventHandler;
import org.tellevo.ads.core.manager.AdStatus;

public final class NativeAdsManager extends BaseAdsManager implements InternalAdListener {
  private final NativeEventHandler loader;

  @Nullable
  private GoogleNativeAd nativeAd;

  public NativeAdsManager(@NonNull Context context, @NonNull String adUnitId) {
    super(context, AdsFormat.NATIVE, adUnitId);
    logInfo("NativeAdsManager(context=%s, sdk=%s, adUnitId=%s)", context, sdk, adUnitId);
    loader = new NativeEventHandler(context, adUnitId, this);
  }

  @Override
  public void destroy() {
    super.destroy();
    loader.destroy();

    if (nativeAd != null) {
      nativeAd.destroy();
      nativeAd = null;
    }
  }

  @Override
  public void onAdClicked() {
    notifyClicked();
  }

  @Override
  public void onAdDisplayFailed(@NonNull AdsError adsError) {
    setStatus(AdStatus.IDLE);
    notifyDisplayFailed(adsError);
  }

  @Override
  public void onAdDisplayed() {
    // Has no callback.
  }

  @Override
  public void onAdHidden() {
    // Has no callback.
  }

  @Override
  public void onAdImpression() {
    // For native ads the impression, not a display event, ends the ready state and returns status
    // to IDLE.
    setStatus(AdStatus.IDLE);
    notifyImpression();
  }

  @Override
  public void onAdLoadFailed(@NonNull AdsError adsError) {
    setStatus(AdStatus.IDLE);
    notifyLoadFailed(adsError);
  }

  @Override
  public void onAdLoaded(@NonNull BaseAd ad) {
    // The cast assumes the handler reports a GoogleNativeAd; any other BaseAd subtype throws
    // ClassCastException.
    onAdLoaded((GoogleNativeAd) ad);
  }

  @Override
  public void onAdUserRewarded() {
    // Has no callback.
  }

  /**
   * Display the ad.
   *
   * @param container  The view container that display the ad.
   * @param viewBinder The view binder for ad view.
   */
  public void showAd(@NonNull ViewGroup container, @NonNull BeesNativeViewBinder viewBinder) {
    // Calling showAd before onAdLoaded or after destroy reports not-ready through
    // onAdDisplayFailed, which also resets status to IDLE.
    if (nativeAd == null) {
      onAdDisplayFailed(AdsError.createAdNotReadyError());
      return;
    }

    // Catching Throwable turns any rendering error into a native view error callback, so the
    // caller is not left with an exception.
    try {
      nativeAd.render(container, viewBinder);
    } catch (Throwable e) {
      onAdDisplayFailed(AdsError.createNativeAdViewError());
    }
  }

  @Nullable
  public BeesNativeAd getNativeAd() {
    // Returns the BeesNativeAd that the held ad exposes through getAdView, or null when no ad is
    // held.
    return nativeAd != null ? nativeAd.getAdView() : null;
  }

  @Override
  protected void doLoad() {
    loader.loadAd();
  }

  public void onAdLoaded(@NonNull GoogleNativeAd ad) {
    // If the same object is reported twice it is kept rather than destroyed; a different earlier
    // ad is destroyed, so only one ad is held at a time.
    if (nativeAd != null && nativeAd != ad) {
      nativeAd.destroy();
    }
    nativeAd = ad;
    setStatus(AdStatus.READY_TO_DISPLAY);
    notifyLoaded();
  }
}
