// Stand-in for Google Mobile Ads (play-services-ads, not served here): only the members the in-tree ad SDK calls.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.MediaContent;

import java.util.Collections;
import java.util.List;

/**
 * The stand-in's house native ad: fixed text assets, a plain coloured main image.
 */
public class NativeAd {

    private boolean destroyed;

    NativeAd() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    /**
     * These text assets are fixed strings here, whereas a real NativeAd returns those of the
     * creative it loaded.
     */
    public String getHeadline() {
        return "House ad";
    }

    public String getAdvertiser() {
        return "Ad Manager";
    }

    public String getBody() {
        return "The house line item of this ad unit";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Double getStarRating() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    /**
     * Gives a new flat-colour image with a fixed ratio on each call.
     */
    public MediaContent getMediaContent() {
        return new MediaContent() {
            @Override
            public boolean hasVideoContent() {
                return false;
            }

            @Override
            public Drawable getMainImage() {
                return new ColorDrawable(Color.rgb(0x3F, 0x51, 0xB5));
            }

            @Override
            public float getAspectRatio() {
                return 1.91f;
            }
        };
    }

    public void destroy() {
        destroyed = true;
    }
}
