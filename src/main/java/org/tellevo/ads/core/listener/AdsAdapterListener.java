/*
 * Gives every AdsListener callback an empty body; the failure callbacks drop their AdsError
 * without logging it.
 */
package org.tellevo.ads.core.listener;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.error.AdsError;

/**
 * An AdsListener that ignores every event; override the ones you need.
 */
public abstract class AdsAdapterListener implements AdsListener {

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdDisplayed() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdImpression() {
    }

    /**
     * Load and display failures are ignored by default, so a subclass that wants error reporting
     * must override both of them.
     */
    @Override
    public void onAdLoadFailed(@NonNull AdsError error) {
    }

    @Override
    public void onAdDisplayFailed(@NonNull AdsError error) {
    }

    @Override
    public void onAdHidden() {
    }

    @Override
    public void onAdUserRewarded() {
    }
}
