/*
 * Text helpers: blank checks, random hex strings, MD5 and SHA-1 digests as lowercase hex, and URL
 * query parsing. The two digest methods share digest and toHex, and they return "" instead of
 * throwing.
 */
package org.tellevo.ads.common.utils;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class StringUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        // trim strips spaces and control characters, so "  \n" counts as blank, just like null and
        // "".
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    public static String getRandomHEXValue(int length) {
        // Each character is drawn on its own from the 16 hex digits, so length 8 gives 8
        // characters. Length 0 gives "", and a negative length fails when the array is created.
        SecureRandom random = new SecureRandom();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = HEX[random.nextInt(16)];
        }
        return new String(chars);
    }

    public static String encryptMD5(String text) {
        return digest("MD5", text);
    }

    public static String encryptSHA1(String text) {
        return digest("SHA-1", text);
    }

    /** The query parameters of a URL, in a map the caller may change. */
    public static Map<String, Object> loadUriQuery(String url) {
        Map<String, Object> map = new HashMap<>();
        Uri uri = Uri.parse(url);
        // A name repeated in the query maps to its first decoded value.
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, then the low nibble, each masked with 0xF so that sign extension
            // of negative bytes is dropped. For example, byte -1 gives (b >> 4) & 0xF = 15 and b &
            // 0xF = 15, so "ff".
            builder.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return builder.toString();
    }

    private static String digest(String algorithm, String text) {
        if (text == null) {
            // A null input gives "" rather than a digest of anything.
            return "";
        }
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }
}
