// Stand-in for the texture renderer's helpers (com.ss.texturerender): plugin classes come from the app's class loader.
package com.ss.texturerender;

public final class TextureRenderHelper {
    /** The named plugin class, or null when it isn't there. */
    public static Class<?> getClzUsingPluginLoader(int plugin, String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
