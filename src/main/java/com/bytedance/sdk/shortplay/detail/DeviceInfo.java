/*
 * Collects device, locale and app identity values for the SDK's requests and logs, caching most of
 * them in static fields so only the first successful lookup does real work. The device id and
 * advertising id are also persisted through PrefsStore under "did" and "gaid", so a value survives
 * restarts and is available before the analytics or advertising services answer again. Most failed
 * lookups are swallowed or logged and leave the cache empty, so the next call tries again, while
 * the advertising id is fetched at most once per process. It also holds helpers for MD5 hex,
 * chunked debug logging and recursive file deletion.
 */
package com.bytedance.sdk.shortplay.detail;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.annotation.Nullable;

import com.apm.insight.MonitorCrash;
import com.bytedance.applog.IAppLogInstance;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfo {
    private static File sdkCacheDir;
    /**
     * Shared digest reused across calls; the method that uses it is synchronized so resets and
     * updates from two threads cannot interleave.
     */
    private static MessageDigest md5Digest;
    private static volatile String countryCode;
    private static volatile String versionName;
    private static String userAgent;
    private static String deviceId;
    private static String appSignature;
    /**
     * Set before the first advertising id fetch, so a failed or empty fetch is not repeated for
     * the rest of the process.
     */
    private static boolean gaidRequested = false;
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    @Nullable
    public static String getDeviceId() {
        // The live id from the analytics instance wins and is written to prefs each time it is
        // non-empty; otherwise the cached field, then the persisted "did", is used, and the result
        // is null if all three are empty.
        IAppLogInstance appLogInstance = EventTracker.appLog;
        if (appLogInstance != null ) {
            String did = appLogInstance.getDid();
            if (!TextUtils.isEmpty(did)) {
                deviceId = did;
                PrefsStore.putStringPref("did", did);
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PrefsStore.getStringPref("did",null);
        }
        return deviceId;
    }

    public static String getLanguage() {
        Locale language = Locale.getDefault();
        String language2 = language.getLanguage();
        // Only Chinese gets a suffix: an explicit script wins, else the region picks one, so zh-TW
        // gives "zh_hant", zh-CN gives "zh_hans" and zh with script Hans gives "zh_hans" after
        // lowercasing.
        if (language2.equalsIgnoreCase("zh")) {
            String script = language.getScript();
            if (!TextUtils.isEmpty(script)) {
                language2 = language2 + "_" + script;
            } else {
                String country = language.getCountry();
                if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)) {
                    language2 = language2 + "_hant";
                } else {
                    language2 = language2 + "_hans";
                }
            }
        }
        return language2.toLowerCase(Locale.US);
    }

    public static String getGaid() {
        // A stored id is returned without a new lookup; the blocking advertising id call runs only
        // when nothing is stored and no attempt has been made yet.
        String stringPref = PrefsStore.getStringPref("gaid", "");
        if (TextUtils.isEmpty(stringPref) && !gaidRequested) {
            gaidRequested = true;
            Context context = AppContext.getContext();
            try {
                stringPref = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                if (!TextUtils.isEmpty(stringPref)) {
                    PrefsStore.putStringPref("gaid", stringPref);
                }
            } catch (Throwable th) {

            }
        }
        return stringPref;
    }

    /** Reads the advertising id and the device id once, off the main thread, so that requests find them stored. */
    public static void refresh() {
        getGaid();
        getDeviceId();
    }

    public static void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            // Directories are emptied depth-first before being deleted; a null listing, from an
            // unreadable directory, skips straight to the delete attempt, and all delete errors
            // are ignored.
            if (!file.isFile()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File file2 : listFiles) {
                        if (file2.isDirectory()) {
                            deleteRecursively(file2);
                        } else {
                            try {
                                file2.delete();
                            } catch (Throwable th) {
                            }
                        }
                    }
                }
                try {
                    file.delete();
                    return;
                } catch (Throwable th2) {
                    return;
                }
            }
            try {
                file.delete();
            } catch (Throwable th3) {
            }
        }
    }

    public static void logLongMessage(String str) {
        PSSDK.Config config = AppContext.getConfig();
        // Output happens only in debug mode with a non-empty message.
        if (TextUtils.isEmpty(str) || config == null || !config.debug) {
            return;
        }
        boolean isMainThread = AsyncRunner.isMainThread();
        // Logs in chunks of 3572 chars, pausing briefly every 20 chunks off the main thread
        int length = str.length();
        // Chunk count rounds up: 8000 chars gives 3 parts, logged as 0..3572, 3572..7144 and then
        // the rest once end passes the length.
        int chunkCount = length % 3572 == 0 ? length / 3572 : length / 3572 + 1;
        int end = 3572;
        int start = 0;
        for (int part = 1; part <= chunkCount; part++) {
            if (end >= length) {
                Logger.log(chunkCount + "-" + part + ":" + str.substring(start));
                return;
            }
            Logger.log(chunkCount + "-" + part + ":" + str.substring(start, end));
            start = end;
            end = 3572 + end;
            if (!isMainThread && part % 20 == 0) {
                SystemClock.sleep(1L);
            }
        }
    }

    public static synchronized String md5(String str) {
        try {
            if (md5Digest == null) {
                md5Digest = MessageDigest.getInstance("MD5");
            } else {
                md5Digest.reset();
            }
            md5Digest.update(str.getBytes("UTF-8"));
            byte[] digest = md5Digest.digest();
            // Each byte becomes two lowercase hex chars, high nibble first, so the result is 32
            // chars; any exception yields an empty string.
            char[] cArr = new char[digest.length * 2];
            int i = 0;
            for (int i2 = 0; i2 < digest.length; i2++) {
                byte b = digest[i2];
                int i3 = i + 1;
                char[] cArr2 = hexDigits;
                cArr[i] = cArr2[(b & 255) >> 4];
                i += 2;
                cArr[i3] = cArr2[b & 15];
            }
            return new String(cArr, 0, digest.length * 2);
        } catch (Exception e) {
            return "";
        }
    }

    public static void setDeviceId2(String str) {
        // Empty or unchanged ids are ignored; a new one is persisted, pushed to the crash monitor
        // config, and triggers the monitor's one-time sync.
        if (TextUtils.isEmpty(str) || str.equals(deviceId)) {
            return;
        }
        PrefsStore.putStringPref("did", str);
        deviceId = str;
        MonitorCrash monitorCrash = ApmReporter.monitorCrash;
        if (monitorCrash != null) {
            monitorCrash.config().setDeviceId(str);
            if (ApmReporter.deviceIdSynced || TextUtils.isEmpty(str)) {
                return;
            }
            // The one-time sync runs only while ApmReporter.deviceIdSynced is false.
            ApmReporter.syncDeviceId(str);
        }
    }

    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            // WebView's default agent is tried first, then the "http.agent" system property;
            // "unknow" is used only if reading that property throws, and a still-empty value means
            // the next call retries.
            try {
                userAgent = WebSettings.getDefaultUserAgent(AppContext.getContext());
            } catch (Throwable th) {
            }
            if (TextUtils.isEmpty(userAgent)) {
                try {
                    userAgent = System.getProperty("http.agent");
                } catch (Throwable unused) {
                    userAgent = "unknow";
                }
            }
        }
        return userAgent;
    }

    @Nullable
    public static String getAppSignature() {
        if (TextUtils.isEmpty(appSignature)) {
            try {
                Context context = AppContext.getContext();
                // Takes the first signing certificate of this package and hashes it with SHA1; a
                // failure leaves the field empty so the result is null and the next call retries.
                byte[] byteArray = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures[0].toByteArray();
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA1").digest(byteArray)) {
                    // Or-ing with 256 forces three hex digits so substring(1, 3) keeps a
                    // zero-padded pair, e.g. 0x0A gives "10a" and then "0a".
                    sb.append(Integer.toHexString((b & 255) | 256).substring(1, 3));
                }
                appSignature = sb.toString();
            } catch (Exception unused) {

            }
        }
        return appSignature;
    }

    public static String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            try {
                // Cached after the first non-empty read; on failure the error is logged and null
                // is returned.
                countryCode = AppContext.getContext().getResources().getConfiguration().locale.getCountry();
            } catch (Throwable th) {
                Logger.exception("getCountry error", th);
            }
        }
        return countryCode;
    }

    public static String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            try {
                versionName = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).versionName;
            } catch (Throwable th) {
                Logger.exception("getVersionName error", th);
            }
        }
        return versionName;
    }

    public static String getTimeZoneId() {
        String str;
        try {
            str = TimeZone.getDefault().getID();
        } catch (Exception unused) {
            str = "";
        }
        return str;
    }

    public static String getLanguageTag() {
        String languageTag = Locale.getDefault().toLanguageTag();
        if (!TextUtils.isEmpty(languageTag)) {
            return languageTag;
        }
        return "";
    }

    public static String getGmtTimeZone() {
        // Integer division drops partial hours (+5:30 becomes 5) and the value is clamped to
        // -12..12.
        int rawOffset = TimeZone.getDefault().getRawOffset() / 3600000;
        if (rawOffset < -12) {
            rawOffset = -12;
        }
        if (rawOffset > 12) {
            rawOffset = 12;
        }
        // Etc/GMT zone names use the inverted sign, so UTC+8 becomes "Etc/GMT-8", UTC-5 becomes
        // "Etc/GMT+5" and UTC becomes "Etc/GMT+0".
        int i = -rawOffset;
        StringBuilder sb = new StringBuilder();
        sb.append(i >= 0 ? "Etc/GMT+" : "Etc/GMT");
        sb.append(i);
        return sb.toString();
    }

    public static String getUserId() {
        PSSDK.Config config = AppContext.getConfig();
        // A configured user id wins; without one the device id stands in, which can be null.
        return (config == null || TextUtils.isEmpty(config.userId)) ? getDeviceId() : config.userId;
    }

    @Nullable
    public static File getSdkCacheDir() {
        if (sdkCacheDir == null) {
            Context context = AppContext.getContext();
            if (context != null) {
                // Only the path is built here; the directory is not created, and the result stays
                // null until a context is available.
                sdkCacheDir = new File(context.getCacheDir(), "pssdk");
            }
        }
        return sdkCacheDir;
    }
}
