/*
 * Keeps one token in private SharedPreferences, encrypted with TokenCipher. saveToken stores the
 * cipher's two output strings as a JSON array under one key. readToken parses that array,
 * Base64-decodes element 0 as the IV and passes element 1 to decrypt. Neither method throws:
 * failures are reported through ErrorReporter, and readToken then returns an empty string.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

import app.crypto.TokenCipher;
import app.diagnostics.ErrorInfo;
import app.errors.ErrorReason;
import app.errors.ErrorReporter;
import app.errors.ErrorType;

public final class EncryptedTokenStore {

    public final SharedPreferences prefs;
    public final TokenCipher cipher;

    public EncryptedTokenStore(Context context) {
        this.prefs = context.getSharedPreferences("odt_storage", Context.MODE_PRIVATE);
        this.cipher = new TokenCipher();
    }

    public String readToken() {
        String raw = prefs.getString("odt", null);
        // A missing or empty stored value returns the empty string without calling the cipher,
        // which is the same result as a failed decrypt.
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        try {
            // The stored layout is [ivBase64, ciphertext]; only the IV is decoded here, and the
            // second string goes to decrypt unchanged.
            JSONArray arr = new JSONArray(raw);
            String ivB64 = arr.getString(0);
            String cipherB64 = arr.getString(1);
            byte[] iv = Base64.decode(ivB64, Base64.DEFAULT);
            return cipher.decrypt(cipherB64, iv);
        } catch (IOException | JSONException | InvalidAlgorithmParameterException |
                 NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException ex) {
            ErrorReporter.report(ErrorType.ENCRYPTION_EXCEPTION, ErrorInfo.from(ex, ErrorReason.FAILED_EXTRACT_ENCRYPTED_DATA));
            return "";
        } catch (Exception e) {
            ErrorReporter.report(ErrorType.ENCRYPTION_EXCEPTION, ErrorInfo.from(e, ErrorReason.FAILED_EXTRACT_ENCRYPTED_DATA));
            return "";
        }
    }

    public void saveToken(String token) {
        try {
            Pair<String, String> result = cipher.encrypt(token);
            JSONArray arr = new JSONArray();
            // Order matters: readToken reads index 0 as the IV and index 1 as the ciphertext.
            arr.put(result.first).put(result.second);
            prefs.edit().putString("odt", arr.toString()).apply();
        } catch (IOException | InvalidAlgorithmParameterException | NoSuchAlgorithmException |
                 NoSuchPaddingException | InvalidKeyException ex) {
            ErrorReporter.report(ErrorType.ENCRYPTION_EXCEPTION, ErrorInfo.from(ex, ErrorReason.FAILED_STORE_ENCRYPTED_DATA));
        } catch (Exception e) {
            ErrorReporter.report(ErrorType.ENCRYPTION_EXCEPTION, ErrorInfo.from(e, ErrorReason.FAILED_STORE_ENCRYPTED_DATA));
        }
    }
}
