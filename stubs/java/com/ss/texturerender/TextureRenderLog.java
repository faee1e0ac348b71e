// Stand-in for the texture renderer's log (com.ss.texturerender): android.util.Log, the texture type before the message.
package com.ss.texturerender;

import android.util.Log;

public final class TextureRenderLog {
    public static void i(int texType, String tag, String message) {
        Log.i(tag, "[" + texType + "] " + message);
    }

    public static void e(int texType, String tag, String message) {
        Log.e(tag, "[" + texType + "] " + message);
    }
}
