// Stand-in for Google Mobile Ads (play-services-ads, not served here): only the members the in-tree ad SDK calls.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {

    boolean hasVideoContent();

    Drawable getMainImage();

    float getAspectRatio();
}
