// Stand-in for the texture renderer's native EGL hooks (com.ss.texturerender.base): there is no GPU here, so no
// pool is made (0) and no texture is bound (-1).
package com.ss.texturerender.base;

import android.hardware.HardwareBuffer;

public final class EGLExt {
    public static long createHardwareBufferEglPool(int size) {
        return 0;
    }

    public static int getOrCreateTextureByHardwareBuffer(long pool, HardwareBuffer buffer, int width, int height, int texTarget) {
        return -1;
    }

    public static void destroyHardwareBufferEglPool(long pool) {
    }
}
