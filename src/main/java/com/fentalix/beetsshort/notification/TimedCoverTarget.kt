package com.fentalix.beetsshort.notification

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import transition.Transition
import zzdr.zzc_2

class TimedCoverTarget(
    private val application: Application,
    private val video: ShortVideo,
    width: Int,
    height: Int
) :
    zzc_2<Bitmap>(width, height) {

    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        LogUtils.zzj("NotificationHelper", "onResourceReady")
        NotificationHelper.buildAndSendNotification(application, 33332, video, resource)
    }

    override fun zze(placeholder: Drawable?) {
        LogUtils.zzj("NotificationHelper", "onLoadCleared")
    }
}
