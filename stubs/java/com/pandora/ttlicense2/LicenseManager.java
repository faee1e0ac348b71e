// Stand-in for the video SDK's licence service (com.pandora.ttlicense2): it checks no licence and grants none.
// Every licence it is handed is refused through the callback's load error.
package com.pandora.ttlicense2;

public final class LicenseManager {
    public interface Callback {
        void onLicenseUpdateSuccess(String id, String path);
        void onLicenseUpdateError(String id, Exception e, boolean newLicense);
        void onLicenseUpdateRetry(String id);
        void onLicenseLoadSuccess(String id, String path);
        void onLicenseLoadError(String id, Exception e, boolean newLicense);
        void onLicenseLoadRetry(String id);
    }

    public static void addLicense(String uri, Callback callback) {
        if (callback != null) {
            callback.onLicenseLoadError(uri, new Exception("the licence service stand-in grants no licence"), false);
        }
    }
}
