// Stand-in for the sharpen plugin's OES-texture parameters (com.bytedance.bmf_mods_lite_api.bean).
package com.bytedance.bmf_mods_lite_api.bean;

public class OesParams {
    public final float[] transformMatrix;
    public final float[] coordMatrix;
    public final boolean hasConsume;

    public OesParams(float[] transformMatrix, float[] coordMatrix, boolean hasConsume) {
        this.transformMatrix = transformMatrix;
        this.coordMatrix = coordMatrix;
        this.hasConsume = hasConsume;
    }
}
