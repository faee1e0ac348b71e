/*
 * Produces random short ids and hash-based signatures for requests. MD5 and SHA1 digests are
 * turned into uppercase hex by a shared toHex helper. securityHash prefixes the input with the
 * configured security key and keeps the first 16 lowercase hex chars of its MD5. sign sorts up to
 * four non-null strings so argument order does not change the SHA1 result. Failures in each public
 * method fall back to a simple value or an empty string instead of throwing.
 */
package com.bytedance.sdk.shortplay.detail;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public final class SaltGenerator {
    private static final Random random = new SecureRandom();
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String randomShortId() {
        // Target length is 6 to 12; the 32-char MD5 hex of a random UUID is cut to it, and the
        // length itself is returned as text if hashing throws.
        int nextInt = 6 + random.nextInt(7);
        try {
            String hashText = hashText(UUID.randomUUID().toString());
            return hashText.length() <= nextInt ? hashText : hashText.substring(0, nextInt);
        } catch (Throwable th) {
            return String.valueOf(nextInt);
        }
    }

    public static String randomUuidSuffix() {
        try {
            String uuid = UUID.randomUUID().toString();
            // Three chars after the first plus the last four give a 7-char string from the random
            // UUID.
            return uuid.substring(1, 4) + uuid.substring(uuid.length() - 4);
        } catch (Throwable th) {
            return String.valueOf(System.currentTimeMillis());
        }
    }

    public static String securityHash(String str) {
        // Reads the security key from the config, so the config must be set before this is called.
        return hashText(String.format(Locale.getDefault(), "%s%s", AppContext.getConfig().securityKey, str)).toLowerCase().substring(0, 16);
    }

    private static String hashText(String str) {
        if (str != null && str.length() > 0) {
            return md5Hex(str.getBytes());
        }
        return "";
    }

    private static String md5Hex(byte[] bArr) {
        if (bArr != null && bArr.length > 0) {
            try {
                return toHex(digest(bArr, "MD5"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static String toHex(byte[] bArr) {
        if (bArr == null) {
            return "";
        }
        int length = bArr.length;
        if (length <= 0) {
            return "";
        }
        char[] cArr = new char[length << 1];
        int i = 0;
        for (byte b : bArr) {
            int i3 = i + 1;
            char[] cArr2 = hexDigits;
            // Shifting then masking with 15 keeps the high nibble in 0..15 even for negative
            // bytes, e.g. 0xF3 maps to "F3".
            cArr[i] = cArr2[(b >> 4) & 15];
            i += 2;
            cArr[i3] = cArr2[b & 15];
        }
        return new String(cArr);
    }

    // Sorts the non-null values among the first four and returns the SHA1 hex of their concatenation
    public static String sign(String... strArr) {
        byte[] digest;
        byte[] bytes;
        try {
            ArrayList arrayList = new ArrayList();
            // Exactly indexes 0 to 3 are read: extra arguments are ignored, and fewer than four
            // throw inside the try and yield an empty string.
            for (int i = 0; i < 4; i++) {
                String str = strArr[i];
                if (str != null) {
                    arrayList.add(str);
                }
            }
            Collections.sort(arrayList);
            StringBuilder sb = new StringBuilder();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                sb.append((String) it.next());
            }
            String sb2 = sb.toString();
            // When every value is null the joined text is empty, the digest stays null and toHex
            // returns an empty string.
            if (sb2 == null || (bytes = sb2.getBytes()) == null || bytes.length <= 0) {
                digest = null;
            } else {
                digest = digest(bytes, "SHA1");
            }
            return toHex(digest);
        } catch (Throwable th) {
            return "";
        }
    }

    private static byte[] digest(byte[] bArr, String str) {
        if (bArr == null || bArr.length <= 0) {
            return null;
        }
        try {
            MessageDigest instance = MessageDigest.getInstance(str);
            instance.update(bArr);
            return instance.digest();
        } catch (Throwable th) {
            return null;
        }
    }
}
