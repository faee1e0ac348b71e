/*
 * The cipher of the salted request and reply bodies: AES-128 in CBC mode with PKCS#5 padding under a 16-character
 * key (SaltGenerator.securityHash of the salt); a random 16-byte IV leads the output.
 */
package com.bytedance.sdk.shortplay.detail;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BodyCipher {
    private static final SecureRandom random = new SecureRandom();

    public static byte[] encrypt(byte[] data, String key) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
            byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return out;
        } catch (Exception e) {
            Logger.exception("encrypt fail", e);
            return null;
        }
    }

    /** Null when the data is not a body sealed under this key. */
    public static byte[] decrypt(byte[] data, String key) {
        try {
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            Logger.exception("decrypt fail", e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
