package com.brinerix.sdk.listener;

import org.tellevo.ads.common.error.AdsError;

/**
 * Events of a shown native ad.
 */
public interface BeesNativeAdListener {

    void onAdImpression();

    void onAdDisplayFailed(AdsError error);

    void onAdClicked();
}
