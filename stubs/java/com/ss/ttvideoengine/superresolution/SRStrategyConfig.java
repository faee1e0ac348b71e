// Stand-in for the video engine's super-resolution settings (com.ss.ttvideoengine.superresolution); the stand-in upscales nothing.
package com.ss.ttvideoengine.superresolution;

public class SRStrategyConfig {
}
