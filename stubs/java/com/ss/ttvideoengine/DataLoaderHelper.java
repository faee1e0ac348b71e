// Stand-in for the video engine's media data loader (com.ss.ttvideoengine): only its cache-info record.
package com.ss.ttvideoengine;

public final class DataLoaderHelper {
    public static class DataLoaderCacheInfo {
        public long mMediaSize;
        public long mCacheSizeFromZero;
    }
}
