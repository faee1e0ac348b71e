package com.fentalix.beetsshort.notification

import com.blankj.utilcode.util.LogUtils
import permissions.OnPermissionCallback

class PermissionCallback : OnPermissionCallback {
    override fun zza(permissions: List<String>, never: Boolean) {
        if (never) {
            LogUtils.zzi("onDenied forever")
            return
        }
        LogUtils.zzi("onDenied")
    }

    override fun zzb(permissions: List<String>, all: Boolean) {
        if (all) {
            LogUtils.zzi("onGranted")
            NotificationHelper.fetchDramaList()
        }
    }
}
