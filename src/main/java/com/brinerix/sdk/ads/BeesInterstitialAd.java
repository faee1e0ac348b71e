package com.brinerix.sdk.ads;

import android.app.Activity;

import com.brinerix.sdk.listener.BrineRixListener;

public abstract class BeesInterstitialAd {

    public abstract String getAdUnitId();

    public abstract void setAdListener(BrineRixListener listener);

    public abstract void show(Activity activity);
}
