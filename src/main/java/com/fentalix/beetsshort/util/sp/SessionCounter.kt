/*
 * Keeps per-user flags, counters and identifiers in the private "sp_user" preferences file. Each
 * accessor reuses the shared prefs field, reopening it through AppApplication when it is null. It
 * then reads a key with a fixed default or writes one with apply(). Some members are aliases:
 * isAutoEnabled and setAutoEnabled delegate to the auto-unlock pair, and hasShowPreferredPop reads
 * the key that setTagPageShown writes. With no stored keys, the defaults read as a new user with
 * auto-unlock on, no coins, no tags and an install version of -1.
 */
package com.fentalix.beetsshort.util.sp

import android.content.Context
import android.content.SharedPreferences
import com.fentalix.beetsshort.AppApplication
import androidx.core.content.pm.PackageInfoCompat

object SessionCounter {
    /**
     * Returns the object itself; both access styles reach the same state.
     */
    val instance get() = this

    private fun getPrefs(): SharedPreferences {
        return AppApplication.getInstance().getSharedPreferences("sp_user", 0)
    }

    private var prefs: SharedPreferences? = getPrefs()

    /**
     * Getter and setter must keep this exact key string; it defaults to true.
     */
    fun isAutoUnlockShortPlay(): Boolean {
        if (prefs == null) {
            prefs = getPrefs()
        }
        return prefs?.getBoolean("sp_auto_unlock_shor_play", true) ?: true
    }

    /**
     * Read from "sp_ad_watch_count"; 0 when absent.
     */
    val times: Int get() {
        if (prefs == null) {
            prefs = getPrefs()
        }
        return prefs?.getInt("sp_ad_watch_count", 0) ?: 0
    }

    val isShowWatchFullEpGuide: Boolean get() {
        if (prefs == null) {
            prefs = getPrefs()
        }
        return prefs?.getBoolean("sp_user_show_watch_full_ep_guide", false) ?: false
    }

    var lastPushTime: Long get() {
        if (prefs == null) {
            prefs = getPrefs()
        }
        return prefs?.getLong("sp_user_last_push_show_time", 0L) ?: 0L
    }
    set(value) {
        if (prefs == null) {
            prefs = getPrefs()
        }
        prefs?.edit()?.putLong("sp_user_last_push_show_time", value)?.apply()
    }

    val isNewUser: Boolean get() {
        if (prefs == null) {
            prefs = getPrefs()
        }
        return prefs?.getBoolean("app_new_user", true) ?: true
    }

    fun getUserCoins(): Int {
        if (prefs == null) {
            prefs = getPrefs()
        }
        return prefs?.getInt("app_user_coins", 0) ?: 0
    }

    fun getFirstInstallVersionCode(): Long {
        if (prefs == null) {
            prefs = getPrefs()
        }
        // -1 means saveFirstInstallVersionCode has never stored a value.
        return prefs?.getLong("sp_user_first_install_version_code", -1L) ?: -1L
    }

    val userId: String get() {
        if (prefs == null) {
            prefs = getPrefs()
        }
        return prefs?.getString("app_user_id", "") ?: ""
    }

    fun getUserTagsList(): String {
        if (prefs == null) {
            prefs = getPrefs()
        }
        return prefs?.getString("sp_user_tags_list", "[]") ?: "[]"
    }

    /**
     * Shares "sp_user_has_show_preferred" with setTagPageShown.
     */
    val hasShowPreferredPop: Boolean get() {
        if (prefs == null) {
            prefs = getPrefs()
        }
        return prefs?.getBoolean("sp_user_has_show_preferred", false) ?: false
    }

    fun isAutoEnabled() = isAutoUnlockShortPlay()

    fun setAutoEnabled(value: Boolean) = setAutoUnlockShortPlay(value)

    fun setAutoUnlockShortPlay(value: Boolean) {
        if (prefs == null) {
            prefs = getPrefs()
        }
        prefs?.edit()?.putBoolean("sp_auto_unlock_shor_play", value)?.apply()
    }

    fun setTagPageShown(value: Boolean) {
        if (prefs == null) {
            prefs = getPrefs()
        }
        prefs?.edit()?.putBoolean("sp_user_has_show_preferred", value)?.apply()
    }

    fun setOnceAskNotificationsPermission(value: Boolean) {
        if (prefs == null) {
            prefs = getPrefs()
        }
        prefs?.edit()?.putBoolean("once_ask_notifications_permission", value)?.apply()
    }

    fun setQianDaiAdRemindCount(value: Int) {
        if (prefs == null) {
            prefs = getPrefs()
        }
        prefs?.edit()?.putInt("sp_user_qian_dai_ad_remind_count", value)?.apply()
    }

    fun setShowWatchFullEpGuide(value: Boolean) {
        if (prefs == null) {
            prefs = getPrefs()
        }
        prefs?.edit()?.putBoolean("sp_user_show_watch_full_ep_guide", value)?.apply()
    }

    /**
     * Each call overwrites the stored code with the installed version read from PackageManager.
     * Any exception, such as the package not being found, is swallowed and leaves the old value,
     * so the getter keeps returning -1 if this never succeeds.
     */
    fun saveFirstInstallVersionCode(context: Context) {
        if (prefs == null) {
            prefs = getPrefs()
        }
        try {
            prefs?.edit()?.putLong(
                "sp_user_first_install_version_code",
                PackageInfoCompat.getLongVersionCode(
                    context.packageManager.getPackageInfo(
                        context.packageName, 0
                    )
                )
            )?.apply()
        } catch (e: Exception) {
        }
    }

    /**
     * Stored as given, without checking that it is JSON; getUserTagsList returns it unchanged and
     * falls back to "[]" only when the key is absent.
     */
    fun saveSelectedTags(json: String) {
        if (prefs == null) {
            prefs = getPrefs()
        }
        prefs?.edit()?.putString("sp_user_tags_list", json)?.apply()
    }
}
