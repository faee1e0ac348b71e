/*
 * Starts the AppLovin SDK with MAX as the mediation provider, and registers a default native ad
 * layout when the object is first used. Settings go on the shared SDK instance before initialize
 * is called. The caller's callback runs once the SDK reports its configuration.
 */
package max.bridge

import android.content.Context
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.seldevio.ads.ad.AdLayout
import com.seldevio.ads.ad.AdLayoutRegistry
import com.seldevio.ads.max.R

object AdSdkInitializer {

    fun initialize2(
        context: Context,
        key: String,
        verboseLogging: Boolean,
        googleAdId: String,
        callBack: () -> Unit
    ) {

        // This goes on the same singleton that is initialized below, so the setting must be made
        // before the initialize call.
        AppLovinSdk.getInstance(context).settings.setExtraParameter(
            "disable_sensor_data_collection",
            "true"
        )
        val builder: AppLovinSdkInitializationConfiguration.Builder =
            AppLovinSdkInitializationConfiguration.builder(key, context)
                .setMediationProvider(
                    AppLovinMediationProvider.MAX
                )
        // Verbose logging is only turned on, never off, so a false flag keeps whatever setting the
        // SDK already has.
        if (verboseLogging) {
            AppLovinSdk.getInstance(context).settings.setVerboseLogging(true)
        }
        AppLovinSdk.getInstance(context)
            .initialize(builder.build()) { invokeCallback(callBack, it) }
    }


    /**
     * Runs the caller's no-argument callback once initialization completes; the configuration
     * object is not passed on.
     */
    private fun invokeCallback(callback: () -> Unit, configuration: AppLovinSdkConfiguration) {
        callback.invoke()
    }

    // Registers the MAX native ad layout as the default one
    init {
        // An object's init block runs once, on first access, so this layout is registered before
        // any initialize2 call runs.
        AdLayoutRegistry.setDefaultLayout(
            AdLayout(R.layout.ads_max_layout_native_ad).apply {
                iconViewId = R.id.view_id_icon
                titleViewId = R.id.view_id_title
                advertiserViewId = R.id.view_id_advertise
                bodyViewId = R.id.view_id_content
                mediaViewId = R.id.view_id_media
                optionsViewId = R.id.view_id_options
                callToActionViewId = R.id.view_id_action
            }
        )
    }
}
