/*
 * Adapts the SharpenBaseWrapper sharpening calls onto a SharpenApi object that the constructor
 * creates reflectively through the plugin class loader. Each process, output and init method
 * forwards its arguments to that object and returns -1 when it is absent, so a failed load yields
 * error codes rather than exceptions. ReleaseAdaptiveSharpen frees and drops the object, after
 * which every call returns -1 for the rest of this wrapper's life.
 */
package com.ss.texturerender.effect;

import com.bytedance.bmf_mods_lite_api.SharpenApi;
import com.bytedance.bmf_mods_lite_api.bean.OesParams;
import com.ss.texturerender.SharpenBaseWrapper;
import com.ss.texturerender.TextureRenderHelper;
import com.ss.texturerender.TextureRenderLog;

public class BMFAdaptiveSharpenDirectInvokeWrapper extends SharpenBaseWrapper {
    private final static String LOG_TAG = "TR_BMFAdaptiveSharpenDirectInvokeWrapper";
    private final static String VIDEO_SHARPEN_CLASS_NAME = "com.bytedance.bmf_mods_lite.Sharpen";
    /**
     * Null when loading failed or after release; every forwarding method checks it first.
     */
    private SharpenApi mSharpenObject = null;

    /**
     * Used only as the first argument of each log call.
     */
    private int mTexType;
    public BMFAdaptiveSharpenDirectInvokeWrapper(int textype) {
        mTexType = textype;
        TextureRenderLog.i(mTexType, LOG_TAG, "new BMFAdaptiveSharpenWrapper");
        try {
            // Load the sharpen implementation through the plugin class loader
            Class<?> clzImpl = TextureRenderHelper.getClzUsingPluginLoader(1, VIDEO_SHARPEN_CLASS_NAME);
            // A null class leaves mSharpenObject null without any log line.
            if (clzImpl != null) {
                // Needs an accessible no-arg constructor; a class that does not implement
                // SharpenApi throws ClassCastException here, which the catch below turns into a
                // null delegate.
                mSharpenObject = (SharpenApi) clzImpl.newInstance();
            }
        } catch (Exception e) {
            TextureRenderLog.i(mTexType, LOG_TAG, "AdaptiveSharpen get fail:" + e.toString());
            mSharpenObject = null;
        }
    }

    @Override
    public int AdaptiveSharpenOesProcess(int src_texture, int width, int height, float[] transform_matrix, float[] coord_matrix, float[] default_matrix, boolean has_consume) {
        if (mSharpenObject == null) {
            return -1;
        }
        // The two matrices and has_consume travel together in OesParams, while default_matrix is
        // passed separately.
        OesParams oesParams = new OesParams(transform_matrix, coord_matrix, has_consume);
        return mSharpenObject.ProcessOesTexture(src_texture, width, height, default_matrix, oesParams);
    }

    @Override
    public int AdaptiveSharpenProcess(int src_texture, int width, int height) {
        if (mSharpenObject == null) {
            return -1;
        }
        return mSharpenObject.ProcessTexture(src_texture, width, height);
    }

    @Override
    public int GetAdaptiveSharpenOutput() {
        if (mSharpenObject == null) {
            return -1;
        }
        return mSharpenObject.GetResult();
    }

    @Override
    public int InitAdaptiveSharpen(int tex_width, int tex_height, int tex_target, int tex_format, String model_dir, float strength, float radius, float h, boolean use_ve, float min_v, float max_v) {
        // Boxed so that null can mean no delegate was called, distinct from any code the delegate
        // returns.
        Integer ret = null;
        if (mSharpenObject != null) {
            ret = mSharpenObject.Init(tex_width, tex_height, tex_target, tex_format, model_dir, strength, radius, h, use_ve, min_v, max_v);
        }
        // The null test must come first, since unboxing a null ret for the comparison would throw.
        if (ret != null && ret == 0) {
            TextureRenderLog.i(mTexType, LOG_TAG, "bmfSharpTexture init success");
        }
        // Null becomes -1; otherwise the delegate's code is returned unchanged, and only 0 was
        // logged as success.
        return ret == null ? -1 : ret;
    }

    @Override
    public void ReleaseAdaptiveSharpen() {
        if (mSharpenObject != null) {
            mSharpenObject.Free();
            TextureRenderLog.i(mTexType, LOG_TAG, "ReleaseAdaptiveSharpen");
        }
        // Clearing the field stops a second release from calling Free again.
        mSharpenObject = null;
    }

    @Override
    public int AdaptiveSharpenProcess(int src_texture, int width, int height, float strength, float radius, float h, boolean use_ve, float min_v, float max_v) {
        if (mSharpenObject == null) {
            return -1;
        }
        // Same as the three-argument overload, but with the sharpening parameters supplied on each
        // call.
        return mSharpenObject.ProcessTexture(src_texture, width, height, strength, radius, h, use_ve, min_v, max_v);
    }

    @Override
    public int AdaptiveSharpenOesProcess(int src_texture, int width, int height, float[] transform_matrix, float[] coord_matrix,
                                         float[] default_matrix, boolean has_consume, float strength, float radius,
                                         float h, boolean use_ve, float min_v, float max_v) {
        if (mSharpenObject == null) {
            return -1;
        }
        OesParams oesParams = new OesParams(transform_matrix, coord_matrix, has_consume);
        // Same as the earlier OES overload, but with the sharpening parameters supplied on each
        // call.
        return mSharpenObject.ProcessOesTexture(src_texture, width, height, default_matrix, strength, radius, h, use_ve, min_v, max_v, oesParams);
    }

}
