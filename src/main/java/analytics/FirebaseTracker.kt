/*
 * Sends each event to Firebase Analytics as a Bundle built from EventParams. initAd and onAdResult
 * do nothing, so user-property results are not forwarded. Errors during sending are swallowed by
 * runCatching.
 */
package analytics

import android.app.Application

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseTracker : AdCallback {

    override fun initAd(application: Application, debug: Boolean) {
    }

    override fun onAdEvent(eventName: String, params: EventParams) {
        runCatching {
            // toBundle silently drops any value that is not a String, Int, Long, Float, Double or
            // Boolean.
            val bundle = params.toBundle()
            LogUtils.dTag("FirebaseTracker", "event:[$eventName] -> value:[$bundle]")
            FirebaseAnalytics.getInstance(Utils.getApp()).logEvent(eventName, bundle)
        }
    }

    override fun onAdResult(params: EventParams) {

    }

    private companion object
}
