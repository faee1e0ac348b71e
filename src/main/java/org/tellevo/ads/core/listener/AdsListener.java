package org.tellevo.ads.core.listener;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.error.AdsError;

/**
 * Ad load listener
 */
public interface AdsListener {
    /**
     * Sent after an ad has been clicked by the user.This will send the user to another application
     * window, and may return them to your app on exit.
     */
    void onAdClicked();

    /**
     * Sent when the ad has been displayed.
     */
    void onAdDisplayed();

    /**
     * Sent when the ad has been successfully loaded.
     */
    void onAdLoaded();

    /**
     * Sent when the ad has valid impression
     */
    void onAdImpression();

    /**
     * Sent when the ad could not be loaded.
     *
     * @param error The cause of the error.
     */
    void onAdLoadFailed(@NonNull final AdsError error);

    /**
     * Sent when the ad fails to display
     *
     * @param error failure message
     */
    void onAdDisplayFailed(@NonNull final AdsError error);

    /**
     * Sent when an ad has been dismissed
     */
    void onAdHidden();

    /**
     * Sent when the user has completed the ad and should be given a reward
     */
    void onAdUserRewarded();
}
