package com.fentalix.beetsshort;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import analytics.AnalyticsHub;
import com.fentalix.beetsshort.ads.AdShowHelper;
import com.fentalix.beetsshort.util.sp.UserInfo;
import androidx.work.Configuration;

import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.Utils;
import com.drake.net.NetConfig;
import com.tencent.mmkv.MMKV;

import app.remoteconfig.ApiResponseConverter;
import app.remoteconfig.RemoteManager;
import app.util.ScreenshotObserver;
import appserver.AppServer;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.fentalix.beetsshort.util.sp.SessionCounter;
import com.drake.statelayout.StateConfig;

import shortplayserver.ShortPlayServer;

/**
 * The app's Application: holds the process-wide context and flags its callers read, and starts each
 * part of the app once.
 * Its callers reach it as {@code AppApplication.instance} and {@code AppApplication.getInstance()}.
 */
public class AppApplication extends Application implements Configuration.Provider {
    public static AppApplication instance;
    public static Context appContext;
    /** Logging on: the app is built debuggable. */
    public static boolean debug;
    /** Set when an ad was shown or clicked: the next return to the foreground shows no float window. */
    public static boolean isReady;
    /** The user's coin balance, as the app server last gave it. */
    public static final MutableLiveData<model.UserCoins> coinsData = new MutableLiveData<>();

    public static AppApplication getInstance() {
        return instance;
    }

    public static void markClicked(boolean clicked) {
        isReady = clicked;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        MMKV.initialize(this);
        // utilcodex, as its AAR manifest's provider would (no merge brings that in): LogUtils may first run off the main thread
        Utils.init(this);
        // the app server: the system property beetsshort.host, else the stand-in on this machine (stubs/appserver)
        String host = System.getProperty("beetsshort.host");
        NetConfig.INSTANCE.initialize(host != null ? host : AppServer.get().url(), this, new ApiResponseConverter());
        RemoteManager.INSTANCE.fetchConfig();
        // short-play SDK: its server here is the stand-in on this machine (stubs/shortplayserver); plays are for all
        ShortPlayServer.get().pointSdkAt(this);
        PSSDK.init(this, new PSSDK.Config.Builder().appId("beetsshort").vodAppId("beetsshort_vod")
                .securityKey("beetsshort-security-key").licenseAssertPath("pssdk/vod_license.lic")
                .userId(SessionCounter.INSTANCE.getUserId()).debug(debug).build(), null);
        PSSDK.setEligibleAudience(true);
        // the loading / empty / error pages of every StateLayout and PageRefreshLayout
        StateConfig.setLoadingLayout(R.layout.layout_loading);
        StateConfig.setEmptyLayout(R.layout.layout_empty);
        StateConfig.setErrorLayout(R.layout.layout_error);
        // analytics trackers, then the MAX ad SDK and the periodic preload of every placement
        AnalyticsHub.INSTANCE.init(this, debug);
        AdShowHelper.INSTANCE.initAds(this, debug, UserInfo.INSTANCE.getGaid(), null);
        AdShowHelper.INSTANCE.startAdPreload();
        new ScreenshotObserver(this).register();
    }

    /** WorkManager starts on first use with this configuration (its startup provider isn't merged in). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
