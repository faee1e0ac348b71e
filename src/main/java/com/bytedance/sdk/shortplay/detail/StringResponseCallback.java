/*
 * Adapts an OkHttp callback to a StringCallback: the body of a 200 reply is read whole as a string
 * and passed on, and every other outcome becomes an IOException through onFailure. A null listener
 * makes both methods do nothing.
 */
package com.bytedance.sdk.shortplay.detail;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class StringResponseCallback implements Callback {

    final HttpClient.StringCallback listener;
    final HttpClient client;

    StringResponseCallback(HttpClient client, HttpClient.StringCallback listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public final void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (listener != null) {
            listener.onFailure(e);
        }
    }

    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (listener == null) {
            return;
        }
        int code = response.code();
        // Non-200 bodies are closed unread so the connection is released.
        if (code != 200) {
            ResponseBody errorBody = response.body();
            if (errorBody != null) {
                errorBody.close();
            }
            listener.onFailure(new IOException("response code is " + code));
            return;
        }
        ResponseBody body = response.body();
        if (body == null) {
            listener.onFailure(new IOException("response body is null"));
            return;
        }
        // string() reads the entire body into memory; the listener's return value is ignored, so
        // nothing is cached here.
        String bodyStr = body.string();
        listener.onResponse(response, bodyStr);
    }

}
