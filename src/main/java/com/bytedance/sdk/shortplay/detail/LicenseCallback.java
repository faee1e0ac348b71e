/*
 * Receives license manager callbacks and only writes each update or load outcome to the log, with
 * the license id, path or exception; it keeps no state.
 */
package com.bytedance.sdk.shortplay.detail;

import com.pandora.ttlicense2.LicenseManager;

/**
 * Logs license load and update events.
 */
final class LicenseCallback implements LicenseManager.Callback {
    @Override
    public void onLicenseUpdateSuccess(String id, String path) {
        Logger.log("license update success, ", id, ", ", path);
    }

    @Override
    public void onLicenseUpdateError(String id, Exception e, boolean newLicense) {
        // Error callbacks pass the exception to the logger separately, along with whether a new
        // license was involved.
        Logger.log("license update error, " + id + ", " + newLicense, e);
    }

    @Override
    public void onLicenseUpdateRetry(String id) {
        Logger.log("license update retry, ", id);
    }

    @Override
    public void onLicenseLoadSuccess(String id, String path) {
        Logger.log("license load success, id is ", path);
    }

    @Override
    public void onLicenseLoadError(String id, Exception e, boolean newLicense) {
        Logger.log("license load error, " + id + ", " + newLicense, e);
    }

    @Override
    public void onLicenseLoadRetry(String id) {
        Logger.log("license load retry, ", id);
    }
}
