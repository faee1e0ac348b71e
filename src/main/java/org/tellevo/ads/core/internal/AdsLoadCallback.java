/*
 * Receives the result of a load: the loaded object, or an AdsError.
 */
package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

public interface AdsLoadCallback<T> {
    void onAdLoaded(T object);
    void onAdLoadFailed(AdsError error);
}
