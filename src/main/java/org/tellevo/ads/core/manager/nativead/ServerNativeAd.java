/*
 * Ties native ad assets from a BeesNativeAdImpl builder to an RtbNativeAd.
 * registerViewForInteraction passes the container and clickable views to that ad. destroy stops
 * its view tracking and drops it, after which registration returns false.
 */
package org.tellevo.ads.core.manager.nativead;

import android.view.View;

import java.util.List;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.internal.RtbNativeAd;

public class ServerNativeAd extends BeesNativeAdImpl {

  private RtbNativeAd serverAd;

  public ServerNativeAd(RtbNativeAd ad, NativeAdBuilder nativeAdBuilder) {
    super(nativeAdBuilder);
    this.serverAd = ad;
  }


  @Override
  public boolean registerViewForInteraction(View adContainerView,
                                            List<View> clickableViews) {
    if (serverAd == null) {
      return false;
    }
    // Both the container and the clickable list go to the server ad unchanged; unlike GmsNativeAd,
    // no tag matching happens here.
    serverAd.registerView(adContainerView, clickableViews);
    AdsLog.iTag("BeesAdServerNativeAd", "registerViewForInteraction");
    return true;
  }

  @Override
  public void destroy() {
    super.destroy();
    AdsLog.iTag("BeesAdServerNativeAd", "start destroy...");
    if (serverAd != null) {
      // Tracking stops before the reference is cleared, and the null makes a second destroy skip
      // this step.
      serverAd.untrackView();
      serverAd = null;
    }
  }

}
