/*
 * Drives local drama-recommendation notifications. setup ensures permission, then FetchDramaTask
 * fills cachedVideos. The immediate notification and each NotificationWorker run remove one random
 * video, load its cover with Glide, and the cover target calls buildAndSendNotification with its
 * own id. The worker repeats every 30 minutes after a 30-minute delay and cancels itself when
 * notifications are off or the cache is empty.
 */
package com.fentalix.beetsshort.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.splash.LauncherActivity
import org.json.JSONArray
import org.json.JSONObject
import com.hjq.permissions.XXPermissions
import app.push.SquareRoundedTransformation
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit

object NotificationHelper {

    /**
     * Alternates the two timed titles; stay notifications (id 23333) do not advance it.
     */
    private var timedPushCounter = 0
    /**
     * Synchronized because it is filled from the task callback and drained from the worker thread.
     */
    internal val cachedVideos: MutableList<ShortVideo> = Collections.synchronizedList(mutableListOf<ShortVideo>())

    /**
     * The expanded layout adds the cover bitmap; the collapsed one below shows only text.
     */
    private fun buildBigCardViews(title: String, content: String, icon: Bitmap): RemoteViews {
        val remoteViews = RemoteViews(AppUtils.getAppPackageName(), R.layout.layout_push_big_video)
        remoteViews.setTextViewText(R.id.tv_notification_title, title)
        remoteViews.setTextViewText(R.id.tv_notification_content, content)
        remoteViews.setImageViewBitmap(R.id.iv_notification_icon, icon)
        return remoteViews
    }

    private fun buildSmallCardViews(title: String, content: String): RemoteViews {
        val remoteViews = RemoteViews(AppUtils.getAppPackageName(), R.layout.layout_push_small_video)
        remoteViews.setTextViewText(R.id.tv_notification_title, title)
        remoteViews.setTextViewText(R.id.tv_notification_content, content)
        return remoteViews
    }

    /**
     * Entries that are not objects, or that parseVideo turns into null, are skipped, e.g. [object,
     * "x", object] with one failed conversion yields one drama.
     */
    internal fun parseVideoList(array: JSONArray): List<ShortVideo> {
        val list = mutableListOf<ShortVideo>()
        for (i in 0 until array.length()) {
            array.optJSONObject(i)?.let { json ->
                parseVideo(json)?.let { drama ->
                    list.add(drama)
                }
            }
        }
        return list
    }

    private fun parseVideo(json: JSONObject): ShortVideo? {
        val str = json.optString("lan", "")
        // Lowercased with Locale.ROOT so "EN" becomes "en" regardless of device locale.
        val s = str.lowercase(Locale.ROOT)
        return ShortVideo.convertFromJSON(s, json)
    }

    internal fun showRandomVideoNotification() {
        if (!NotificationUtils.areNotificationsEnabled()) {
            LogUtils.dTag("NotificationHelper", "通知权限被关闭")
            return
        }
        // Nothing is shown when the cache is empty.
        val video = pickRandomVideo() ?: return

        val context = Utils.getApp()
        LogUtils.dTag("NotificationHelper", "开始加载图片")
        // The cover is resized to a 45dp square with rounded corners; StayCoverTarget sends it
        // with id 23333.
        Glide.with(context).asBitmap()
            .load(video.coverImage)
            .transform(SquareRoundedTransformation(6f))
            .into(
                StayCoverTarget(
                    context,
                    video,
                    SizeUtils.dp2px(45f),
                    SizeUtils.dp2px(45f)
                )
            )
    }

    internal fun loadCoverAndNotify(video: ShortVideo) {
        val context = Utils.getApp()
        LogUtils.dTag("NotificationHelper", "开始加载图片:${video.title}")

        // Same pipeline as the immediate notification, but TimedCoverTarget sends with id 33332.
        Glide.with(context).asBitmap()
            .load(video.coverImage)
            .transform(SquareRoundedTransformation(6f))
            .into(
                TimedCoverTarget(
                    context,
                    video,
                    SizeUtils.dp2px(45f),
                    SizeUtils.dp2px(45f)
                )
            )
    }

