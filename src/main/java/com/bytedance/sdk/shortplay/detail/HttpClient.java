/*
 * Sends the SDK's JSON POST requests through one shared OkHttp client and turns the replies back
 * into JSON. send first tries the x-pgli18n body and falls back to a salted AES body, whose salt
 * travels in the Salt header and later keys decodeBody. The reply callback checks the HTTP status,
 * decodes the body and hands it on. A reply code of 10014 or 10015 makes send run once more with
 * the salted body, and replies the caller accepts are stored by ResponseCacheInterceptor.
 */
package com.bytedance.sdk.shortplay.detail;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.component.pglcrypt.MVCryptUtils;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.config.ExperimentConfig;
import com.bytedance.sdk.shortplay.network.MonitorEventListener;
import com.bytedance.sdk.shortplay.network.ResponseCacheInterceptor;
import com.bytedance.sdk.shortplay.network.CacheTag;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    final OkHttpClient client;
    private static volatile HttpClient instance;

    /**
     * Double-checked locking on the volatile field builds a single client on first use; later
     * calls skip the lock.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }

        return instance;
    }

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");

    public static String buildUrl(String api) {
        // The host comes from the server's app_request_host setting, with a built-in default when
        // that setting is absent.
        return ExperimentConfig.getConfigString("app_request_host", "https://gateway.shortplay.example") + api;
    }

    interface ResponseCallback<T> {
        /**
         * A true return makes send save the raw reply text through ResponseCacheInterceptor.
         */
        boolean onResponse(Response response, T body) throws IOException;
        void onFailure(IOException e);
    }

    public interface JsonCallback extends ResponseCallback<JSONObject> {
    }

    public interface StringCallback extends ResponseCallback<String> {
    }

    public enum RequestType {
        LIST("list"), SEARCH("search"), DETAIL("detail"), CATEGORY("category");
        public final String path;

        RequestType(String path) {
            this.path = path;
        }
    }

    public final void post(String path, JSONObject data, ResponseCallback<JSONObject> callback, RequestType type) {
        send(path, data, callback, true, type);
    }


    private void send(String path, JSONObject data, ResponseCallback<JSONObject> callback, boolean handleContentError, RequestType type) {
        // AppContext.getConfig() must be non-null here, so send needs the SDK's config to be set.
        String appId = AppContext.getConfig().appId;
        // The app id is added as a query parameter; for example, app id 123 makes the URL end in
        // ?app_id=123.
        String url = Uri.parse(buildUrl(path)).buildUpon().appendQueryParameter("app_id", appId).build().toString();
        Request.Builder builder = new Request.Builder().url(url);
        // salt stays empty on the x-pgli18n path, which later makes decodeBody skip the salted
        // cipher.
        String salt = "";
        String realBody = null;
        // handleContentError is false only on the resend, so the resend always uses the salted
        // body.
        if (handleContentError) {
            // encrypt request
            JSONObject request = encryptJson(data);
            if (request != null) {
                builder.header("x-pgli18n", "4");
                realBody = request.toString();
            }
        }
        if (realBody == null) {
            salt = SaltGenerator.randomShortId();
            realBody = encodeBody(data, salt);
            builder.header("Salt", salt);
            DeviceInfo.logLongMessage(realBody + ", " + salt + "/" + appId);
        }
        final String finalSalt = salt;
        // If encodeBody gives null, the plain JSON text is sent.
        if (realBody == null) {
            realBody = data.toString();
        }
        RequestBody body = RequestBody.create(realBody, JSON_MEDIA_TYPE);

        builder
                .header("sdk-version", PSSDK.getVersion())
                .header("os", "android")
                .post(body);
        // Tags the request with its type's path and the request data; a null type gets no tag.
        if (type == RequestType.LIST || type == RequestType.DETAIL || type == RequestType.SEARCH || type == RequestType.CATEGORY) {
            builder.tag(CacheTag.class, new CacheTag(type.path, data));
        }
        String accessToken = AccessTokenManager.getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            builder.header("accesstoken", accessToken);
        }
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public final void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public final void onResponse(@NonNull Call call, @NonNull Response response) {
                if (callback == null) {
                    return;
                }
                int code = response.code();
                // Any status other than 200, including other 2xx codes, fails the call; the
                // response is closed because its body is never read.
                if (code != 200) {
                    response.close();
                    callback.onFailure(new IOException("response httpCode is " + code));
                    return;
                }
                try {
                    String responseStr = response.body().string();
                    String bodyStr = decodeBody(responseStr, finalSalt, appId);
                    if (bodyStr == null) {
                        callback.onFailure(new IOException("response body is null"));
                        return;
                    }
                    JSONObject bodyJson = new JSONObject(bodyStr);
                    if (handleContentError) {
                        int bCode = bodyJson.optInt("code");
                        String message = bodyJson.optString("message");
                        // These two codes are reported and answered by one resend with
                        // handleContentError false, which switches to the salted body and cannot
                        // loop, because this check is skipped on the resend.
                        if (bCode == 10014 || bCode == 10015) {
                            EventTracker.report(response, bCode, message);
                            // resend once without the x-pgli18n encryption
                            send(path, data, callback, false, type);
                            return;
                        }
                    }
                    // What gets cached is the raw reply text, not the decoded JSON.
                    if (callback.onResponse(response, bodyJson)) {
                        ResponseCacheInterceptor.getInstance().saveResponse(response, responseStr);
                    }
                } catch (Throwable e) {
                    // Parse errors go to the APM callback when one is set; until then they wait in
                    // the single pendingError slot, where a later error replaces an earlier one.
                    ApmReporter.ErrorCallback errorCallback = ApmReporter.errorCallback;
                    if (errorCallback != null) {
                        errorCallback.onError("response parse fail", "NetClient", e);
                    } else {
                        ApmReporter.pendingError = new ApmReporter.PendingError("response parse fail", "NetClient", e);
                    }
                    callback.onFailure(new IOException(e));
                }
            }
        });
    }

    public static String decodeBody(String responseStr, String finalSalt, String appId) throws JSONException {
        JSONObject jsonResp = new JSONObject(responseStr);
        // getString throws when message is missing, and send's catch turns that into a failure.
        String respBody = jsonResp.getString("message");
        // A missing cypher reads as -1 and so takes the salted branch.
        int cypher = jsonResp.optInt("cypher", -1);
        if (cypher == 4) {
            MVCryptUtils.a();
            Pair decrypt = MVCryptUtils.a(respBody);
            Object result = decrypt.second;
            return result != null ? (String) result : "";
        } else if (cypher == 0) {
            return respBody;
        } else {
            // Any other cypher means a salted AES body: message is Base64, decrypted with the key
            // securityHash derives from this request's salt.
            DeviceInfo.logLongMessage(responseStr + ", " + finalSalt + "/" + appId);
            if (!TextUtils.isEmpty(finalSalt)) {
                byte[] decode = BodyCipher.decrypt(Base64.decode(respBody, Base64.DEFAULT), SaltGenerator.securityHash(finalSalt));
                if (decode != null) {
                    return new String(decode);
                }
            }
        }
        // With no salt, or when decryption fails, the whole reply text is returned unchanged.
        return responseStr;
    }

    @Nullable
    public static String encodeBody(JSONObject data, String finalSalt) {
        // Without a salt there is no key, so the method returns null and encrypts nothing.
        String encryptBody = null;
        if (!TextUtils.isEmpty(finalSalt)) {
            String key = SaltGenerator.securityHash(finalSalt);
            byte[] content = BodyCipher.encrypt(data.toString().getBytes(), key);
            // BodyCipher puts its 16-byte IV before the ciphertext, so the Base64 text carries
            // both; for example, 20 bytes of JSON pad to 32, giving 48 bytes.
            encryptBody = Base64.encodeToString(content, Base64.DEFAULT);
            try {
                JSONObject encryptJson = new JSONObject();
                encryptJson.put("message", encryptBody);
                return encryptJson.toString();
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    public static JSONObject encryptJson(JSONObject data) {
        try {
            MVCryptUtils.a();
            Pair result = MVCryptUtils.a(data);
            // Success requires a first value of 0 and a non-null second; anything else, or any
            // throw, yields null.
            if ((Integer) result.first == 0 && result.second != null) {
                return (JSONObject) result.second;
            }
        } catch (Throwable e) {
            Logger.exception("", e);
        }
        return null;
    }

    private HttpClient() {
        // Connect, read and write each have a 10-second limit, and the whole call is also capped
        // at 10 seconds; a timeout reaches onFailure.
        client = new OkHttpClient.Builder()
                .callTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(ResponseCacheInterceptor.getInstance())
                .eventListenerFactory(new EventListener.Factory() {
                    @Override
                    @NonNull
                    public final EventListener create(@NonNull Call call) {
                        // A fresh listener is made for every call, so no listener instance is
                        // shared between calls.
                        return new MonitorEventListener();
                    }
                })
                .build();
    }

}
