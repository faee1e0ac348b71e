/*
 * Holds video cache settings: cache directory, size limit in bytes and loader type. All fields are
 * final and are set once by the private constructor from a Builder. The Builder's constructor
 * fills in defaults using the Context. Its setters can override the directory and the size before
 * build is called.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class VodConfig {


    private final String cacheDirPath;
    private final int maxCacheSize;
    // 加载器类型，默认：0
    private final int loaderType;

    @Override
    public String toString() {
        return "VodConfig{" +
                "cacheDirPath='" + cacheDirPath + '\'' +
                ", maxCacheSize=" + maxCacheSize +
                ", loaderType=" + loaderType +
                '}';
    }

    public String getCacheDirPath() {
        return cacheDirPath;
    }

    public int getLoaderType() {
        return loaderType;
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    public static class Builder {
        private final Context context;
        private String cacheDirPath;

        // 默认值：300MB,单位Byte
        private int maxCacheSize;
        private int loaderType;


        public Builder(Context context) {
            this.context = context;
            this.cacheDirPath = new File(context.getCacheDir(), "video_cache").getAbsolutePath();
            // 300 × 1024 × 1024 = 314,572,800 bytes, which fits in an int below its 2,147,483,647
            // limit.
            this.maxCacheSize = 300 * 1024 * 1024;
            this.loaderType = 0;
        }

        public VodConfig build() {
            // 目录为空时使用默认缓存目录
            if (TextUtils.isEmpty(cacheDirPath)) {
                cacheDirPath = new File(context.getCacheDir(), "video_cache").getAbsolutePath();
            }
            return new VodConfig(this);
        }

        public Builder setCacheDirPath(String dirPath) {
            this.cacheDirPath = dirPath;
            return this;
        }

        /**
         * No range check is made here, so zero or negative values are stored as given.
         */
        public Builder setMaxCacheSize(int maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }
    }

    private VodConfig(Builder builder) {
        this.cacheDirPath = builder.cacheDirPath;
        this.maxCacheSize = builder.maxCacheSize;
        this.loaderType = builder.loaderType;
    }

}
