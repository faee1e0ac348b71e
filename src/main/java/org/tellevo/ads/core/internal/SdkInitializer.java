/*
 * Runs SDK start-up and reports the outcome to every listener collected while it runs. initialize
 * stores the settings and hands doInitialize to a worker task. That task initializes the module
 * services, sets the WebView suffix for secondary processes, configures and starts Google Mobile
 * Ads, schedules the config cache preload, then requests remote config. The outcome reaches
 * listeners through dispatchSuccess or dispatchFailure, which post notifyInitSuccess or
 * notifyInitFailed via TaskManager.runMainThread. initStatus goes from INIT_NOTHING to
 * INITIALIZING, then to INIT_COMPLETE on success or back to INIT_NOTHING on failure, so a later
 * initialize call can retry.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.ICacheService;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.service.IPrebidService;
import org.tellevo.ads.common.service.IPrivacyService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.SpManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsSdkSettings;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.listener.OnInitializationListener;

/**
 * @hide
 */
public class SdkInitializer {

    /**
     * Values of initStatus; only INIT_COMPLETE makes isInitialized true, which the setters and
     * getAppId below require.
     */
    private static final int INIT_NOTHING = 0;
    private static final int INITIALIZING = 1;
    private static final int INIT_COMPLETE = 2;

    private final Context appContext;

    /**
     * Listeners waiting on the current attempt; initialize fills it, and it is emptied after each
     * success or failure notification, so each listener is told once.
     */
    private final List<OnInitializationListener> initListeners = new ArrayList<>();

    /**
     * Static, so it is shared by all instances; it guards the status reads and the writes made
     * when listeners are notified.
     */
    private static final Object LOCK = new Object();

    private AdsSdkSettings settings;

    private int initStatus = INIT_NOTHING;

    private int getInitStatus() {
        synchronized (LOCK) {
            return initStatus;
        }
    }

    public SdkInitializer(Context context) {
        super();
        this.appContext = context.getApplicationContext();
        // Gives ModuleManager the application context before any getService lookup in
        // initServices.
        ModuleManager.getInstance().setAppContext(context.getApplicationContext());
    }

