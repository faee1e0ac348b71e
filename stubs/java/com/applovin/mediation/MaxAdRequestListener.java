// Stand-in for the AppLovin MAX SDK (ad service): told when an ad request starts.
package com.applovin.mediation;

public interface MaxAdRequestListener {
    void onAdRequestStarted(String adUnitId);
}
