package com.brinerix.sdk.callback;

import com.brinerix.sdk.ads.BeesAppOpenAd;
import com.brinerix.sdk.internal.AdLoadCallback;

/**
 * Listener để nhận thông báo khi Ad đang được load
 */
public abstract class AppOpenAdLoadCallback extends AdLoadCallback<BeesAppOpenAd> {

}
