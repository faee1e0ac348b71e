// Stand-in for the video engine's preload task factory type (com.ss.ttvideoengine.strategy.preload).
package com.ss.ttvideoengine.strategy.preload;

public interface PreloadTaskFactory {
}
