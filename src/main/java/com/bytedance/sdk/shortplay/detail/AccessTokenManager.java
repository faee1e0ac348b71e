/*
 * Keeps an access token and its expiry time in shared preferences, and fetches a new token from
 * the register endpoint on a background thread. refreshAccessToken forces a fetch when the token
 * is missing, within a day of expiry, or saved under another app id. register fetches only when no
 * unexpired token exists. Concurrent requests are merged: an atomic flag lets one task send the
 * request while later callers' listeners queue in a shared list. Every outcome clears the flag,
 * then notifies and empties the list under the list's lock.
 */
package com.bytedance.sdk.shortplay.detail;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.api.PSSDK;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import org.json.JSONObject;

public final class AccessTokenManager {
    /**
     * True while a register request is in flight; set by compareAndSet in the task and reset in
     * each completion branch.
     */
    static final AtomicBoolean registering = new AtomicBoolean(false);
    /**
     * Listeners waiting on the current request; flag checks, adds and draining synchronize on this
     * list so a queued listener is never missed by the drain.
     */
    static final CopyOnWriteArrayList<PSSDK.ActionResultListener> pendingListeners = new CopyOnWriteArrayList<>();

    public static void refreshAccessToken() {
        String accessToken = PrefsStore.getStringPref("ac_token", "");
        long expireTime = PrefsStore.getLongPref("ac_token_et");
        // Treats the token as stale one day (86,400,000 ms) before its stored expiry; an expiry
        // ten days ahead gives a validTime nine days ahead and no refresh, while an expiry twelve
        // hours ahead gives a validTime in the past and forces a fetch.
        long validTime = expireTime - 86400000L;
        // A token saved under a different app id is discarded even if it has not expired.
        if (TextUtils.isEmpty(accessToken) || validTime < System.currentTimeMillis() || !AppContext.getConfig().appId.equals(PrefsStore.getStringPref("appid", ""))) {
            // Clearing first makes getAccessToken return empty and hasValidToken false until the
            // new token is stored.
            PrefsStore.putStringPref("ac_token", "");
            registerToken(true, null);
        }
    }

    public static String getAccessToken() {
        return PrefsStore.getStringPref("ac_token", "");
    }

    public static void register(@Nullable final PSSDK.ActionResultListener listener) {
    	registerToken(false, listener);
    }

