/*
 * Ignores null and swallows any Exception from close, so cleanup never interrupts the caller.
 */
package org.tellevo.ads.common.internal;

import java.io.Closeable;

public abstract class IoUtils {

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

}
