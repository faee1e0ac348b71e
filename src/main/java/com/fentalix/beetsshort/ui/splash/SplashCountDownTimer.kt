/*
 * Runs the splash timeout for AppOpenActivity, logging once a second. On expiry it reads the
 * activity's shared flags and either shows the loaded ad or closes the splash.
 */
package com.fentalix.beetsshort.ui.splash

import android.os.CountDownTimer
import logging.AppLogger

class SplashCountDownTimer(
    millisInFuture: Long,
    private val activity: AppOpenActivity
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Rounds up for display; e.g. 4300 ms left logs 4 + 1 = 5 seconds.
        val remainingSeconds = (millisUntilFinished / 1000).toInt() + 1
        AppLogger.log("倒计时: $remainingSeconds 秒")
    }

    override fun onFinish() {
        // Set first so a later load result or delayed show sees that the timeout has passed.
        activity.timeoutReached = true
        AppLogger.log("倒计时结束")
        // 如果已经加载了广告但还未展示，则强制展示
        if (activity.loadedAd != null && !activity.paused && !activity.isFinishing && !activity.adShowStarted) {
            activity.showAd()
        } else {
            // 没有可展示的广告，直接关闭
            activity.finishSplash(false)
        }
    }
}
