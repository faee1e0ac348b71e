// Stand-in for Google Mobile Ads (play-services-ads, not served here): only the members the in-tree ad SDK calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.ads.nativead.StandInNatives;

/**
 * Native loads: when a header bid beats the house price and the request asked for a custom format,
 * the custom-format creative wins; otherwise the house native ad serves.
 */
public class AdLoader {

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(() -> {
            LoadAdError error = AdRequest.checkUnit(builder.adUnitId);
            if (error != null) {
                if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(error);
                }
            } else if (builder.customFormatListener != null && request.headerBidWins()) {
                builder.customFormatListener.onCustomFormatAdLoaded(
                        StandInNatives.customFormatAd(builder.customFormatId, request.getCustomTargeting()));
            } else if (builder.nativeListener != null) {
                builder.nativeListener.onNativeAdLoaded(StandInNatives.houseAd());
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private String customFormatId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener customFormatListener;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * The click listener is dropped in this stub, unlike the SDK, which calls it when a
         * custom-format asset is clicked.
         */
        public Builder forCustomFormatAd(String formatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            this.customFormatId = formatId;
            this.customFormatListener = listener;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are ignored in this stub, unlike the SDK, where they shape the native ads
         * the loader returns.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
