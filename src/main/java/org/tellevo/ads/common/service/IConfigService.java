/*
 * Defines the configuration service: it is set up with a context and app id and holds debugger,
 * logging and mute switches. It fetches remote config and site templates asynchronously through
 * callbacks, and answers per-format and per-placement questions such as countdown times, ad unit
 * info and whether each ad source should be requested.
 */
package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.module.spi.IService;

public interface IConfigService extends IService {

    void initialize(@NonNull Context context, @NonNull String appId);

    void setDebuggerEnabled(boolean isEnabled);
    boolean isDebuggerEnabled();
    void setLoggingEnabled(boolean isEnabled);

    /**
     * ConfigCallback.onSuccess carries no data, so a caller that needs values after a successful
     * request gets them through this interface's getters.
     */
    void requestRemoteConfig(@NonNull String url, @NonNull String appId, @NonNull ConfigCallback callback);

    void requestSiteTemplate(@NonNull String appId, @NonNull TemplateCallback callback);
    boolean isAdMuted();
    void setAdMuted(boolean isMuted);
    @NonNull
    String getAppId();

    @NonNull
    String getSdkName();

    @NonNull
    String getSdkVersion();

    /**
     * This may return null, so callers must check before using the context.
     */
    @Nullable
    Context getContext();

    boolean shouldRequestGoogle(@NonNull String sdkName);

    boolean shouldRequestAdServer();

    boolean shouldRequestSite(@NonNull AdsFormat format, @NonNull String currentFormat);
    int getAdCountdownTime(@NonNull AdsFormat format);

    /**
     * The result may be null, so check it before passing it to getAdCountdownTime or
     * getAdUnitInfo, which require a non-null format.
     */
    @Nullable
    AdsFormat getAdsFormat(@NonNull String placementId);

    @NonNull
    String getAdUnitInfo(@NonNull AdsFormat format, @NonNull String placementId);

    @NonNull
    String getSiteSubDomain();

    @NonNull
    String getAdOrderId();

    @NonNull
    String getSiteBidDomain();

    interface TemplateCallback{

        void onSuccess(@NonNull String siteTemplate);

        void onFailure(@NonNull AdsError error);
    }

    interface ConfigCallback {

        void onSuccess();

        void onFailure(@NonNull AdsError error);
    }
}
