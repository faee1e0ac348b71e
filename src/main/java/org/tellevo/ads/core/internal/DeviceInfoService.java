/*
 * Collects device, app and advertising identifiers for ad requests and events, and exposes them
 * through IDeviceInfoService getters. initialize stores the context weakly along with the privacy
 * and config services, then loads most values once on a worker thread. Until that task finishes,
 * the cached getters return their defaults: empty strings, zero or false. Device ID and Google ad
 * ID load only when the privacy service grants device data access, and their getters return fixed
 * default constants whenever access is denied. Carrier, orientation and network type are read live
 * on each call, and the Mobile Ads test-device setting is updated after loading.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IPrivacyService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.NetworkUtils;
import org.tellevo.ads.common.utils.SpManager;
import org.tellevo.ads.common.utils.StringUtils;

/**
 * @desc DeviceService
 */
public class DeviceInfoService implements IDeviceInfoService {
    private final static String TAG = "DeviceService";
    /**
     * Comma-separated prefix lists that matchesAnyPrefix checks against the Build fields; a value
     * matching any prefix in its list marks the device as an emulator.
     */
    private static final String DEVICE_EMULATOR_PREFIX = "goldfish,vbox";
    private static final String HARDWARE_EMULATOR_PREFIX = "ranchu,generic,vbox";
    private static final String MANUFACTURER_EMULATOR_PREFIX = "Genymotion";
    private static final String MODEL_EMULATOR_PREFIX = "Android SDK built for x86";

    // 谷歌默认广告id
    private static final String GOOGLE_AD_ID_DEFAULT = "00000000-0000-0000-0000-000000000000";
    // 设备id默认
    private static final String DEVICE_ID_DEFAULT = "0000000000000000";

    /**
     * Starts as an empty reference, so get() yields null before initialize; because the context is
     * held weakly, every reader must handle a cleared reference.
     */
    private WeakReference<Context> contextRef = new WeakReference<>(null);
    private TelephonyManager telephonyManager;

    /**
     * Written by the worker-thread load in deviceLoad and read from caller threads, hence
     * volatile; the initial values are what getters return before the load completes.
     */
    private volatile String userAgent = "";
    private volatile String googleAdId;
    /**
     * Null until loadGoogleAdId succeeds; isGoogleAdTrackingEnabled treats null as false.
     */
    private volatile Boolean googleAdTrackingEnabled;
    private volatile String deviceId;
    private volatile String packageName = "";
    private volatile String appName = "";
    private volatile String appVersion = "";
    private volatile float deviceDensity;
    private volatile boolean deviceIsTablet;
    private volatile int screenWidth;
    private volatile int screenHeight;
    private volatile boolean deviceIsEmulator;

    private SpManager spManager;

    private IPrivacyService privacyService;
    private IConfigService configService;

    /**
     * Must run before the getters are useful. The context, telephony manager and SpManager are set
     * synchronously, while loadDeviceInfo runs later on a worker thread, so callers right after
     * initialize still see defaults.
     */
    @Override
    public void initialize(@NonNull Context context, @Nullable IConfigService configService, @Nullable IPrivacyService privacyService) {
        this.contextRef = new WeakReference<>(context);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.privacyService = privacyService;
        this.configService = configService;
        spManager = SpManager.getInstance(context);
        TaskManager.getInstance().runWorkThread(() -> loadDeviceInfo(context));
    }


    @Override
    public boolean deviceIsEmulator() {
        return deviceIsEmulator;
    }

    @Override
    public boolean deviceIsTable() {
        return deviceIsTablet;
    }

    @Override
    public @NonNull String getAppName() {
        return appName;
    }

    @Override
    public @NonNull String getAppPackageName() {
        return packageName;
    }

    @Override
    public @NonNull String getAppVersion() {
        return appVersion;
    }

    /**
     * Queried live on each call; empty when initialize has not supplied a telephony manager.
     */
    @Override
    public @NonNull String getCarrier() {
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
    }

    @Override
    public @NonNull String getDeviceBrand() {
        return Build.BRAND;
    }

    @Override
    public float getDeviceDensity() {
        return deviceDensity;
    }

