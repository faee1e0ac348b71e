// Stand-in for Google Mobile Ads (play-services-ads, not served here): only the members the in-tree ad SDK calls.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
