package org.tellevo.ads.core.listener;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.error.AdsError;

/**
 * Interface definition for a callback to be invoked when the Ads SDK has been initialized.
 */
public interface OnInitializationListener {
    /**
     * Sent when Ads SDK is initialized successfully.
     */
    void onInitializeSuccess();

    /**
     * Sent when Ads SDK is initialized failed.
     *
     * @param error failure message
     */
    void onInitializeFailed(final @NonNull AdsError error);
}
