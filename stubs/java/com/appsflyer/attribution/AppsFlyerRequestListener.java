// Stand-in for the AppsFlyer SDK (attribution service): the answer to a logged event.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