    private static void registerToken(final boolean forceRegister, @Nullable final PSSDK.ActionResultListener listener) {
    	 // The non-forced path calls the listener at once on the caller's thread when the token is
    	 // unexpired; unlike refreshAccessToken, it uses the exact expiry without the one-day
    	 // margin.
    	 if (!forceRegister && hasValidToken()) {
    	        if (listener != null) {
    	            listener.onSuccess();
    	        }
    	        return;
    	    }

        AsyncRunner.execute(new AsyncRunner.NamedRunnable("register") {
            @Override
            public final void run() {
                synchronized (pendingListeners) {
                // If another request is already running, only the listener is queued, and it is
                // notified when that request completes.
                if (!registering.compareAndSet(false, true)) {
                    if (listener != null) {
                        pendingListeners.add(listener);
                    }
                    return;
                }
                }

                // The flag is already set and the request not yet sent, so this listener is in the
                // list before any completion drains it.
                if (listener != null) {
                    pendingListeners.add(listener);
                }

                String deviceId = DeviceInfo.getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    // Without a device id, each request uses a fresh random UUID.
                    deviceId = UUID.randomUUID().toString();
                }
                String nonce = SaltGenerator.randomUuidSuffix();
                // Timestamp in whole seconds.
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                // The same nonce, timestamp and uuid used for the signature are sent alongside it.
                String signature = SaltGenerator.sign(nonce, AppContext.getConfig().securityKey, timestamp, deviceId);
                JSONObject params = ShortPlayRequests.buildCommonParams();
                // Failures from put are ignored, and the request is still sent with whatever
                // fields were added.
                try {
                    params.put("nonce", nonce);
                    params.put("timestamp", timestamp);
                    params.put("uuid", deviceId);
                    params.put("signature", signature);
                } catch (Exception ignored) {
                }

                HttpClient.getInstance().post("/ps/access_token/register", params,
                	    new HttpClient.ResponseCallback() {

                	        @Override
                	        public boolean onResponse(Response response, Object data) {
                	            return parseTokenResponse(response, (JSONObject) data);
                	        }

                	        @Override
                	        public void onFailure(IOException e) {
                	            // A network failure reaches every waiting listener as code -1 with
                	            // the exception's message.
                	            PSSDK.ErrorInfo error = new PSSDK.ErrorInfo(-1, e.getMessage());
                	            synchronized (pendingListeners) {
                	            registering.set(false);
                	            for (PSSDK.ActionResultListener l : pendingListeners) {
                	                if (error != null) {
                	                    l.onFail(error);
                	                } else {
                	                    l.onSuccess();
                	                }
                	            }
                	            pendingListeners.clear();
                	            }
                	        }

                	        private boolean parseTokenResponse(Response response, JSONObject root) {
                	            try {
                	                int code = root.getInt("code");
                	                String message = root.optString("message");
                	                String reqId = root.optString("req_id");
                	                Logger.log("req.reqId = ", reqId);

                	                if (code == 0) {
                	                    JSONObject data = root.getJSONObject("data");
                	                    String accessToken = data.getString("access_token");
                	                    // expire is added to the current millisecond time, so it
                	                    // is read as a millisecond duration; 604,800,000 puts the
                	                    // expiry seven days ahead.
                	                    long expire = data.getLong("expire");

                	                    PrefsStore.putStringPref("ac_token", accessToken);
                	                    long expireTime = System.currentTimeMillis() + expire;
                	                    SharedPreferences prefs = PrefsStore.getPrefs();
                	                    // With no preferences object the token is saved but no
                	                    // expiry is written.
                	                    if (prefs != null) {
                	                        prefs.edit()
                	                            .putLong("ac_token_et", expireTime)
                	                            .apply();
                	                    }
                	                    // The app id is stored so refreshAccessToken can detect a
                	                    // configuration change.
                	                    PrefsStore.putStringPref("appid", AppContext.getConfig().appId);

                	                    // Left null, so the loop below calls onSuccess on each
                	                    // listener.
                	                    PSSDK.ErrorInfo errorInfo = null;

                	                    synchronized (pendingListeners) {
                	                    registering.set(false);
                	                    for (PSSDK.ActionResultListener l : pendingListeners) {
                	                        if (errorInfo != null) {
                	                            l.onFail(errorInfo);
                	                        } else {
                	                            l.onSuccess();
                	                        }
                	                    }
                	                    pendingListeners.clear();
                	                    }
                	                    return false;

                	                } else {
                	                    // A non-zero code is passed to listeners with the server
                	                    // message, and it is reported only after the lock is
                	                    // released.
                	                    PSSDK.ErrorInfo errorInfo = new PSSDK.ErrorInfo(code, message);

                	                    synchronized (pendingListeners) {
                	                    registering.set(false);
                	                    for (PSSDK.ActionResultListener l : pendingListeners) {
                	                        if (errorInfo != null) {
                	                            l.onFail(errorInfo);
                	                        } else {
                	                            l.onSuccess();
                	                        }
                	                    }
                	                    pendingListeners.clear();
                	                    }
                	                    EventTracker.report(response, code, message);
                	                    return false;
                	                }
                	            } catch (Exception e) {
                	                // Any parse failure becomes code -1, including missing fields
                	                // and a null root.
                	                PSSDK.ErrorInfo errorInfo = new PSSDK.ErrorInfo(-1, e.getMessage());
                	                synchronized (pendingListeners) {
                	                registering.set(false);
                	                for (PSSDK.ActionResultListener l : pendingListeners) {
                	                    if (errorInfo != null) {
                	                        l.onFail(errorInfo);
                	                    } else {
                	                        l.onSuccess();
                	                    }
                	                }
                	                pendingListeners.clear();
                	                }
                	                return false;
                	            }
                	        }
                	    }, null);
            }
        });
    }
    /**
     * Valid only when the token is non-empty and its expiry is strictly in the future.
     */
    private static boolean hasValidToken() {
        String accessToken = PrefsStore.getStringPref("ac_token", "");
        long expireTime = PrefsStore.getLongPref("ac_token_et");
        return !TextUtils.isEmpty(accessToken) && expireTime > System.currentTimeMillis();
    }
}
