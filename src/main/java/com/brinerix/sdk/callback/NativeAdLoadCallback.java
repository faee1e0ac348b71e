package com.brinerix.sdk.callback;

import com.brinerix.sdk.internal.AdLoadCallback;

import org.tellevo.ads.core.manager.nativead.BeesNativeAd;

/**
 * 原生广告加载回调
 */
public abstract class NativeAdLoadCallback extends AdLoadCallback<BeesNativeAd> {

}
