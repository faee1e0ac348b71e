// Stand-in for the texture renderer's frame buffer (com.ss.texturerender.effect).
package com.ss.texturerender.effect;

public class FrameBuffer {
}
