/*
 * Reads and writes values in the default MMKV instance, fetched on every call, so MMKV must be
 * initialised before any method runs; isIndonesiaEnabled and onTabSwitched are aliases.
 */
package com.fentalix.beetsshort.util.sp

import com.tencent.mmkv.MMKV

object SpManager {

    fun getString(key: String): String {
        return MMKV.defaultMMKV().decodeString(key, "") ?: ""
    }

    fun isShowInLanguage(): Boolean {
        return MMKV.defaultMMKV().decodeBool("app_set_show_in_language", true)
    }

    fun isIndonesiaEnabled() = isShowInLanguage()

    fun setString(key: String, strategy: String) {
        MMKV.defaultMMKV().encode(key, strategy)
    }

    fun onTabSwitched() = recordClick()

    fun recordClick() {
        MMKV.defaultMMKV().encode("user_has_click_any", true)
    }
}
