/*
 * Holds logging settings: tag, directory, file count, minimum level, expiry, console and file
 * switches, format mode and encryption. An instance is made only through the nested Builder. The
 * Builder needs a Context up front to derive its default directory. Its build method settles the
 * directory and then passes the Builder to the private constructor, which copies every Builder
 * field across.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class LogConfig {

    private String logDirPath;
    // 日志前缀
    private String logTag = "";
    // 最大日志文件大小
    private int maxLogFileCount = 100;
    // 可打印的最低日志等级
    private int logLevel = 2;
    // 日志过期时间，单位秒
    private int expireSeconds = 7 * 24 * 60 * 60;
    private boolean consoleEnabled = true;
    private boolean fileEnabled = true;
    // 日志输出格式
    private int formatMode = 2;
    // 是否启用加密
    private boolean encrypted = false;

    public static class Builder {
        private String logTag = "";
        private int maxLogFileCount = 100;
        private int logLevel = 2;
        /**
         * Defaults to 604800 seconds (7 × 24 × 60 × 60), one week; it is public, so callers can
         * assign it directly before build.
         */
        public int expireSeconds = 7 * 24 * 60 * 60;
        private boolean consoleEnabled = true;
        private boolean fileEnabled = true;
        private int formatMode = 2;
        private final Context context;
        private String logDirPath;
        private final String defaultDirName = "Log";
        private boolean encrypted = false;

        public Builder(Context context) {
            this.context = context;
            // The default directory is the "Log" subfolder of the app's internal files directory,
            // for example <filesDir>/Log.
            logDirPath = context.getFilesDir().getAbsolutePath() + File.separator + defaultDirName;
        }

        public LogConfig build() {
            // 目录为空时退回到缓存目录
            if (TextUtils.isEmpty(logDirPath)) {
                logDirPath = new File(context.getCacheDir(), defaultDirName).getAbsolutePath();
            }

            return new LogConfig(this);
        }
    }


    private LogConfig(Builder builder) {
        this.logTag = builder.logTag;
        this.logDirPath = builder.logDirPath;
        this.maxLogFileCount = builder.maxLogFileCount;
        this.logLevel = builder.logLevel;
        this.expireSeconds = builder.expireSeconds;
        this.consoleEnabled = builder.consoleEnabled;
        this.fileEnabled = builder.fileEnabled;
        this.formatMode = builder.formatMode;
        this.encrypted = builder.encrypted;
    }

}
