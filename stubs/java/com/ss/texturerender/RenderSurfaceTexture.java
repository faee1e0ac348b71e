// Stand-in for the texture renderer's output surface (com.ss.texturerender): no renderer, so no display rect.
package com.ss.texturerender;

public class RenderSurfaceTexture {
    /** The surface's display rect {x, y, width, height}, or null for the whole texture. */
    public int[] getRect() {
        return null;
    }
}
