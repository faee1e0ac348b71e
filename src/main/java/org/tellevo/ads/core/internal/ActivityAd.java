/*
 * Base for loaded ads that are displayed over a given Activity; subclasses implement show and
 * report readiness through isReady.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;

import org.tellevo.ads.common.bean.AdsFormat;

public abstract class ActivityAd extends AdsLoader {

    public ActivityAd(Context context, AdsFormat adsFormat, String adUnitId) {
        super(context, adsFormat, adUnitId);
    }

    public abstract void show(Activity activity);

    public abstract boolean isReady();
}
