package org.tellevo.ads.core.internal;

import android.content.Context;

import com.google.android.gms.ads.nativead.MediaView;

/**
 * The media view the SDK creates for a Google native ad's media content.
 */
public class AdMediaView extends MediaView {

    public AdMediaView(Context context) {
        super(context);
    }
}
