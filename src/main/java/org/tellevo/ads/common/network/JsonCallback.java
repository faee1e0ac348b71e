/*
 * Unwraps a successful HTTP body as a JsonResponse envelope. Its data goes to the subclass only
 * when the envelope reports success; otherwise its message goes to onError.
 */
package org.tellevo.ads.common.network;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.internal.JsonResponse;

public abstract class JsonCallback implements Callback {

    @Override
    public void onSuccess(@NonNull String body) {
        try {
            JsonResponse response = new JsonResponse(body);
            if (response.isSuccess()) {
                onSuccess(response.getData());
            } else {
                onError(response.getMessage());
            }
        } catch (JSONException e) {
            // A body that is not valid JSON becomes an error with a fixed message.
            onError("The ad server returned data with exception!");
        }
    }

    protected abstract void onSuccess(@NonNull JSONObject data);
}
