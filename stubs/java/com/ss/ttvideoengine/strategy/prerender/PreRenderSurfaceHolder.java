// Stand-in for the video engine's pre-render surface holder (com.ss.ttvideoengine.strategy.prerender): the app's
// view hands the surface a pre-render engine draws on.
package com.ss.ttvideoengine.strategy.prerender;

import android.view.Surface;

import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.strategy.source.StrategySource;

public interface PreRenderSurfaceHolder {
    interface SurfaceListener {
        void onSurfaceAvailable(Surface surface, int width, int height);
    }

    Surface getSurface();

    void bindVideoEngine(StrategySource source, TTVideoEngine engine);

    void setSurfaceListener(SurfaceListener listener);
}
