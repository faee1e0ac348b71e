package org.tellevo.ads.core.manager.nativead;

import android.view.View;

/**
 * The assets of a loaded native ad, for the app to read.
 */
public abstract class BeesNativeAd {

    public abstract String getTitle();

    public abstract String getAdvertiser();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAdImage getIconImage();

    public abstract float getMediaAspectRatio();

    public abstract View getMediaView();

    public abstract Double getStarRating();
}
