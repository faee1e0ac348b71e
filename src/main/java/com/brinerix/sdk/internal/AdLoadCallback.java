/*
 * Load callback base: onAdLoaded receives the generic ad type, onAdLoadFailed an AdsError.
 */
package com.brinerix.sdk.internal;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.error.AdsError;

public abstract class AdLoadCallback<AD> {

    public abstract void onAdLoaded(@NonNull AD ad);

    public abstract void onAdLoadFailed(@NonNull AdsError error);

}
