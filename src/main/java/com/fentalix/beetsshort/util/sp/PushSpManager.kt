/*
 * Reads and writes app-wide settings and counters kept in the private "sp_common_config"
 * preferences file. Every accessor follows one pattern. If the shared prefs field is null, it
 * reopens it. It then reads a key with a fixed default or writes one with apply(). Reads fall back
 * to the default when the key was never written. Several keys are shared by a getter and a setter
 * whose names differ from the key string, so renaming a key means changing both sides.
 */
package com.fentalix.beetsshort.util.sp

import android.content.SharedPreferences
import com.fentalix.beetsshort.AppApplication

object PushSpManager {
    /**
     * Returns the object itself, so PushSpManager.instance.x and PushSpManager.x reach the same
     * state.
     */
    val instance get() = this

    /**
     * Mode 0 is Context.MODE_PRIVATE; AppApplication.getInstance() must already return the
     * application when this first runs.
     */
    private fun getSharedPrefs(): SharedPreferences {
        return AppApplication.getInstance().getSharedPreferences("sp_common_config", 0)
    }

    /**
     * Filled when the object is first initialised; the null check in each accessor reopens it if
     * it is ever null.
     */
    private var prefs: SharedPreferences? = getSharedPrefs()

    fun getReloadInterval(): Long {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        // Returns 450000 when the key was never written.
        return prefs?.getLong("sp_auto_loading_time", 450000L) ?: 450000L
    }

    var dramaRecommendHotLastShowTime: Long get() {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        return prefs?.getLong("sp_set_drama_recommend_hot_last_show_time", 0L) ?: 0L
    }
    set(value) {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        // apply() updates the in-memory value at once, so the getter above sees the new value
        // immediately, while the disk write happens asynchronously.
        prefs?.edit()?.putLong("sp_set_drama_recommend_hot_last_show_time", value)?.apply()
    }

    var dramaRecommendShowCount: Int get() {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        return prefs?.getInt("sp_set_drama_recommend_show_count", 0) ?: 0
    }
    set(value) {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        prefs?.edit()?.putInt("sp_set_drama_recommend_show_count", value)?.apply()
    }

    var dramaRecommendLastShowTime: Long get() {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        return prefs?.getLong("sp_set_drama_recommend_last_show_time", 0L) ?: 0L
    }
    set(value) {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        prefs?.edit()?.putLong("sp_set_drama_recommend_last_show_time", value)?.apply()
    }

    /**
     * Shares the key "sp_has_free_inter_ad_count" with setDetailBackShowCount; a fresh install
     * reads 0.
     */
    fun getDetailBackShowCount(): Int {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        return prefs?.getInt("sp_has_free_inter_ad_count", 0) ?: 0
    }

    /**
     * Stored under "app_inter_ad_show_time", not under a key named after the property.
     */
    var lastCloseTime: Long get() {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        return prefs?.getLong("app_inter_ad_show_time", 0L) ?: 0L
    }
    set(value) {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        prefs?.edit()?.putLong("app_inter_ad_show_time", value)?.apply()
    }

    fun getNativeListAdRevenueCompare(): Boolean {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        return prefs?.getBoolean("native_list_compare_revenue", false) ?: false
    }

    fun getOnceDayTime(): Long {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        return prefs?.getLong("sp_config_once_day_time", 0L) ?: 0L
    }

    fun getLoadTimeout(): Long {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        return prefs?.getLong("sp_reward_loading_time", 30000L) ?: 30000L
    }

    /**
     * Paired with setShowCount through "sp_session_index"; starts at 0.
     */
    fun getShowCount(): Int {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        return prefs?.getInt("sp_session_index", 0) ?: 0
    }

    fun getTimedRewardSeconds(): Int {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        return prefs?.getInt("sp_video_detail_count_down", 5) ?: 5
    }

    /**
     * Defaults to true, so this stays enabled until false is stored.
     */
    fun isPushShowTrackEnabled(): Boolean {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        return prefs?.getBoolean("report_low_level_event", true) ?: true
    }

    fun setDetailBackShowCount(value: Int) {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        prefs?.edit()?.putInt("sp_has_free_inter_ad_count", value)?.apply()
    }

    fun setOnceDayTime(value: Long) {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        prefs?.edit()?.putLong("sp_config_once_day_time", value)?.apply()
    }

    fun setShowCount(value: Int) {
        if(prefs==null){
            prefs = getSharedPrefs()
        }
        prefs?.edit()?.putInt("sp_session_index", value)?.apply()
    }

}