    internal fun buildAndSendNotification(
        context: Context,
        id: Int,
        video: ShortVideo,
        cover: Bitmap
    ) {
        val jumpIntent = Intent(
            context, LauncherActivity::class.java
        )
        // NEW_TASK is needed because the activity is launched from outside an activity context.
        jumpIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        jumpIntent.putExtra("notification_type_key", "notification_type_resident")
        jumpIntent.putExtra("notification_video_key", video)
        val title: String
        // Example for timed titles: counter 0 picks title1 and becomes 1, so the next timed push
        // uses title2.
        if (id == 23333) {
            title = StringUtils.getString(R.string.stay_push_title, video.title)
        } else {
            title = if (timedPushCounter % 2 == 0) {
                StringUtils.getString(R.string.timed_push_title1, video.title)
            } else {
                StringUtils.getString(R.string.timed_push_title2, video.title)
            }
            timedPushCounter++
        }
        val desc = video.desc
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val importance = NotificationManager.IMPORTANCE_HIGH
        // Channel id and name are both the package name, with high importance.
        val channelConfig = NotificationUtils.ChannelConfig(
            AppUtils.getAppPackageName(),
            AppUtils.getAppPackageName(),
            importance
        )
        val vibrationPattern = longArrayOf(0, 500, 250, 500)
        // Posting with the same id replaces the earlier notification, so each of the two kinds
        // keeps at most one visible.
        NotificationUtils.notify(id, channelConfig) { builder ->
            configureNotification(
                context = context,
                id = id,
                jumpIntent = jumpIntent,
                title = title,
                desc = desc!!,
                cover = cover,
                sound = sound,
                vibrationPattern = vibrationPattern,
                builder = builder
            )
        }
    }

    private fun configureNotification(
        context: Context,
        id: Int,
        jumpIntent: Intent,
        title: String,
        desc: String,
        cover: Bitmap,
        sound: Uri?,
        vibrationPattern: LongArray,
        builder: NotificationCompat.Builder
    ) {
        // The id is the request code, giving each kind its own PendingIntent; FLAG_UPDATE_CURRENT
        // swaps in the newest video extra.
        builder.setSmallIcon(R.drawable.ic_notification_logo)
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    id,
                    jumpIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setCustomContentView(buildSmallCardViews(title, desc))
            .setCustomBigContentView(buildBigCardViews(title, desc, cover))
            .setOngoing(false)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(sound)
            .setVibrate(vibrationPattern)
            .setLights(Color.BLUE, 1000, 500)
            .setAutoCancel(true)
    }

    /**
     * Locking the list makes the empty check and removal atomic; e.g. with 19 cached, an index in
     * 0..18 is removed and returned.
     */
    internal fun pickRandomVideo(): ShortVideo? = synchronized(cachedVideos) {
        if (cachedVideos.isEmpty()) {
            return null
        }
        val index = cachedVideos.indices.randomOrNull() ?: return null
        return cachedVideos.removeAt(index)
    }

    internal fun fetchDramaList() {
        // Runs the fetch on the IO pool; results arrive through FetchDramaTask.onSuccess.
        ThreadUtils.executeByIo(FetchDramaTask())
    }

    internal fun scheduleNotificationWork() {
        if (!NotificationUtils.areNotificationsEnabled()) {
            LogUtils.dTag("NotificationHelper", "通知权限被关闭")
            return
        }
        LogUtils.dTag("NotificationHelper", "开始调度通知")
        // REPLACE restarts the schedule on every successful fetch, so the next timed push is 30
        // minutes after the latest one.
        val workRequest = PeriodicWorkRequest.Builder(NotificationWorker::class.java, 30, TimeUnit.MINUTES)
            .setInitialDelay(30, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(Utils.getApp())
            .enqueueUniquePeriodicWork("notification_schedule_work", ExistingPeriodicWorkPolicy.REPLACE, workRequest)
    }

    /**
     * If permission is already granted the fetch starts at once; otherwise it is requested from
     * the top activity and PermissionCallback starts the fetch on a grant.
     */
    fun setup() {
        if (XXPermissions.isGranted(Utils.getApp(), android.Manifest.permission.POST_NOTIFICATIONS)) {
            LogUtils.dTag("NotificationHelper", "已有通知权限")
            fetchDramaList()
            return
        }
        LogUtils.dTag("NotificationHelper", "开始请求权限")
        XXPermissions.with(ActivityUtils.getTopActivity())
            .permission(android.Manifest.permission.POST_NOTIFICATIONS)
            .request(PermissionCallback())
    }

    /**
     * Returns success in every branch so WorkManager never retries. Cover loading is asynchronous,
     * so the notification appears after doWork returns.
     */
    class NotificationWorker(
        private val appContext: Context,
        params: WorkerParameters
    ) : Worker(appContext, params) {
        override fun doWork(): Result {
            LogUtils.dTag("NotificationHelper", "发送通知")
            if (!NotificationUtils.areNotificationsEnabled()) {
                LogUtils.dTag("NotificationHelper", "通知权限被关闭")
                WorkManager.getInstance(applicationContext)
                    .cancelUniqueWork("notification_schedule_work")
                return Result.success()
            }
            // 从缓存中取出剧集数据
            val video = pickRandomVideo()
            if (null == video) {
                val workManager = WorkManager.getInstance(applicationContext)
                workManager.cancelUniqueWork("notification_schedule_work")
                LogUtils.dTag("NotificationHelper", "剧集无缓存数据，取消定时任务")
                return Result.success()
            }

            loadCoverAndNotify(video)
            return Result.success()
        }
    }
}
