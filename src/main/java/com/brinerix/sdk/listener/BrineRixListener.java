package com.brinerix.sdk.listener;

import org.tellevo.ads.common.error.AdsError;

/**
 * Events of a shown full-screen ad.
 */
public interface BrineRixListener {

    void onAdDisplayed();

    void onAdDisplayFailed(AdsError error);

    void onAdHidden();

    void onAdClicked();

    void onAdImpression();
}
