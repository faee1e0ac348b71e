/*
 * Keeps language, advertising id, attribution source, token and version name in the "sp_token"
 * store through SPUtils. The store is opened lazily on first access and then reused; unset strings
 * read as empty.
 */
package com.fentalix.beetsshort.util.sp

import com.blankj.utilcode.util.SPUtils
import java.util.Locale

object UserInfo {
    private val storeLazy = lazy {
        SPUtils.getInstance("sp_token")
    }

    private val store: SPUtils
        get() = storeLazy.value

    fun getLanguage(): String {
        return store.getString("app_language", "")
    }

    fun getGaid(): String {
        return store.getString("app_google_ad_id", "")
    }

    val userType: String get() {
        return store.getString("app_media_source", "organic")
    }

    val token: String get() {
        return store.getString("app_token", "")
    }

    /**
     * Alias of setLanguage; both write the same key.
     */
    fun saveLanguage(key: String) = setLanguage(key)

    fun setLanguage(key: String) {
        store.put("app_language", key)
    }

    fun setAdvertisingId(gaid: String) {
        store.put("app_google_ad_id", gaid)
    }

    /**
     * Normalised before saving, so "Google Ads" is stored as "googleads"; userType reads it back
     * and returns "organic" when it was never set.
     */
    fun setAttribution(mediaSource: String) {
        store.put(
            "app_media_source",
            mediaSource.lowercase(Locale.ROOT).replace(" ", "")
        )
    }

    fun setVersionName(versionName: String) {
        store.put("app_version_name", versionName)
    }
}
