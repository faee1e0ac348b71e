// Stand-in for the media data loader's settings (com.ss.mediakit.medialoader); the stand-in engine loads no media cache.
package com.ss.mediakit.medialoader;

public class AVMDLDataLoaderConfigure {
}
