// Stand-in for the sharpen plugin's API (com.bytedance.bmf_mods_lite_api), a GPU plugin loaded by class name; no
// implementation ships here, so the wrapper finds none.
package com.bytedance.bmf_mods_lite_api;

import com.bytedance.bmf_mods_lite_api.bean.OesParams;

public interface SharpenApi {
    int Init(int texWidth, int texHeight, int texTarget, int texFormat, String modelDir, float strength, float radius,
             float h, boolean useVe, float minV, float maxV);

    int ProcessTexture(int srcTexture, int width, int height);

    int ProcessTexture(int srcTexture, int width, int height, float strength, float radius, float h, boolean useVe,
                       float minV, float maxV);

    int ProcessOesTexture(int srcTexture, int width, int height, float[] defaultMatrix, OesParams params);

    int ProcessOesTexture(int srcTexture, int width, int height, float[] defaultMatrix, float strength, float radius,
                          float h, boolean useVe, float minV, float maxV, OesParams params);

    int GetResult();

    void Free();
}
