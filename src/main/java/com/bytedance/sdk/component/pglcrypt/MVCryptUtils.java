/*
 * The request and reply encoding of the x-pgli18n: 4 scheme (reply "cypher": 4): a JSON body becomes
 * {"message": base64(BodyCipher under the scheme's key)}. a() readies it, a(JSONObject) seals a request body and
 * a(String) opens a sealed message; each pair's first is 0 on success.
 */
package com.bytedance.sdk.component.pglcrypt;

import android.util.Base64;
import android.util.Pair;

import com.bytedance.sdk.shortplay.detail.BodyCipher;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class MVCryptUtils {
    /** The scheme's shared 16-character key. */
    private static final String KEY = "pgli18n-cypher-4";

    public static void a() {
    }

    public static Pair<Integer, JSONObject> a(JSONObject body) {
        try {
            byte[] sealed = BodyCipher.encrypt(body.toString().getBytes(StandardCharsets.UTF_8), KEY);
            JSONObject envelope = new JSONObject();
            envelope.put("message", Base64.encodeToString(sealed, Base64.NO_WRAP));
            return new Pair<>(0, envelope);
        } catch (Exception e) {
            return new Pair<>(-1, null);
        }
    }

    public static Pair<Integer, String> a(String message) {
        byte[] opened = BodyCipher.decrypt(Base64.decode(message, Base64.DEFAULT), KEY);
        return opened == null ? new Pair<>(-1, null) : new Pair<>(0, new String(opened, StandardCharsets.UTF_8));
    }
}
