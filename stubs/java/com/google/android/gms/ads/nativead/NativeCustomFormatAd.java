// Stand-in for Google Mobile Ads (play-services-ads, not served here): only the members the in-tree ad SDK calls.
package com.google.android.gms.ads.nativead;

import android.os.Bundle;

/**
 * A custom-format creative; its text variables are filled from the request's custom targeting.
 */
public class NativeCustomFormatAd {

    private final String customFormatId;
    private final Bundle targeting;

    NativeCustomFormatAd(String customFormatId, Bundle targeting) {
        this.customFormatId = customFormatId;
        this.targeting = targeting;
    }

    public CharSequence getText(String variable) {
        return targeting.getString(variable);
    }

    @Override
    public String toString() {
        return "NativeCustomFormatAd{" + customFormatId + "}";
    }

    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
