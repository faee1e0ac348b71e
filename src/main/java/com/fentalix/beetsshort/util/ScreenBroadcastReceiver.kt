/*
 * When the screen turns on, runs a chain of early-return checks for the hot float window. In
 * order, it checks a one-shot readiness flag in AppApplication, whether FloatWindowManager already
 * shows a window, and whether the user has reached the main page. It then checks the time since
 * the last screen show against a stored interval, and the show count against a daily cap, both
 * read from CommonConfig.
 */
package com.fentalix.beetsshort.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.util.mmkv.CommonConfig
import floatwindow.FloatWindowManager
import logging.AppLogger

class ScreenBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (null == intent) return
        if (intent.action == Intent.ACTION_SCREEN_ON) {
            AppLogger.log("开屏")
            showHotFloatWindow()
        }
    }

    private fun showHotFloatWindow() {
        // The flag is consumed here: the first screen-on after isReady is set clears it and skips
        // every check below.
        if (AppApplication.isReady) {
            AppApplication.isReady = false
            return
        }
        if (FloatWindowManager.isShowing()) {
            AppLogger.log("悬浮窗-已有显示")
            return
        }
        if (!CommonConfig.isHasUserEnterMainPage) { // 还未进入首页 不展示
            AppLogger.log("悬浮窗-还未进入首页 不展示")
            return
        }
        val hotFloatWindowIntervalDuration = CommonConfig.hotFloatWindowIntervalDuration
        // 判断间隔期
        val lastHotFloatWindowScreenShowTime = CommonConfig.lastHotFloatWindowScreenShowTime
        val currentTimeMillis = System.currentTimeMillis()
        val distanceTime = currentTimeMillis - lastHotFloatWindowScreenShowTime
        // The interval is multiplied by 1000 to match the millisecond timestamps. With the default
        // of 60 and a stored last time of 0, distanceTime is the full epoch time and passes. A
        // show 30000 ms ago is still inside the 60000 ms window and returns.
        if (distanceTime < hotFloatWindowIntervalDuration * 1000) {
            AppLogger.log("悬浮窗-间隔期")
            return
        }
        val hotFloatMaxShowCount = CommonConfig.hotFloatMaxShowCount
        // The default cap is 5; the count is only compared here, never incremented.
        if (CommonConfig.hotFloatHasShowCount >= hotFloatMaxShowCount) {
            AppLogger.log("悬浮窗-超过今日最大展示次数")
            return
        }
    }
}
