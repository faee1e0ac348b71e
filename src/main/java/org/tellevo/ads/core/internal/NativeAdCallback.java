package org.tellevo.ads.core.internal;

public interface NativeAdCallback extends AdCallback {

    /**
     * Native ad clicked.
     */
    void onAdClicked();

    /**
     * Native ad impression.
     */
    void onAdImpression();

    /**
     * Native ad opened.
     */
    void onAdOpened();

    /**
     * Native ad closed.
     */
    void onAdClosed();
}
