/*
 * Gives every MaxRewardedAdListener callback an empty body, so subclasses override only the events
 * they handle.
 */
package max.bridge

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

abstract class MaxRewardedAdListenerAdapter : MaxRewardedAdListener {
    /**
     * The reward is ignored here, so a subclass must override this to grant anything to the user.
     */
    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {

    }

    override fun onAdLoaded(ad: MaxAd) {

    }

    override fun onAdDisplayed(ad: MaxAd) {

    }

    override fun onAdHidden(ad: MaxAd) {

    }

    override fun onAdClicked(ad: MaxAd) {

    }

    override fun onAdLoadFailed(placementId: String, error: MaxError) {

    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

    }
}
