/*
 * Base for load listeners that carry the ad unit id they were registered for and receive a single
 * timeout, success or failure outcome.
 */
package org.tellevo.ads.core.internal;

public abstract class AdLoadCallback {

    private final String adUnitId;

    public AdLoadCallback(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public abstract void onTimeout();

    public abstract void onLoaded();

    public abstract void onLoadFailed();
}
