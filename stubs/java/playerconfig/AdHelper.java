// Stand-in for the video SDK's environment settings (package playerconfig, as the SDK names it): app id, name,
// channel, licence location and callback, and the media cache settings.
package playerconfig;

import android.content.Context;

import com.pandora.ttlicense2.LicenseManager;

import app.config.VodConfig;

public final class AdHelper {
    public Context context;
    public String appId, appName, appChannel, licenseUri;
    public LicenseManager.Callback licenseCallback;
    public VodConfig cacheConfig;

    public static final class Builder {
        private final AdHelper settings = new AdHelper();

        public Builder setContext(Context context) { settings.context = context; return this; }
        public Builder setAppId(String appId) { settings.appId = appId; return this; }
        public Builder setAppName(String appName) { settings.appName = appName; return this; }
        public Builder setAppChannel(String appChannel) { settings.appChannel = appChannel; return this; }
        public Builder setLicenseUri(String licenseUri) { settings.licenseUri = licenseUri; return this; }
        public Builder setLicenseCallback(LicenseManager.Callback callback) { settings.licenseCallback = callback; return this; }
        public Builder setCacheConfig(VodConfig cacheConfig) { settings.cacheConfig = cacheConfig; return this; }
        public AdHelper build() { return settings; }
    }
}