    /**
     * The privacy check comes first, so a denial hides even an ID that is already loaded.
     * Otherwise the ID is loaded lazily if the background load skipped it, for example when there
     * is no privacy service, and a blank result falls back to DEVICE_ID_DEFAULT.
     */
    @Override
    public @NonNull String getDeviceId() {
        if (privacyService != null && !privacyService.checkDeviceDataAccess()) {
            return DEVICE_ID_DEFAULT;
        }
        if (deviceId == null) {
            deviceId = loadDeviceId();
        }
        if (StringUtils.isBlank(deviceId)) {
            return DEVICE_ID_DEFAULT;
        }
        return deviceId;
    }


    @Override
    public @NonNull String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public @NonNull String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Reads Configuration.orientation live, or returns 0 when the context has been cleared or has
     * no configuration.
     */
    @Override
    public int getDeviceOrientation() {
        Context context = contextRef.get();
        if (context == null) {
            return 0;
        }
        Configuration config = context.getResources().getConfiguration();
        return config == null ? 0 : config.orientation;
    }

    /**
     * Never blocks the main thread: there, a cache miss schedules loadGoogleAdId on a worker and
     * returns the default at once, so a later call can see the loaded ID. On other threads the
     * load runs synchronously and its result is returned, with the default used when Play services
     * are missing or the lookup fails.
     */
    @Override
    public @NonNull String getGoogleAdId() {
        if (privacyService != null && !privacyService.checkDeviceDataAccess()) {
            return GOOGLE_AD_ID_DEFAULT;
        }
        if (googleAdId != null) {
            return googleAdId;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskManager.getInstance().runWorkThread(this::loadGoogleAdId);
            return GOOGLE_AD_ID_DEFAULT;
        }
        loadGoogleAdId();
        return googleAdId != null ? googleAdId : GOOGLE_AD_ID_DEFAULT;
    }

    /**
     * Splits the network operator code after its first three characters, which are the MCC; for
     * example "310260" becomes "310-260". Codes of three characters or fewer, or a missing
     * telephony manager, give an empty string.
     */
    @Override
    public @NonNull String getMccMnc() {
        String mcc = "";
        if (telephonyManager != null) {
            String networkOperator = telephonyManager.getNetworkOperator();
            if (null != networkOperator && !networkOperator.isEmpty() && networkOperator.length() > 3) {
                mcc = networkOperator.substring(0, 3) + "-" + networkOperator.substring(3);
            }
        }
        return mcc;
    }

    @Override
    public @NonNull NetworkUtils.NetworkType getNetworkType() {
        Context context = contextRef.get();
        return context != null ? NetworkUtils.getNetworkType(context) : NetworkUtils.NetworkType.NETWORK_UNKNOWN;
    }

    @Override
    public @NonNull String getOsName() {
        return "Android";
    }