    /**
     * 配置在多进程中使用WebView
     *
     * @param context Context
     */
    private void setupWebViewProcessSuffix(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AdsLog.i("start initializing web view multiple process...");
            String processName = AdsUtils.getCurrentProcessName(context);
            // Only secondary processes get a suffix, named after the process, so the main process
            // keeps the default WebView data directory; Android P and later do not let processes
            // share one WebView data directory.
            if (!context.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * 平台配置缓存
     *
     * @param context Context
     */
    private static void initConfigCache(Context context) {
        SiteAdsManager.getInstance().preloadOnIdle(context);
    }

    /**
     * 根据本地保存的隐私设置配置 Google 广告请求：
     * 儿童指引与未成年同意标记、个性化广告状态、广告内容分级。
     */
    private void applyPrivacySettings(Context context) {
        // Starts from the current request configuration so that settings not touched here are
        // kept.
        RequestConfiguration.Builder configBuilder = MobileAds.getRequestConfiguration().toBuilder();

        // 儿童指引设置
        int tfcd = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        // Three-way choice: no stored COPPA flag leaves UNSPECIFIED, otherwise the stored value
        // selects TRUE or FALSE.
        if (SpManager.getInstance(context).isPrivacyCOPPASet()) {
            if (SpManager.getInstance(context).getPrivacyCOPPA()) {
                tfcd = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
                AdsLog.iTag("privacy", "ChildDirectedTreatment: True");
                AdsLog.iTag("privacy", "UnderAgeOfConsent: True");
            } else {
                tfcd = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
                AdsLog.iTag("privacy", "ChildDirectedTreatment: False");
                AdsLog.iTag("privacy", "UnderAgeOfConsent: False");
            }
        } else {
            AdsLog.iTag("privacy", "ChildDirectedTreatment: UNSPECIFIED");
            AdsLog.iTag("privacy", "UnderAgeOfConsent: UNSPECIFIED");
        }
        // The same value is applied to both the child-directed tag and the under-age-of-consent
        // tag.
        configBuilder.setTagForChildDirectedTreatment(tfcd);
        configBuilder.setTagForUnderAgeOfConsent(tfcd);
        // 个性化广告状态（仅 23 及以上版本支持）
        try {
            //noinspection ConstantConditions
            if (MobileAds.getVersion().getMajorVersion() >= 23) {
                // DEFAULT is kept unless a personalized-ad preference has been stored, in which
                // case it becomes ENABLED or DISABLED.
                RequestConfiguration.PublisherPrivacyPersonalizationState pp = RequestConfiguration.PublisherPrivacyPersonalizationState.DEFAULT;
                if (SpManager.getInstance(context).isPersonalizedAdSet()) {
                    if (SpManager.getInstance(context).getPersonalizedAd()) {
                        pp = RequestConfiguration.PublisherPrivacyPersonalizationState.ENABLED;
                        AdsLog.iTag("privacy", "PublisherPrivacyPersonalizationState: ENABLED");
                    } else {
                        pp = RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED;
                        AdsLog.iTag("privacy", "PublisherPrivacyPersonalizationState: DISABLED");
                    }
                } else {
                    AdsLog.iTag("privacy", "PublisherPrivacyPersonalizationState: DEFAULT");
                }
                configBuilder.setPublisherPrivacyPersonalizationState(pp);
            }
        } catch (NoClassDefFoundError error) {
            // Raised on Mobile Ads runtimes lacking this API; the remaining privacy settings are
            // still applied and sent.
            AdsLog.e("not support set publisher privacy personalization state!");
        }

        // 广告内容分级
        String contentRating = SpManager.getInstance(context).getMaxAdContentRating();
        AdsLog.iTag("privacy", "MaxAdContentRating: " + (TextUtils.isEmpty(contentRating) ? "UNSPECIFIED" : contentRating));
        // An empty stored rating is passed through as is and only logged as UNSPECIFIED.
        configBuilder.setMaxAdContentRating(contentRating);

        MobileAds.setRequestConfiguration(configBuilder.build());
    }

    /**
     * @noinspection ConstantConditions
     */
    private void initGoogleAds(Context context) {
        AdsLog.i("start initializing google ads...");
        try {
            // 隐私设置
            applyPrivacySettings(context);
            // 禁用中介适配器初始化
            MobileAds.disableMediationAdapterInitialization(context);
            // 初始化google ads
            MobileAds.initialize(context);
            // 依据配置设置是否静音
            IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
            if (configService != null) {
                // Muted only when settings exist and ask for it; otherwise false is written.
                configService.setAdMuted((settings != null && settings.isMuted()));
            }
        } catch (NoClassDefFoundError e) {
            AdsError error = AdsError.createNoAdsError();
            AdsLog.e(error.getErrorMessage());
            dispatchFailure(error);
            // Rethrown after the failure is dispatched so that doInitialize stops and skips the
            // cache and remote config steps.
            throw e;
        }
    }

    /**
     * Steps run in order on the worker task; a failure in initServices, or a missing Google Mobile
     * Ads class, dispatches one failure and returns before later steps.
     */
    private void doInitialize(AdsSdkSettings settings) {
        try {
            // 初始化服务
            initServices(appContext, settings.getAppId());
        } catch (Exception e) {
            // An exception without a message falls back to the default init-failure error;
            // otherwise its message is carried, for example "CacheService is not find!" from
            // initServices.
            if (StringUtils.isBlank(e.getLocalizedMessage())) {
                dispatchFailure(AdsError.createSdkInitializeFailError());
            } else {
                dispatchFailure(AdsError.createSdkInitializeFailError(e.getLocalizedMessage()));
            }
            return;
        }

        // web view 多进程初始化
        setupWebViewProcessSuffix(appContext);

        // 初始化google ads
        try {
            initGoogleAds(appContext);
        } catch (NoClassDefFoundError e) {
            return;
        }

        // 配置缓存
        initCacheOnMainThread(appContext);

        // 请求远程配置信息
        requestRemoteConfig(settings);
    }

    private void notifyInitFailed(AdsError error) {
        synchronized (LOCK) {
            // Reset before listeners are called, so a later initialize call starts a new attempt
            // instead of queuing.
            initStatus = INIT_NOTHING;
        }
        AdsLog.v("Initializing %s SDK Failed! %s",
                settings == null ? "" : settings.getApiName(),
                error.getErrorMessage());
        if (!initListeners.isEmpty()) {
            for (OnInitializationListener item : initListeners) {
                if (item != null) {
                    item.onInitializeFailed(error);
                }
            }
        }
        // Cleared after the loop so each queued listener hears about this attempt only once.
        initListeners.clear();
    }

    private void notifyInitSuccess() {
        synchronized (LOCK) {
            initStatus = INIT_COMPLETE;
        }
        AdsLog.v("Initializing %s SDK Success!",
                settings == null ? "" : settings.getApiName());
        if (!initListeners.isEmpty()) {
            for (OnInitializationListener item : initListeners) {
                if (item != null) {
                    item.onInitializeSuccess();
                }
            }
        }
        initListeners.clear();
    }

    private void dispatchFailure(AdsError error) {
        // Both dispatch methods only post the notify call through TaskManager.runMainThread rather
        // than calling it on the current thread.
        TaskManager.getInstance().runMainThread(() -> notifyInitFailed(error));
    }

    private void dispatchSuccess() {
        TaskManager.getInstance().runMainThread(this::notifyInitSuccess);
    }

    private void initCacheOnMainThread(Context context) {
        // The preload is posted rather than run here, and remote config is then requested without
        // waiting for it.
        TaskManager.getInstance().runMainThread(() -> {
            initConfigCache(context);
        });
    }

    private void requestRemoteConfig(AdsSdkSettings settings) {
        AdsLog.i("Start Initializing Configuration...");
        IConfigService configService = ModuleManager.getInstance()
                .getService(IConfigService.class);
        // Both appKey and apiName must be non-blank; otherwise init fails with the generic
        // init-failure error and no request is made.
        if (configService != null && StringUtils.isNotBlank(settings.getAppKey()) && StringUtils.isNotBlank(settings.getApiName())) {
            configService.requestRemoteConfig(settings.getAppKey(), settings.getApiName(),
                    new IConfigService.ConfigCallback() {

                        @Override
                        public void onFailure(AdsError error) {
                            AdsLog.i("Initializing Configuration Failure: %s", error.getErrorMessage());
                            dispatchFailure(error);
                        }

                        @Override
                        public void onSuccess() {
                            // Success is dispatched only from this callback, so isInitialized
                            // stays false until the remote config arrives.
                            AdsLog.i("Initializing Configuration Success...");
                            // 缓存页面配置
                            SiteAdsManager.getInstance().preload(appContext);
                            // 通知配置更新完成
                            dispatchSuccess();
                        }
                    });
        } else {
            dispatchFailure(AdsError.createSdkInitializeFailError());
        }
    }

    /**
     * All seven services are looked up first, then each is null-checked and initialized in turn; a
     * thrown NullPointerException carries its message to the catch in doInitialize. Order matters:
     * deviceService receives configService and privacyService, and eventService receives the
     * cache, device, request and config services.
     */
    private void initServices(Context context, String appId) {
        AdsLog.i("Start Initializing Service...");
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        ICacheService cacheService = ModuleManager.getInstance().getService(ICacheService.class);
        IDeviceInfoService deviceService = ModuleManager.getInstance().getService(IDeviceInfoService.class);
        IRequestService requestService = ModuleManager.getInstance().getService(IRequestService.class);
        IPrivacyService privacyService = ModuleManager.getInstance().getService(IPrivacyService.class);
        IPrebidService prebidService = ModuleManager.getInstance().getService(IPrebidService.class);
        IEventService eventService = ModuleManager.getInstance().getService(IEventService.class);
        // 配置服务
        if (null == configService) {
            throw new NullPointerException("ConfigService is not find!");
        }
        configService.initialize(context, appId);
        // 缓存服务
        if (null == cacheService) {
            throw new NullPointerException("CacheService is not find!");
        }
        cacheService.initialize(context);
        // 设备信息服务
        if (null == deviceService) {
            throw new NullPointerException("DeviceService is not find!");
        }
        deviceService.initialize(context, configService, privacyService);
        // 请求接口服务
        if (null == requestService) {
            throw new NullPointerException("RequestService is not find!");
        }
        requestService.initialize(context);
        // 隐私服务
        if (null == privacyService) {
            throw new NullPointerException("PrivacyService is not find!");
        }
        privacyService.initialize(context);
        // 预竞价服务
        if (null == prebidService) {
            throw new NullPointerException("PrebidService is not find!");
        }
        prebidService.initialize(context);
        // 事件服务
        if (null == eventService) {
            throw new NullPointerException("EventService is not find!");
        }
        eventService.initialize(cacheService, deviceService, requestService, configService);
    }

    public AdsSdkSettings getSettings() {
        // Before initialize stores settings, each call returns a fresh default AdsSdkSettings, so
        // changes made to it are not kept.
        return settings == null ? new AdsSdkSettings() : settings;
    }

    /**
     * A null listener is accepted: it is skipped on completion and ignored by the notify loops.
     * settings must be non-null, since it is read right away.
     */
    public void initialize(AdsSdkSettings settings, OnInitializationListener listener) {
        // sdk已经初始化成功
        if (getInitStatus() == INIT_COMPLETE) {
            if (listener != null) {
                TaskManager.getInstance().runMainThread(listener::onInitializeSuccess);
            }
            return;
        }

        // sdk正在初始化中
        if (getInitStatus() == INITIALIZING) {
            // Joins the running attempt; the settings passed in this call are ignored.
            initListeners.add(listener);
            return;
        }
        // 开始初始化
        initStatus = INITIALIZING;
        // Kept for logging, getSettings and the mute flag that initGoogleAds reads.
        this.settings = settings;
        // 赋值日志
        AdsLog.setDebug(AdsUtils.readVerboseLoggingEnabled() || settings.isLoggingEnabled());
        AdsLog.setEnableLog(AdsUtils.readInfoLoggingEnabled(appContext.getPackageName()));
        // 开始初始化
        AdsLog.v("Initializing %s SDK...", this.settings.getApiName());
        AdsLog.v("SDK Version: " + this.settings.getVersion());
        initListeners.add(listener);
        // Returns at once; the outcome arrives later through the listeners.
        TaskManager.getInstance().runWorkThread(() -> doInitialize(settings));
    }

    public void setDebuggerEnabled(boolean enableDebugger) {
        // Until initialization completes this call does nothing, and the value is not remembered
        // for later.
        if (isInitialized()) {
            IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
            if (null != configService) {
                configService.setDebuggerEnabled(enableDebugger);
            }
        }
    }

    public void setLoggingEnabled(boolean enableLogging) {
        if (isInitialized()) {
            IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
            if (null != configService) {
                configService.setLoggingEnabled(enableLogging);
            }
        }
    }

    public void setAdMuted(boolean adMuted) {
        if (isInitialized()) {
            IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
            if (null != configService) {
                configService.setAdMuted(adMuted);
            }
        }
    }

    public boolean isInitialized() {
        return getInitStatus() == INIT_COMPLETE;
    }

    public String getAppId() {
        if (isInitialized()) {
            IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
            if (null != configService) {
                return configService.getAppId();
            }
        }
        // Empty string both before initialization completes and when no config service is
        // registered.
        return "";
    }

}
