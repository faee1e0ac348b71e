/*
 * Turns frames with source type 3 that carry a HardwareBuffer into external OES textures taken
 * from a native EGL pool of 30 entries, which is created on the first such frame. Each pooled
 * texture also gets a normalized crop rect built from the surface texture's rect. One
 * EffectTexture per returned texture id is cached and reused while its size, target and rect still
 * match. Other frames, and any failure, return the input unchanged, and release destroys the pool
 * and empties the cache.
 */
package com.ss.texturerender.effect;

import android.hardware.HardwareBuffer;
import android.opengl.GLES11Ext;
import android.os.Bundle;
import android.util.SparseArray;

import com.ss.texturerender.TextureRenderLog;
import com.ss.texturerender.base.EGLExt;

public class HardwareBufferEglPoolFilter extends AbsEffect {
    private static final String LOG_TAG = "TR_HardwareBufferEglPoolFilter";
    private static final int HARDWARE_EGL_POOL_SIZE = 30;

    private SparseArray<EffectTexture> mEffectTextures;
    /**
     * Native pool handle. Zero means not yet created; process checks it before creating the pool
     * and release checks it before destroying it.
     */
    private long mHardwareBufferEglPoolPtr;
    /**
     * Crop as x, y, width, height in texture coordinates. It starts as the full texture and is
     * rewritten on each pooled frame before the cache lookup.
     */
    private float[] mRect;

    public HardwareBufferEglPoolFilter(int texType) {
        super(texType, 24);
        mEffectTextures = new SparseArray<>();
        mRect = new float[]{
                0.0f, 0.0f, 1.0f, 1.0f
        };
        mHardwareBufferEglPoolPtr = 0;
    }

    /**
     * A cached texture with no rect bundle counts as changed and is rebuilt. Otherwise each value
     * is compared exactly with the current mRect.
     */
    private boolean rectChanged(EffectTexture effectTexture) {
        Bundle bundle = effectTexture.getRect();
        if (bundle == null) {
            return true;
        }
        return bundle.getFloat("x") != mRect[0] ||
                bundle.getFloat("y") != mRect[1] ||
                bundle.getFloat("width") != mRect[2] ||
                bundle.getFloat("height") != mRect[3];
    }

    @Override
    public EffectTexture process(EffectTexture original, FrameBuffer frameBuffer) {
        if (original != null && original.getSourceType() == 3) {
            if (mHardwareBufferEglPoolPtr == 0) {
                mHardwareBufferEglPoolPtr = EGLExt.createHardwareBufferEglPool(HARDWARE_EGL_POOL_SIZE);
            }
            HardwareBuffer hardwareBuffer = original.getHardwareBuffer();
            if (hardwareBuffer == null || hardwareBuffer.isClosed()) {
                TextureRenderLog.e(mTexType, LOG_TAG, "getOrCreateTextureByHardwareBuffer fail, invalid HardwareBuffer");
                return original;
            }
            // A non-positive result means failure. A positive result is the texture id, which is
            // also the cache key.
            int ret = EGLExt.getOrCreateTextureByHardwareBuffer(mHardwareBufferEglPoolPtr, original.getHardwareBuffer(), original.getWidth(), original.getHeight(), GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            if (ret <= 0) {
                TextureRenderLog.e(mTexType, LOG_TAG, "getOrCreateTextureByHardwareBuffer fail,ret:" + ret);
                return original;
            }

            int surfaceX, surfaceY, surfaceW, surfaceH;
            surfaceX = surfaceY = 0;
            surfaceW = original.getWidth();
            surfaceH = original.getHeight();

            // Without a four-element rect the crop covers the whole frame, which gives 0, 0, 1, 1.
            int[] rect = mSurfaceTexture.getRect();
            if (rect != null && rect.length == 4) {
                surfaceX = rect[0];
                surfaceY = rect[1];
                surfaceW = rect[2];
                surfaceH = rect[3];
            }
            // Normalize the surface rect to texture coordinates, flipping the y axis
            mRect[0] = 1.0f * surfaceX / original.getWidth();
            // For example, a 1920x1080 frame with rect 0, 60, 1920, 960 gives y = (1080 - 960 -
            // 60) / 1080 ≈ 0.056 and height ≈ 0.889.
            mRect[1] = 1.0f * (original.getHeight() - surfaceH - surfaceY) / original.getHeight();
            mRect[2] = 1.0f * surfaceW / original.getWidth();
            mRect[3] = 1.0f * surfaceH / original.getHeight();

            // On a miss or mismatch, the new texture replaces the old one under the same id.
            EffectTexture effectTexture = mEffectTextures.get(ret);
            if (effectTexture != null && effectTexture.getWidth() == original.getWidth() &&
                    effectTexture.getHeight() == original.getHeight() &&
                    effectTexture.getTexTarget() == GLES11Ext.GL_TEXTURE_EXTERNAL_OES &&
                    !rectChanged(effectTexture)) {
                return effectTexture;
            }
            Bundle bundle = new Bundle();
            bundle.putFloat("x", mRect[0]);
            bundle.putFloat("y", mRect[1]);
            bundle.putFloat("width", mRect[2]);
            bundle.putFloat("height", mRect[3]);
            effectTexture = new EffectTexture(null, ret, original.getWidth(), original.getHeight(), GLES11Ext.GL_TEXTURE_EXTERNAL_OES, original.getInternalFormat(), original.getFormat(), original.getType(), bundle);
            TextureRenderLog.i(mTexType, LOG_TAG, "create effectTexture:" + effectTexture + " rect:" + bundle);
            mEffectTextures.put(ret, effectTexture);
            return effectTexture;
        } else {
            return original;
        }
    }

    @Override
    public AbsEffect release() {
        TextureRenderLog.i(mTexType, LOG_TAG, "release,this:" + this);
        if (mHardwareBufferEglPoolPtr != 0) {
            EGLExt.destroyHardwareBufferEglPool(mHardwareBufferEglPoolPtr);
        }
        // The cached textures referred to pool textures, so they are dropped together with the
        // pool.
        mEffectTextures.clear();
        return super.release();
    }
}
