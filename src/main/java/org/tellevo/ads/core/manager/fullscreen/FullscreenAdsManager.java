/*
 * Drives one fullscreen ad of the given format through a FullscreenEventHandler. doLoad posts the
 * handler's request to the main thread, onAdLoaded marks READY_TO_DISPLAY, and showAd sets SHOWING
 * before asking the handler to show. Handler events arrive through InternalAdListener and are
 * forwarded to listeners. A load failure, a display failure and a hide each reset status to IDLE,
 * notify, then call destroy, which also releases the handler.
 */
package org.tellevo.ads.core.manager.fullscreen;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.internal.BaseAd;
import org.tellevo.ads.core.internal.BaseAdsManager;
import org.tellevo.ads.core.internal.BaseFullscreenAd;
import org.tellevo.ads.core.internal.FullscreenEventHandler;
import org.tellevo.ads.core.internal.InternalAdListener;
import org.tellevo.ads.core.manager.AdStatus;

public final class FullscreenAdsManager extends BaseAdsManager implements InternalAdListener {
  private final FullscreenEventHandler loader;

  public FullscreenAdsManager(@NonNull Context context, @NonNull AdsFormat adsFormat,
                              @NonNull String adUnitId) {
    super(context, adsFormat, adUnitId);
    logInfo("FullscreenAdsManager(context=%s, sdk=%s, format=%s, adUnitId=%s)",
        context, sdk, format, adUnitId);
    // Passes the format field that the superclass constructor stored from adsFormat.
    loader = new FullscreenEventHandler(context, format, adUnitId, this);
  }

  @Override
  public void destroy() {
    super.destroy();
    loader.destroy();
  }

  @Override
  public void onAdClicked() {
    notifyClicked();
  }

  @Override
  public void onAdDisplayFailed(@NonNull AdsError adsError) {
    setStatus(AdStatus.IDLE);
    notifyDisplayFailed(adsError);
    destroy();
  }

  @Override
  public void onAdDisplayed() {
    notifyDisplayed();
  }

  @Override
  public void onAdHidden() {
    setStatus(AdStatus.IDLE);
    notifyHidden();
    destroy();
  }

  @Override
  public void onAdImpression() {
    notifyImpression();
  }

  @Override
  public void onAdLoadFailed(@NonNull AdsError adsError) {
    setStatus(AdStatus.IDLE);
    notifyLoadFailed(adsError);
    destroy();
  }

  @Override
  public void onAdLoaded(@NonNull BaseAd ad) {
    // The cast assumes the handler reports a BaseFullscreenAd; any other BaseAd subtype throws
    // ClassCastException.
    onAdLoaded((BaseFullscreenAd) ad);
  }

  @Override
  public void onAdUserRewarded() {
    notifyUserRewarded();
  }

  /**
   * Display the AD to the user.
   *
   * @param activity The Activity from which AD is displayed.
   */
  public void showAd(@NonNull Activity activity) {
    // A second showAd call while one ad is on screen fails with the not-ready error instead of
    // showing twice.
    if (status == AdStatus.SHOWING) {
      logInfo("%sAd is show failed '%s', ad already showing.", format.getLabel(), adUnitId);
      notifyDisplayFailed(AdsError.createAdNotReadyDisplayError());
    } else if (!isAdReady()) {
      notifyDisplayFailed(AdsError.createAdNotReadyDisplayError());
    } else {
      // Status is set before the handler shows, so the SHOWING check above rejects repeat calls
      // until onAdHidden or onAdDisplayFailed resets it to IDLE.
      setStatus(AdStatus.SHOWING);
      loader.show(activity);
    }
  }

  @Override
  protected void doLoad() {
    // The handler's request runs on the main thread through TaskManager rather than on the
    // caller's thread.
    TaskManager.getInstance().runMainThread(loader::request);
  }

  /**
   * The ad object itself is not kept, because showing goes through the handler, which holds it.
   */
  public void onAdLoaded(@NonNull BaseFullscreenAd ad) {
    setStatus(AdStatus.READY_TO_DISPLAY);
    notifyLoaded();
  }
}
