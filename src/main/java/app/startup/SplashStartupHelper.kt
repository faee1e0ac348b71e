/*
 * Handles splash-ad bookkeeping and startup language selection. A splash ad counts as protected
 * while its stored show count is below the configured free count. Each call to recordSplashShow
 * logs and tracks the protected case and then bumps the count. A first-splash analytics event is
 * sent at most once per stored flag. The app language comes from the saved user setting, or from
 * the device locale when nothing is saved. Counters and flags live in AdConfig, CommonConfig and
 * UserInfo, so they persist between calls. recordSplashShow reads the count through
 * isProtectActive before it increments it.
 */
package app.startup

import android.content.Context
import analytics.AnalyticsHub
import analytics.EventName
import analytics.EventParams
import analytics.ParamKey
import app.ads.report.AdFormat
import app.ads.report.AdTracker
import app.util.AppLogger
import com.bytedance.sdk.shortplay.api.PSSDK
import com.hjq.language.LocaleContract
import com.hjq.language.MultiLanguages
import com.fentalix.beetsshort.util.mmkv.AdConfig
import com.fentalix.beetsshort.util.mmkv.CommonConfig
import com.fentalix.beetsshort.util.sp.UserInfo
import drama.video.ListViewModel
import java.util.Locale

open class SplashStartupHelper : ListViewModel() {
    fun recordSplashShow() {
        // Example with a free count of 2: the first call sees 0 < 2 and the second sees 1 < 2, so
        // both take this branch. The third call sees 2 < 2, which is false.
        if (isProtectActive() && AdConfig.isDramaSplashAdShow) {
            val logger = AppLogger
            logger.logShortVideo("开屏广告新手保护期")
            // Setting this flag here makes a later markFirstSplash skip its first-splash event.
            CommonConfig.isHasLogFirstSplashAdShowEvent = true
            AdTracker.trackSceneReach(AdFormat.Splash, "normal_start", "not_show_new_protect")
        }
        val adConfig = AdConfig
        // The count grows on every call, protected or not, which is what eventually ends the
        // protection window.
        adConfig.dramaSplashAdHasShowCount = adConfig.dramaSplashAdHasShowCount + 1
    }

    fun isProtectActive(): Boolean {
        val adConfig2 = AdConfig
        val configProtect = adConfig2.dramaSplashAdShowFreeCount
        val hasShowCount = adConfig2.dramaSplashAdHasShowCount
        // This is a strict comparison, so a configured free count of 0 or less never protects any
        // show.
        val isProtect = hasShowCount < configProtect
        val logger2 = AppLogger
        logger2.logShortVideo("splashAd_configProtect=" + configProtect + "_hasShowCount=" + hasShowCount + "_isProtect=" + isProtect)
        return isProtect
    }

    fun markFirstSplash() {
        val common = CommonConfig
        if (!common.isHasLogFirstSplashAdShowEvent) {
            // The flag is set before tracking, so repeated calls send the event at most once.
            common.isHasLogFirstSplashAdShowEvent = true
            AnalyticsHub.trackTypedEvent(EventName.FIRST_SPLASH) {
                putEventString(
                    ParamKey.SHOW,
                    "first_splash"
                )
                Unit
            }
        }
    }
    fun applyLanguage(context: Context) {
        val userInfo = UserInfo
        val language = userInfo.getLanguage()
        // A non-empty saved code is applied directly. A code outside the listed values changes
        // nothing here, but it is still passed to PSSDK below.
        if (language.length > 0) {
            when (language) {
                "en" -> MultiLanguages.setAppLanguage(context, LocaleContract.getEnglishLocale())
                "in" -> MultiLanguages.setAppLanguage(context, LocaleContract.getIndonesiaLocale())
                "ja" -> MultiLanguages.setAppLanguage(context, LocaleContract.getJapaneseLocale())
                "ko" -> MultiLanguages.setAppLanguage(context, LocaleContract.getKoreanLocale())
                "pt" -> MultiLanguages.setAppLanguage(context, LocaleContract.getPortugalLocale())
                "zh_hans" -> MultiLanguages.setAppLanguage(
                    context,
                    LocaleContract.getSimplifiedChineseLocale()
                )

                "zh_hant" -> MultiLanguages.setAppLanguage(
                    context,
                    LocaleContract.getTraditionalChineseLocale()
                )
            }
        } else {
            val locale = Locale.getDefault()
            AppLogger.logShortVideo("Language=" + locale.getLanguage())
            // Any Chinese-language locale enters this branch. Only a country that matches the
            // simplified locale gives zh_hans; every other country gives zh_hant.
            if (MultiLanguages.equalsLanguage(
                    locale,
                    LocaleContract.getSimplifiedChineseLocale()
                )
            ) {
                if (MultiLanguages.equalsCountry(
                        locale,
                        LocaleContract.getSimplifiedChineseLocale()
                    )
                ) {
                    // Saving the chosen code means later calls take the saved-language branch
                    // instead of checking the locale again.
                    userInfo.setLanguage("zh_hans")
                    MultiLanguages.setAppLanguage(
                        context,
                        LocaleContract.getSimplifiedChineseLocale()
                    )
                } else {
                    userInfo.setLanguage("zh_hant")
                    MultiLanguages.setAppLanguage(
                        context,
                        LocaleContract.getTraditionalChineseLocale()
                    )
                }
            } else if (MultiLanguages.equalsLanguage(locale, LocaleContract.getEnglishLocale())) {
                userInfo.setLanguage("en")
                MultiLanguages.setAppLanguage(context, LocaleContract.getEnglishLocale())
            } else if (MultiLanguages.equalsLanguage(locale, LocaleContract.getIndonesiaLocale())) {
                userInfo.setLanguage("in")
                MultiLanguages.setAppLanguage(context, LocaleContract.getIndonesiaLocale())
            } else if (MultiLanguages.equalsLanguage(locale, LocaleContract.getJapaneseLocale())) {
                userInfo.setLanguage("ja")
                MultiLanguages.setAppLanguage(context, LocaleContract.getJapaneseLocale())
            } else if (MultiLanguages.equalsLanguage(locale, LocaleContract.getKoreanLocale())) {
                userInfo.setLanguage("ko")
                MultiLanguages.setAppLanguage(context, LocaleContract.getKoreanLocale())
            } else if (MultiLanguages.equalsLanguage(locale, LocaleContract.getPortugalLocale())) {
                userInfo.setLanguage("pt")
                MultiLanguages.setAppLanguage(context, LocaleContract.getPortugalLocale())
            } else {
                // Any device language not matched above falls back to English and is saved as
                // "en".
                userInfo.setLanguage("en")
                MultiLanguages.setAppLanguage(context, LocaleContract.getEnglishLocale())
            }
        }
        // In both branches PSSDK receives the stored code rather than the locale, so the content
        // language follows the saved setting.
        PSSDK.setContentLanguage(userInfo.getLanguage())
    }
}
