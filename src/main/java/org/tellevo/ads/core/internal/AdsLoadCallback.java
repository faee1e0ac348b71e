package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

public interface AdsLoadCallback {
    void onAdLoaded(Object object);
    void onAdLoadFailed(AdsError error);
}
