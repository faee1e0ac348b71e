/*
 * Holds the app id, a weakly held context, the SDK settings and a parsed ad configuration, and
 * answers ad-configuration queries from them. initialize must run first: it obtains the request
 * and device-info services, reads the settings and loads the last persisted configuration from
 * SpManager, so queries can be answered before any network refresh. requestRemoteConfig posts the
 * app's identity to "/app/init" and persists and swaps in a usable response. requestSiteTemplate
 * fetches a template URL per domain and falls back to a per-domain cached URL. The query methods
 * read only the in-memory adsConfiguration and return 0, "", null or false when any part of it is
 * missing.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.utils.SpManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.AdsSdkSettings;
import org.tellevo.ads.core.AdsUtils;

public class ConfigServiceImpl implements IConfigService {

    private static final String mTag = "ConfigService";

    /**
     * Set by initialize; requestRemoteConfig refuses to run unless it is exactly 8 characters
     * long.
     */
    private String appId;

    /**
     * Starts as a reference to null, so getContext returns null before initialize; being weak, it
     * does not keep the Context from being collected.
     */
    private WeakReference<Context> contextRef = new WeakReference<>(null);

    /**
     * Loaded from persisted JSON in initialize and replaced by a usable remote response; it can be
     * null, so every reader checks it first.
     */
    private AdsResponse adsConfiguration;
    private AdsSdkSettings sdkSettings;

    /**
     * Both services come from ModuleManager in initialize and stay null before then; the methods
     * that use them guard against null.
     */
    private IRequestService requestService;
    private IDeviceInfoService deviceInfoService;

    @Override
    public int getAdCountdownTime(@NonNull AdsFormat format) {
        // Without an ad config, every format gets a countdown of 0.
        AdOrderInfo adConfig = adsConfiguration == null ? null : adsConfiguration.getAdConfig();
        if (adConfig == null) {
            return 0;
        }

        int countdownTime = 0;
        // Each interstitial variant shares one value and each rewarded variant shares another; any
        // format not listed here keeps 0.
        if (format == AdsFormat.INTERSTITIAL || format == AdsFormat.INTERSTITIAL_H5) {
            countdownTime = adsConfiguration.getAdConfig().getInterstitialCountdown();
        } else if (format == AdsFormat.REWARDED || format == AdsFormat.REWARDED_H5) {
            countdownTime = adsConfiguration.getAdConfig().getRewardedCountdown();
        } else if (format == AdsFormat.REWARDED_INTERSTITIAL) {
            countdownTime = adsConfiguration.getAdConfig().getRewardedInterstitialCountdown();
        }

        AdsLog.iTag(mTag, "ad format: %s, countdown: %d", format.getLabel(), countdownTime);

        return countdownTime;
    }

    @Override
    @NonNull
    public String getAdOrderId() {
        // A missing config and an empty order id both give "", so callers never receive null.
        if (adsConfiguration == null || adsConfiguration.getAdConfig() == null || TextUtils.isEmpty(adsConfiguration.getAdConfig().getOrderId())) {
            return "";
        }

        return adsConfiguration.getAdConfig().getOrderId();
    }

    @Override
    @NonNull
    public String getAdUnitInfo(@NonNull AdsFormat format, @NonNull String adUnitId) {

        // Only these five formats are looked up in the site ad units; every other format falls
        // through to "".
        if (format == AdsFormat.INTERSTITIAL || format == AdsFormat.REWARDED || format == AdsFormat.REWARDED_INTERSTITIAL
                || format == AdsFormat.INTERSTITIAL_H5 || format == AdsFormat.REWARDED_H5) {
            if (adsConfiguration == null || adsConfiguration.getAdUnits() == null) {
                return "";
            }

            // Returns the raw JSON of the unit's bid info; an unknown unit or one without raw JSON
            // gives "".
            BidInfo bidInfo = adsConfiguration.getAdUnits().getSiteAds().get(adUnitId);
            if (bidInfo == null) {
                return "";
            }

            if (bidInfo.getRawJson() != null) {
                return bidInfo.getRawJson();
            }

        }

        return "";
    }

    @Override
    @Nullable
    public AdsFormat getAdsFormat(@NonNull String adUnitId) {
        if (adsConfiguration == null || adsConfiguration.getAdUnits() == null) {
            return null;
        }

        // A missing key and a key mapped to null both end in null.
        if (!adsConfiguration.getAdUnits().getSiteAds().containsKey(adUnitId)) {
            return null;
        }

        BidInfo bidInfo = adsConfiguration.getAdUnits().getSiteAds().get(adUnitId);
        if (bidInfo == null) {
            return null;
        }

        return bidInfo.getFormat();
    }

    @Override
    @NonNull
    public String getAppId() {

        // Reported as "" whenever StringUtils.isBlank flags it, which keeps the @NonNull contract.
        if (StringUtils.isBlank(appId)) {
            return "";
        }

        return appId;
    }

    @Override
    @Nullable
    public Context getContext() {
        return contextRef.get();
    }

    @Override
    @NonNull
    public String getSdkName() {
        // sdkSettings stays null until initialize, so the name is "" before then.
        if (sdkSettings != null) {
            return sdkSettings.getName();
        }
        return "";
    }

    @Override
    @NonNull
    public String getSdkVersion() {
        if (sdkSettings != null) {
            return sdkSettings.getVersion();
        }
        return "";
    }

    @Override
    @NonNull
    public String getSiteBidDomain() {
        if (adsConfiguration == null || adsConfiguration.getAdConfig() == null || TextUtils.isEmpty(adsConfiguration.getAdConfig().getSiteDomain())) {
            return "";
        }

        return adsConfiguration.getAdConfig().getSiteDomain();
    }

    @Override
    @NonNull
    public String getSiteSubDomain() {
        if (adsConfiguration == null || adsConfiguration.getAdConfig() == null || TextUtils.isEmpty(adsConfiguration.getAdConfig().getSiteSubDomain())) {
            return "";
        }

        return adsConfiguration.getAdConfig().getSiteSubDomain();
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull String appId) {
        // All fields are filled here; every method that relies on services, settings or context
        // depends on this call.
        this.appId = appId;
        this.contextRef = new WeakReference<>(context);
        this.requestService = ModuleManager.getInstance().getService(IRequestService.class);
        this.deviceInfoService = ModuleManager.getInstance().getService(IDeviceInfoService.class);
        this.sdkSettings = AdsSdk.getInstance(context).getSettings();

        // Restoring the saved configuration lets the should-request checks and lookups work before
        // requestRemoteConfig completes, or when it fails.
        String configuration = SpManager.getInstance(context).getAdsConfiguration();
        this.adsConfiguration = AdsResponse.parse(configuration);
    }

    @Override
    public boolean isAdMuted() {
        // Reports false until initialize supplies the settings.
        return sdkSettings != null && sdkSettings.isMuted();
    }

    @Override
    public boolean isDebuggerEnabled() {
        return sdkSettings != null && sdkSettings.isDebuggerEnabled();
    }

    @Override
    public void requestRemoteConfig(@NonNull String adUnitId, @NonNull String adType, @NonNull ConfigCallback callback) {

        // The checks run in this order: missing app id, wrong length, lost context, missing
        // request service. Each one fails the callback synchronously and skips the network.
        if (TextUtils.isEmpty(appId)) {
            AdsError error = AdsError.createNoAppIdError(adUnitId, adType);

            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }

        int appIdLength = appId.length();
        // For example, an 8-character id passes, while a 7- or 9-character id fails with the
        // invalid-app-id error.
        if (appIdLength != 8) {
            AdsError error = AdsError.createAppIdInvalidError();

            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }

        final Context context = contextRef.get();
        if (context == null) {
            AdsError error = AdsError.createContextError();

            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }

        if (requestService == null) {
            final AdsError error = AdsError.createSdkInitializeFailError();

            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }

        // The body identifies the app by its id, its package name and a signature hash computed by
        // AdsUtils with the algorithm name "MD5".
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("app_id", appId);
        requestBody.put("bundle", context.getPackageName());
        requestBody.put("signature", AdsUtils.getAppSignaturesHash(context, "MD5"));

        requestService.request("/app/init", requestBody, new IRequestService.RequestListener() {
            @Override
            public void onSuccess(Object response) {

                // The cast relies on the request service delivering a JSONObject on success.
                final JSONObject responseJson = (JSONObject) response;

                AdsLog.iTag(mTag, "Request Remote Configuration onSuccess: %s" ,responseJson);

                AdsResponse adsConfig = AdsResponse.parse(responseJson.toString());
                AdsLog.iTag(mTag, "Ads Configuration: %s", adsConfig);

                // Only a parsed response with non-empty raw JSON is persisted and replaces the
                // in-memory config; otherwise the previous config is kept.
                if (adsConfig != null && !TextUtils.isEmpty(adsConfig.getRawJson())) {
                    final SpManager spManager = SpManager.getInstance(context);
                    spManager.saveAdsConfiguration(adsConfig.getRawJson());

                    adsConfiguration = adsConfig;
                }

                // Succeeds whenever some configuration is held, including an earlier one. For
                // example, an unusable response with a config restored at initialize still calls
                // onSuccess.
                if (adsConfiguration == null) {
                    callback.onFailure(AdsError.createSdkInitializeFailError());
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                AdsLog.iTag(mTag, "Request Remote Configuration onFailed: %s" ,errorMessage);

                // A network failure falls back to the configuration from initialize or an earlier
                // refresh; it fails only when none exists.
                if (adsConfiguration == null) {
                    callback.onFailure(AdsError.createSdkInitializeFailError(errorMessage));
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void requestSiteTemplate(@NonNull String domain, @NonNull TemplateCallback callback) {
        // The checks are: no request service, then a lost context, then a blank domain, which is
        // reported as no fill.
        if (requestService == null) {
            AdsError error = AdsError.createSdkInitializeFailError();

            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }

        final Context context = contextRef.get();
        if (context == null) {
            AdsError error = AdsError.createContextError();

            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }

        if (StringUtils.isBlank(domain)) {
            AdsError error = AdsError.createAdNotFillError();

            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }

        final SpManager spManager = SpManager.getInstance(context);
        // The cached URL is read before the request so that both callbacks can fall back to it.
        final String cachedUrl = spManager.getTemplateUrl(domain);

        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("domain", domain);

        requestService.request("/app/h5/template", requestBody, new IRequestService.RequestListener() {
            @Override
            public void onSuccess(Object response) {

                final JSONObject responseJson = (JSONObject) response;

                AdsLog.iTag(mTag, "Request Remote Template onSuccess: %s", responseJson);

                String url = responseJson.optString("url", "");
                AdsLog.iTag(mTag, "Template Url: %s", url);

                // A blank URL from the server never overwrites the cache; the cached URL is served
                // if present, otherwise the callback reports no fill.
                if (StringUtils.isBlank(url)) {
                    if (StringUtils.isNotBlank(cachedUrl)) {
                        AdsLog.iTag(mTag, "Load Cache Template Url: %s", cachedUrl);
                        callback.onSuccess(cachedUrl);

                        return;
                    }

                    AdsError error = AdsError.createAdNotFillError();

                    AdsLog.e(error.getErrorMessage());
                    callback.onFailure(error);

                    return;
                }

                // A fresh URL replaces the cached one for this domain before the callback receives
                // it.
                spManager.saveTemplateUrl(domain, url);
                callback.onSuccess(url);
            }

            @Override
            public void onFailed(String errorMessage) {

                // On failure a cached URL still counts as success, so only a domain with nothing
                // cached reports no fill.
                if (StringUtils.isNotBlank(cachedUrl)) {
                    AdsLog.iTag(mTag, "Load Cache Template Url: %s", cachedUrl);
                    callback.onSuccess(cachedUrl);

                    return;
                }

                AdsLog.iTag(mTag, "Request Remote Template onFailed: %s" ,errorMessage);
                callback.onFailure(AdsError.createAdNotFillError());
            }
        });
    }

    @Override
    public void setAdMuted(boolean muted) {

        AdsLog.d("setAdMuted(muted=%s)", muted);

        // The MobileAds app mute below is applied even when sdkSettings is null.
        if (sdkSettings != null) {
            sdkSettings.setMuted(muted);
        }

        MobileAds.setAppMuted(muted);
    }

    @Override
    public void setDebuggerEnabled(boolean enabled) {
        AdsLog.d("setDebuggerEnabled(enabled=%s)", enabled);

        if (sdkSettings != null) {
            sdkSettings.setDebuggerEnabled(enabled);
        }

        // The device-info service is notified after the new flag is stored in the settings.
        if (deviceInfoService != null) {
            deviceInfoService.changeDeviceDebugger();
        }
    }

    @Override
    public void setLoggingEnabled(boolean enabled) {
        AdsLog.i("setLoggingEnabled(enabled=%s)", enabled);

        if (sdkSettings != null) {
            sdkSettings.setLoggingEnabled(enabled);
        }

        // AdsLog's debug switch changes even when sdkSettings is null.
        AdsLog.setDebug(enabled);
    }

    @Override
    public boolean shouldRequestAdServer() {
        // An emulator disables ad-server requests before the configuration is even consulted.
        if (deviceInfoService != null && deviceInfoService.deviceIsEmulator()) {
            return false;
        }

        if (adsConfiguration == null || adsConfiguration.getAdStatus() == null) {
            return false;
        }

        return adsConfiguration.getAdStatus().getAdServerStatus();
    }

    @Override
    public boolean shouldRequestGoogle(@NonNull String adUnitId) {
        if (adsConfiguration == null || adsConfiguration.getAdStatus() == null) {
            return false;
        }

        // A unit configured as INTERSTITIAL_H5 or REWARDED_H5 never goes to Google. Unknown units
        // and other formats fall through to the getGamStatus flag.
        if (adsConfiguration.getAdUnits() != null && adsConfiguration.getAdUnits().getSiteAds().containsKey(adUnitId)) {
            BidInfo bidInfo = adsConfiguration.getAdUnits().getSiteAds().get(adUnitId);

            if (bidInfo != null && (bidInfo.getFormat() == AdsFormat.INTERSTITIAL_H5 || bidInfo.getFormat() == AdsFormat.REWARDED_H5)) {
                return false;
            }
        }

        return adsConfiguration.getAdStatus().getGamStatus();
    }

    @Override
    public boolean shouldRequestSite(@NonNull AdsFormat format, @NonNull String adUnitId) {
        if (adsConfiguration != null && adsConfiguration.getAdStatus() != null) {

            // A site request needs one of these five formats, present ad units, a true getH5Status
            // flag and the unit listed in siteAds.
            if (!(format == AdsFormat.INTERSTITIAL || format == AdsFormat.REWARDED || format == AdsFormat.REWARDED_INTERSTITIAL
                    || format == AdsFormat.REWARDED_H5 || format == AdsFormat.INTERSTITIAL_H5)) {
                return false;
            }

            if (adsConfiguration.getAdUnits() == null) {
                return false;
            }

            boolean siteStatus = adsConfiguration.getAdStatus().getH5Status();
            boolean containsKey = adsConfiguration.getAdUnits().getSiteAds().containsKey(adUnitId);

            return siteStatus && containsKey;
        } else {
            // Logs when the config or its status is missing, then returns false.
            AdsLog.eTag(mTag, "ads config status is null!");
        }

        return false;
    }
}
