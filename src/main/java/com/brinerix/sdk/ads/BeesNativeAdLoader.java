package com.brinerix.sdk.ads;

import android.view.ViewGroup;

import com.brinerix.sdk.listener.BeesNativeAdListener;

import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;

public abstract class BeesNativeAdLoader {

    public abstract void destroy();

    public abstract String getAdUnitId();

    public abstract boolean isReady();

    public abstract void setAdListener(BeesNativeAdListener listener);

    public abstract void show(ViewGroup container, BeesNativeViewBinder binder);
}
