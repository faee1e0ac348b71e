/*
 * Handles the end of SDK initialization for one caller: a successful init with age allowed goes on
 * to AccessTokenManager.register with the caller's listener, success without age permission
 * reports the under-18 error, and a failed init forwards its ErrorInfo; the listener may be null,
 * in which case the outcomes other than registration are dropped.
 */
package com.bytedance.sdk.shortplay.detail;

import com.bytedance.sdk.shortplay.api.PSSDK;

final class SdkInitListener implements PSSDK.PSSDKInitListener {
    final PSSDK.ActionResultListener listener;

    @Override
    public final void onInitFinished(boolean success, PSSDK.ErrorInfo errorInfo) {
        if (success) {
            if (AppContext.ageAllowed) {
                AccessTokenManager.register(this.listener);
                return;
            }
            PSSDK.ActionResultListener listener = this.listener;
            if (listener != null) {
                listener.onFail(PSSDK.ErrorInfo.SDK_NOT_AVAILABLE_BY_AGE_LOWER_THAN_18);
                return;
            }
            return;
        }
        PSSDK.ActionResultListener listener2 = this.listener;
        if (listener2 != null) {
            listener2.onFail(errorInfo);
        }
    }

    SdkInitListener(PSSDK.ActionResultListener listener) {
        this.listener = listener;
    }
}
