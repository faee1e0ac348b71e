/*
 * Turns PushItem records into custom-layout system notifications and sets up the app's
 * notification channel. handlePush chooses by pushType whether to load the item's videoThumb
 * through Glide, decode a bundled coin drawable or use no image, then hands off to handlePushImpl.
 * handlePushImpl builds the collapsed and expanded RemoteViews, a tap intent to LauncherActivity
 * and a notification ID, then posts through notifySafely. sendTimedPush puts foreground and
 * 30-minute checks in front of handlePush, using the shared SessionCounter.lastPushTime. On
 * Android O and later, the channel made by setupNotifications is the one every builder here
 * targets.
 */
package app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.model.PushItem
import com.fentalix.beetsshort.ui.splash.LauncherActivity
import com.fentalix.beetsshort.util.sp.SPVideo
import com.fentalix.beetsshort.util.sp.SessionCounter

import java.util.Random

import app.lifecycle.ActivityTracker

/**
 * 各种 push 逻辑
 */
object PushNotifier {

    /**
     * Serializes the whole item to JSON under the "push_content" extra, so LauncherActivity can
     * rebuild it when the notification is tapped; CLEAR_TOP brings an existing LauncherActivity to
     * the top instead of stacking another.
     */
    private fun createContentIntent(item: PushItem): PendingIntent {
        val application = AppApplication.instance
        val intent = Intent(application, LauncherActivity::class.java)
        intent.putExtra("push_content", Gson().toJson(item))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The request code is this Intent object's hash, so separate notifications tend to get
        // separate PendingIntents instead of one shared PendingIntent whose extras would be
        // overwritten.
        return createActivityIntent(application, intent.hashCode(), intent)
    }

    private fun createActivityIntent(context: Context, requestCode: Int, intent: Intent): PendingIntent {
        // From Android 12 a PendingIntent must declare mutability, so IMMUTABLE is used there;
        // earlier versions use UPDATE_CURRENT, which replaces the extras of a matching
        // PendingIntent.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getActivity(context, requestCode, intent, flags)
    }

    private fun getNotificationManager(): NotificationManager {
        return AppApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Glide target that posts the notification once the cover either loads or fails, so a broken
     * thumbnail still produces a text-only notification; the callback is forwarded in both cases.
     */
    private class PushImageTarget(private val item: PushItem, private val callback: (() -> Unit)?) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            handlePushImpl(item, resource, callback)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            handlePushImpl(item, null, callback)
        }

        /**
         * Nothing keeps the bitmap after posting, so there is no view to clear.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }

    /**
     * 装载不同类型的 push
     */
    private fun handlePushImpl(item: PushItem, bitmap: Bitmap?, callback: (() -> Unit)?) {
        LogUtils.dTag("FirebasePush", "handlePushImpl, bitmap = $bitmap")
        val context = AppApplication.instance
        // 创建收起状态的布局
        val smallLayout = when (item.pushType) {
            "local_reward_push_move_back" -> {
                R.layout.layout_push_small_content_reward
            }

            "local_reward_push_fcm" -> {
                R.layout.layout_push_small_content_reward_fcm
            }

            else -> {
                R.layout.layout_push_small_content
            }
        }
        // The title is always set; the content text and image are applied only when present,
        // otherwise the layout's own defaults stay visible.
        val smallContent = RemoteViews(context.packageName, smallLayout).apply {
            setTextViewText(R.id.tv_push_title, item.title)
            val content = item.content
            if (!content.isNullOrEmpty()) {
                setTextViewText(R.id.tv_push_content, item.content)
            }
            if (bitmap != null) {
                setImageViewBitmap(R.id.iv_push_image, bitmap)
            }
        }
        // 创建展开状态的布局
        val bigLayout = when (item.pushType) {
            "local_reward_push_move_back" -> {
                R.layout.layout_push_content_reward
            }

            "local_reward_push_fcm" -> {
                R.layout.layout_push_content_reward_fcm
            }

            else -> {
                R.layout.layout_push_content
            }
        }
        val bigContent = RemoteViews(context.packageName, bigLayout).apply {
            setTextViewText(R.id.tv_push_title, item.title)
            val content = item.content
            if (!content.isNullOrEmpty()) {
                setTextViewText(R.id.tv_push_content, item.content)
            }
            if (bitmap != null) {
                setImageViewBitmap(R.id.iv_push_image, bitmap)
            }
        }
        // Both custom views replace the standard template, and auto-cancel removes the
        // notification when it is tapped.
        val builder = NotificationCompat.Builder(context, getChannelId())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setCustomContentView(smallContent)
            .setCustomBigContentView(bigContent)
            .setContentIntent(createContentIntent(item))
            .setShowWhen(true)
            .setAutoCancel(true)
        builder.setDefaults(3)
        // Posting with an ID that is already showing replaces that notification. So
        // local_timed_push and local_reward_push_move_back displace each other at 1001, and
        // local_reward_push_fcm, playlet_recommend and check_in share 1003, while
        // local_resident_push (5) and unknown types (999) have IDs of their own.
        val notifyId = when (item.pushType) {
            "local_reward_push_fcm" -> {
                1003
            }

            "local_resident_push" -> {
                5
            }

            "local_timed_push" -> {
                1001
            }

            "local_reward_push_move_back" -> {
                1001
            }

            "playlet_recommend" -> {
                1003
            }

            "check_in" -> {
                1003
            }

            else -> {
                999
            }
        }
        val notification = builder.build()
        notifySafely(notifyId, notification)
        // The callback runs only after notify has been attempted, including when notifySafely
        // swallowed an error.
        if (callback != null) {
            callback()
        }
    }

