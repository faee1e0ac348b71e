// Stand-in for the video SDK's environment start (package playerenv, as the SDK names it): keeps the settings as
// the running video SDK and hands the licence to the licence service stand-in, which refuses it.
package playerenv;

import com.pandora.ttlicense2.LicenseManager;

import playerconfig.AdHelper;

public final class PlayerEnv {
    static volatile AdHelper current;

    public static void init(AdHelper settings) {
        current = settings;
        LicenseManager.addLicense(settings.licenseUri, settings.licenseCallback);
    }

    public static AdHelper getCurrent() {
        return current;
    }
}