    @Override
    public @NonNull String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }


    @Override
    public @NonNull String getUserAgent() {
        return userAgent;
    }

    /**
     * Reports false whenever privacy access is denied; otherwise reports false until
     * loadGoogleAdId has stored a value.
     */
    @Override
    public boolean isGoogleAdTrackingEnabled() {
        if (privacyService != null && !privacyService.checkDeviceDataAccess()) {
            return false;
        }
        return googleAdTrackingEnabled != null && googleAdTrackingEnabled;
    }


    /**
     * Reads the deviceId field directly, so it does nothing when IDs were not loaded, for example
     * when privacy access was denied. On emulators and in debugger mode, the upper-cased
     * StringUtils.encryptMD5 value of the device ID is registered as the only test device;
     * otherwise the test-device list is set to empty.
     */
    @Override
    public void changeDeviceDebugger() {
        if (StringUtils.isBlank(deviceId)) {
            AdsLog.iTag(TAG, "Device Is Empty, Skipping Set Test Device.");
            return;
        }

        boolean debugger = configService != null && configService.isDebuggerEnabled();
        if (deviceIsEmulator() || debugger) {
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTestDeviceIds(Collections.singletonList(StringUtils.encryptMD5(deviceId).toUpperCase()))
                    .build());
            AdsLog.d("Set This Device Is Test Device!");
        } else {
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTestDeviceIds(Collections.emptyList())
                    .build());
            AdsLog.d("Set This Device Is Not Test Device!");
        }
    }

    @Override
    public @NonNull String toString() {
        return "DeviceService{" +
                "userAgent='" + userAgent + '\'' +
                ", googleAdId='" + googleAdId + '\'' +
                ", googleAdTrackingEnabled=" + googleAdTrackingEnabled +
                ", deviceId='" + deviceId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", deviceDensity=" + deviceDensity +
                ", deviceIsTable=" + deviceIsTablet +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                '}';
    }

    /**
     * Prefers the ID stored in SpManager and generates and saves one only when none is stored;
     * synchronized so concurrent callers run the read-generate-save sequence one at a time.
     */
    private synchronized String loadDeviceId() {
        String id = spManager.getAndroidId();
        if (StringUtils.isNotBlank(id)) {
            return id;
        }
        id = generateAndroidId();
        spManager.saveAndroidId(id);
        return id;
    }

    /**
     * Falls back to 16 random hex characters when the system ID is empty or parses as the integer
     * zero, e.g. "0000". IDs that are not plain integers make parseInt throw and are kept
     * unchanged.
     */
    private String generateAndroidId() {
        String id = loadAndroidId();
        AdsLog.iTag(TAG, "AndroidId: %s", id);
        if (TextUtils.isEmpty(id)) {
            id = StringUtils.getRandomHEXValue(16);
        }
        try {
            if (Integer.parseInt(id) == 0) {
                id = StringUtils.getRandomHEXValue(16);
            }
        } catch (Exception ignore) {
        }
        return id;
    }


    /**
     * Returns empty for a missing ID, for the one specific value compared here, and when any step
     * throws, including a cleared context reference; generateAndroidId then creates a random ID.
     */
    private String loadAndroidId() {
        try {
            String android_id = Settings.Secure.getString(contextRef.get().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            return "9774d56d682e549c".equals(android_id) ? "" : null != android_id ? android_id : "";
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Prefers the user agent cached in SpManager, so the WebView default is built only when none
     * is stored; the built value is saved for later calls.
     */
    private String loadUserAgent() {
        String userAgent = spManager.getUserAgent();
        if (StringUtils.isNotBlank(userAgent)) {
            return userAgent;
        }
        userAgent = buildUserAgent();
        spManager.saveUserAgent(userAgent);
        return userAgent;
    }

    /**
     * Uses the WebView default user agent, and assembles a minimal one from Build fields when that
     * throws, is empty or contains "UNAVAILABLE". For manufacturer "acme" and model "X1", the
     * model does not start with the manufacturer, so the result ends "(Linux; U; Android
     * <release>; Acme X1)". A model "acmeX1" would instead be used alone, as "AcmeX1".
     */
    private String buildUserAgent() {
        String userAgent = "";
        try {
            userAgent = WebSettings.getDefaultUserAgent(contextRef.get());
        } catch (Exception ignore) {
        }

        if (TextUtils.isEmpty(userAgent) || userAgent.contains("UNAVAILABLE")) {
            String manufacturerRaw = Build.MANUFACTURER;
            String modelRaw = Build.MODEL;
            String modelClean = modelRaw.startsWith(manufacturerRaw)
                    ? capitalize(modelRaw)
                    : String.format(Locale.US, "%s %s", capitalize(manufacturerRaw), modelRaw);

            userAgent = String.format(Locale.US, "Mozilla/5.0 (Linux; U; Android %s; %s)",
                    Build.VERSION.RELEASE, modelClean);
        }
        return userAgent;
    }

    /**
     * Upper-cases only the first character, e.g. "acme" becomes "Acme"; null or empty input gives
     * an empty string.
     */
    private static String capitalize(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        char first = str.charAt(0);
        return Character.isUpperCase(first) ? str : Character.toUpperCase(first) + str.substring(1);
    }

    /**
     * Runs the blocking AdvertisingIdClient lookup only when Play services report SUCCESS; any
     * failure is logged and leaves the fields unchanged. Tracking is stored as the inverse of the
     * limit-ad-tracking flag.
     */
    private void loadGoogleAdId() {
        Context context = contextRef.get();
        if (context == null) {
            AdsLog.iTag(TAG, "Start Load Google Id Fail: context is null.");
            return;
        }
        AdsLog.iTag(TAG, "Start Load Google Id...");
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) {
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                googleAdId = idInfo.getId();
                googleAdTrackingEnabled = !idInfo.isLimitAdTrackingEnabled();
                AdsLog.iTag(TAG, toString());
            } catch (Throwable throwable) {
                AdsLog.wTag(TAG, "Google Ad Info and LMT Load Error! Message: " + throwable.getMessage());
            }
        } else {
            AdsLog.eTag(TAG, "Google Play Service Is Not Available...");
        }
    }

    /**
     * Order matters: changeDeviceDebugger needs the deviceId and emulator flag that deviceLoad
     * sets.
     */
    private void loadDeviceInfo(Context context) {
        deviceLoad(context);
        changeDeviceDebugger();
    }

    /**
     * Fills the cached fields in one pass on the worker thread. packageName must be assigned
     * before loadAppName, which looks up the package by that field. IDs load only when a privacy
     * service exists and grants access.
     */
    private void deviceLoad(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        PackageInfo packageInfo = loadPackageInfo(context);
        userAgent = loadUserAgent();
        packageName = loadPackageName(context);
        appName = loadAppName(context);
        appVersion = loadVersionName(packageInfo);
        deviceDensity = metrics.density;
        deviceIsTablet = checkTablet(context);
        screenWidth = readScreenWidth(wm);
        screenHeight = readScreenHeight(wm);
        deviceIsEmulator = checkEmulator();
        // 是否需要授权获取gaid
        if (privacyService != null && privacyService.checkDeviceDataAccess()) {
            AdsLog.iTag(TAG, "Start Loading Device Id And Google Ad Id.");
            deviceId = loadDeviceId();
            loadGoogleAdId();
        } else {
            AdsLog.wTag(TAG, "Skipping Loading Device Id And Google Ad Id.");
        }
    }

    /**
     * Returns null on failure, which loadVersionName then reports as "unknown".
     */
    private PackageInfo loadPackageInfo(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (Exception ignore) {
            info = null;
        }
        return info;
    }

    /**
     * An unknown package yields an empty name.
     */
    private String loadAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                return "";
            }
            return packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException ignore) {
            return "";
        }
    }

    /**
     * A null packageInfo makes the field access throw, which is caught and reported as "unknown".
     */
    private String loadVersionName(PackageInfo packageInfo) {
        try {
            return packageInfo.versionName;
        } catch (Exception ignore) {
            return "unknown";
        }
    }

    private String loadPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Counts as a tablet when the smallest screen width is at least 600 dp, a value that does not
     * change with rotation.
     */
    private boolean checkTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int smallestScreenWidth_DP = configuration.smallestScreenWidthDp;
        return smallestScreenWidth_DP >= 600;
    }

    /**
     * Uses the real display size in the orientation at load time, including areas used by system
     * bars; returns 0 when no window manager is available.
     */
    private int readScreenHeight(WindowManager wm) {
        if (wm != null) {
            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            return point.y;
        } else {
            return 0;
        }
    }

    /**
     * Same real-size query as readScreenHeight, returning the horizontal extent instead.
     */
    private int readScreenWidth(WindowManager wm) {
        if (wm != null) {
            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            return point.x;
        } else {
            return 0;
        }
    }

    /**
     * True when any of four Build fields starts with one of its prefixes; e.g. a HARDWARE value of
     * "ranchu" matches the first entry of HARDWARE_EMULATOR_PREFIX. The comparison is
     * case-sensitive.
     */
    public boolean checkEmulator() {
        return
                matchesAnyPrefix(Build.DEVICE, DEVICE_EMULATOR_PREFIX)
                        || matchesAnyPrefix(Build.HARDWARE, HARDWARE_EMULATOR_PREFIX)
                        || matchesAnyPrefix(Build.MANUFACTURER, MANUFACTURER_EMULATOR_PREFIX)
                        || matchesAnyPrefix(Build.MODEL, MODEL_EMULATOR_PREFIX);
    }

    /**
     * Splits the list on commas followed by optional spaces, so "ranchu,generic,vbox" gives three
     * prefixes; an empty list matches nothing.
     */
    private boolean matchesAnyPrefix(String value, String prefixSequence) {
        List<String> prefixList = Collections.emptyList();
        if (!TextUtils.isEmpty(prefixSequence)) {
            prefixList = Arrays.asList(
                    prefixSequence.split(",\\s*"));
        }
        for (String pre : prefixList) {
            if (value.startsWith(pre)) {
                return true;
            }
        }
        return false;
    }
}