    /**
     * 处理各种不同类型的 push
     */
    fun handlePush(push: PushItem, callback: (() -> Unit)? = null) {
        LogUtils.dTag("FirebasePush", "handlePush, push = $push")
        val context = AppApplication.instance
        // Only the three cover-image types pass the callback on; reward and check_in posts get
        // null, and unlisted types post nothing and never invoke the callback.
        when (push.pushType) {
            // 本地定时 push，加载剧集封面
            "local_timed_push",
            // 本地常驻 push，加载剧集封面
            "local_resident_push",
            // 剧集推荐，加载剧集封面
            "playlet_recommend",
            -> {
                // The load is asynchronous, so the notification is posted later from
                // PushImageTarget, not before handlePush returns.
                Glide.with(context)
                    .asBitmap()
                    .load(push.videoThumb)
                    .into(PushImageTarget(push, callback))
            }

            // 奖励类 push，不加载图片
            "local_reward_push_move_back" -> {
                handlePushImpl(push, null, null)
            }

            // 奖励类 push，不加载图片
            "local_reward_push_fcm" -> {
                handlePushImpl(push, null, null)
            }

            // 签到激励 push
            "check_in" -> {
                // Decoded synchronously from resources, so check_in posts at once with the coin
                // image.
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_coins_big)
                handlePushImpl(push, bitmap, null)
            }

            // 其他的暂时都先不处理
            else -> {
            }
        }
    }

    /**
     * 创建通知 channel 并订阅 topic
     */
    fun setupNotifications() {
        // Channels exist only from Android O; re-creating a channel with the same ID only updates
        // its name, so repeated calls do not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                getChannelId(),
                AppApplication.instance.getString(R.string.fcm_notification_channel),
                NotificationManager.IMPORTANCE_HIGH
            )
            getNotificationManager().createNotificationChannel(channel)
        }
        // 订阅 firebase topic
        FirebaseMessaging.getInstance().subscribeToTopic("DRAMA_FLIX").addOnCompleteListener { task ->
            onTopicSubscribed(task)
        }
    }

    /**
     * Shared by channel creation and every builder, so posts land in the channel that
     * setupNotifications created.
     */
    fun getChannelId(): String {
        return AppApplication.instance.getString(R.string.fcm_notification_channel_id)
    }

    private fun onTopicSubscribed(task: Task<Void>) {
        // The subscription outcome is only logged; a failure is not retried.
        LogUtils.dTag("FirebasePush", "subscribeToTopic, result = ${task.isSuccessful}")
    }

    /**
     * 发送本地定时 push，带频率限制
     */
    fun sendTimedPush(pushFinishCallback: () -> Unit) {
        // Skips while ActivityTracker reports a started activity; the callback still runs, so the
        // caller is not left waiting on this path.
        if (ActivityTracker.startedActivity != null) {
            pushFinishCallback()
            return
        }

        // Throttle example: with lastPushTime 1,000,000 and now 2,500,000 the gap is 1,500,000 ms,
        // which is under 1,800,000 (30 minutes), so nothing is sent.
        val now = System.currentTimeMillis()
        // 30 分钟内只发送一次
        if (now - SessionCounter.lastPushTime < 1800000L) {
            pushFinishCallback()
            return
        }

        // The timestamp is saved before the image load, so a post that later fails still counts
        // toward the throttle.
        SessionCounter.lastPushTime = now
        // pushType is overwritten, so handlePush takes the cover-loading branch and ID 1001
        // whatever type was stored.
        val push = SPVideo.getPushItem(AppApplication.instance, "epNotification", -1).apply {
            this.pushType = "local_timed_push"
        }
        // nextInt(2) yields 0 or 1, choosing between two title templates that each take the stored
        // title as a format argument.
        val randomInt = Random().nextInt(2)
        push.title = if (randomInt == 1) {
            AppApplication.instance.getString(R.string.timed_push_title1, push.title)
        } else {
            AppApplication.instance.getString(R.string.timed_push_title2, push.title)
        }
        // The finish callback is invoked from PushImageTarget after posting.
        handlePush(push, pushFinishCallback)
    }

    fun notifySafely(id: Int, notification: Notification) {
        // Exceptions thrown by notify are logged and dropped, so callers never see them.
        try {
            getNotificationManager().notify(id, notification)
        } catch (e: Exception) {
            LogUtils.dTag("FirebasePush", "notifySafely, e = $e")
            e.printStackTrace()
        }
    }
}
