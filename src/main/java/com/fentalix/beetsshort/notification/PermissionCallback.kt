/*
 * Receives the notification permission result; only a full grant starts the drama fetch, while a
 * denial just logs whether it is permanent.
 */
package com.fentalix.beetsshort.notification

import com.blankj.utilcode.util.LogUtils
import com.hjq.permissions.OnPermissionCallback

class PermissionCallback : OnPermissionCallback {
    override fun onDenied(permissions: List<String>, never: Boolean) {
        if (never) {
            LogUtils.i("onDenied forever")
            return
        }
        LogUtils.i("onDenied")
    }

    override fun onGranted(permissions: List<String>, all: Boolean) {
        if (all) {
            LogUtils.i("onGranted")
            NotificationHelper.fetchDramaList()
        }
    }
}
