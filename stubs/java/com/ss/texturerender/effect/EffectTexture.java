// Stand-in for the texture renderer's texture record (com.ss.texturerender.effect): a texture id, its size and
// GL formats, an optional rect, and the hardware buffer of a buffer-backed frame (source type 3).
package com.ss.texturerender.effect;

import android.hardware.HardwareBuffer;
import android.os.Bundle;

public class EffectTexture {
    private final Object owner;
    private final int texId, width, height, texTarget, internalFormat, format, type;
    private final Bundle rect;
    private int sourceType;
    private HardwareBuffer hardwareBuffer;

    public EffectTexture(Object owner, int texId, int width, int height, int texTarget, int internalFormat, int format,
                         int type, Bundle rect) {
        this.owner = owner;
        this.texId = texId;
        this.width = width;
        this.height = height;
        this.texTarget = texTarget;
        this.internalFormat = internalFormat;
        this.format = format;
        this.type = type;
        this.rect = rect;
    }

    public int getSourceType() { return sourceType; }
    public HardwareBuffer getHardwareBuffer() { return hardwareBuffer; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getTexTarget() { return texTarget; }
    public int getInternalFormat() { return internalFormat; }
    public int getFormat() { return format; }
    public int getType() { return type; }
    public Bundle getRect() { return rect; }

    @Override
    public String toString() {
        return "EffectTexture{tex=" + texId + ", " + width + "x" + height + "}";
    }
}
