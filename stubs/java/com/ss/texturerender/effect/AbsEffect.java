// Stand-in for the texture renderer's effect base (com.ss.texturerender.effect): an effect passes the texture through.
package com.ss.texturerender.effect;

import com.ss.texturerender.RenderSurfaceTexture;

public abstract class AbsEffect {
    protected final int mTexType;
    protected final int mEffectType;
    protected RenderSurfaceTexture mSurfaceTexture = new RenderSurfaceTexture();

    protected AbsEffect(int texType, int effectType) {
        mTexType = texType;
        mEffectType = effectType;
    }

    public EffectTexture process(EffectTexture input, FrameBuffer frameBuffer) {
        return input;
    }

    public AbsEffect release() {
        return this;
    }
}
