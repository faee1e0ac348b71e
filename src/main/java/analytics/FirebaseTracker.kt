package analytics

import android.app.Application

import com.blankj.utilcode.util.LogUtils

import firebaseanalytics.FirebaseHub
import firebasecore.FirebaseModule

class FirebaseTracker : AdCallback {

    override fun initAd(application: Application, debug: Boolean) {
    }

    override fun onAdEvent(eventName: String, params: EventParams) {
        runCatching {
            val bundle = params.toBundle()
            LogUtils.zzj("FirebaseTracker", "event:[$eventName] -> value:[$bundle]")
            FirebaseHub.get(FirebaseModule.instance).logEvent(eventName, bundle)
        }
    }

    override fun onAdResult(params: EventParams) {

    }

    private companion object
}
