/*
 * Consumes every back press with an empty handler, enabled from construction.
 */
package com.fentalix.beetsshort.ui.splash

import androidx.activity.OnBackPressedCallback

/**
 * 屏蔽退出事件
 */
class BackPressCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
    }
}
