package org.tellevo.ads.common.network;

import androidx.annotation.NonNull;

/**
 * Result of a request: the body when the server answered 200, else the error text.
 */
public interface Callback {

    void onSuccess(@NonNull String body);

    void onError(String error);
}
