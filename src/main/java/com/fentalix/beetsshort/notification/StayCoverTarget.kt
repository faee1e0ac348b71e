/*
 * Glide target for the immediate notification. Once the cover bitmap is ready, it sends the video
 * with the fixed id 23333. buildAndSendNotification uses that id to pick the stay title and leave
 * the timed counter alone. Clearing the load only logs.
 */
package com.fentalix.beetsshort.notification

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class StayCoverTarget(
    private val application: Application,
    private val video: ShortVideo,
    width: Int,
    height: Int
) :
    CustomTarget<Bitmap>(width, height) {

    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        LogUtils.dTag("NotificationHelper", "onResourceReady")
        NotificationHelper.buildAndSendNotification(application, 23333, video, resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        LogUtils.dTag("NotificationHelper", "onLoadCleared")
    }
}
