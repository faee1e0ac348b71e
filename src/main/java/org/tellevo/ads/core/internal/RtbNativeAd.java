/*
 * Abstract view of a native ad: its text and image assets, plus binding to and releasing from a
 * view.
 */
package org.tellevo.ads.core.internal;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import java.util.List;

public abstract class RtbNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract Double getStarRating();

    public abstract NativeAdImage getIcon();

    public abstract NativeAdImage getImage();

    public abstract void registerView(View mediaView,
                                      List<View> clickableViews);

    /**
     * This default does nothing, so subclasses that keep no tracking state need not override it.
     */
    public void untrackView() {
    }

    public abstract static class NativeAdImage {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

}
