package com.brinerix.sdk.ads;

import android.app.Activity;

import com.brinerix.sdk.listener.BeesRewardedListener;

public abstract class BeesRewardedAd {

    public abstract String getAdUnitId();

    public abstract void setAdListener(BeesRewardedListener listener);

    public abstract void show(Activity activity);
}
