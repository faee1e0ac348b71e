// Stand-in for the AppLovin MAX SDK (ad service): the paid revenue of a shown ad.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
