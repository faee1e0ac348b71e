// Stand-in for the texture renderer's sharpen-plugin wrapper type (com.ss.texturerender); no renderer calls it here.
package com.ss.texturerender;

public abstract class SharpenBaseWrapper {
    public abstract int InitAdaptiveSharpen(int texWidth, int texHeight, int texTarget, int texFormat, String modelDir,
                                            float strength, float radius, float h, boolean useVe, float minV, float maxV);

    public abstract int AdaptiveSharpenProcess(int srcTexture, int width, int height);

    public abstract int AdaptiveSharpenProcess(int srcTexture, int width, int height, float strength, float radius,
                                               float h, boolean useVe, float minV, float maxV);

    public abstract int AdaptiveSharpenOesProcess(int srcTexture, int width, int height, float[] transformMatrix,
                                                  float[] coordMatrix, float[] defaultMatrix, boolean hasConsume);

    public abstract int AdaptiveSharpenOesProcess(int srcTexture, int width, int height, float[] transformMatrix,
                                                  float[] coordMatrix, float[] defaultMatrix, boolean hasConsume,
                                                  float strength, float radius, float h, boolean useVe, float minV, float maxV);

    public abstract int GetAdaptiveSharpenOutput();

    public abstract void ReleaseAdaptiveSharpen();
}
