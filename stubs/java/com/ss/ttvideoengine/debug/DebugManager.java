// Stand-in for the video engine's debug panel hook (com.ss.ttvideoengine.debug): there is no debug panel.
package com.ss.ttvideoengine.debug;

import com.ss.ttvideoengine.TTVideoEngine;

public final class DebugManager {
    public static void enginePlay(TTVideoEngine engine) {
    }
}
