/*
 * Handles incoming Firebase data messages by reading their "type" key and mapping it to an
 * analytics label. It checks notification permission, builds a PushItem for each known type and
 * hands it to PushNotifier. Show events, permission denials and failures are tracked with that
 * label. A token refresh is only logged.
 */
package com.fentalix.beetsshort.notification

import analytics.AnalyticsHub
import analytics.EventName
import analytics.EventParams
import analytics.ParamKey
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.model.PushItem
import com.fentalix.beetsshort.util.sp.PushSpManager
import com.fentalix.beetsshort.util.sp.SPVideo
import com.hjq.permissions.XXPermissions
import app.push.PushNotifier

class FirebaseMessageReceiveService : FirebaseMessagingService() {

    companion object {
        /**
         * Analytics labels for message types; incoming values differ from the labels, e.g.
         * "playlet_reward" is tracked as "reward_push".
         */
        private const val TYPE_UNKNOW = "unknow_type"
        private const val TYPE_CHECK_IN = "check_in"
        private const val TYPE_DRAMA = "drama_push"
        private const val TYPE_REWARD = "reward_push"
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val type = message.data["type"]
        LogUtils.dTag("FirebaseMessage", "onMessageReceived, type = $type")
        // A message without a type ends here with no tracking.
        if (null == type || type.isEmpty()) return
        // Unknown types still get a label so a permission denial can be tracked, but the when
        // below has no branch for them, so nothing is shown.
        val fromType = when (type) {
            "check_in" -> TYPE_CHECK_IN
            "playlet_reward" -> TYPE_REWARD
            "playlet_recommend" -> TYPE_DRAMA
            else -> TYPE_UNKNOW
        }
        // Permission is checked before anything is built; a denial is tracked with its reason and
        // ends handling.
        if (!XXPermissions.isGranted(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            AnalyticsHub.track(EventName.PUSH_SHOW_ERROR) {
                trackPermissionDenied(fromType, this)
            }
            return
        }
        // Any exception from string lookup, SPVideo or PushNotifier is reported as a show error
        // with a generic reason instead of propagating.
        try {
            val context = AppApplication.instance
            when (type) {
                "check_in" -> {
                    val title = context.getString(R.string.push_check_in_title)
                    val content = context.getString(R.string.push_check_in_content)
                    showNotification(fromType, PushItem(type, title, content))
                }

                "playlet_reward" -> {
                    val title = AppApplication.instance.getString(R.string.push_reward_str5)
                    val content = AppApplication.instance.getString(R.string.push_reward_str6)
                    // The reward push uses the fixed item type "local_reward_push_fcm" rather than
                    // the incoming type.
                    showNotification(fromType, PushItem("local_reward_push_fcm", title, content))
                }

                "playlet_recommend" -> {
                    // After SPVideo builds the item, its pushType is overwritten with the incoming
                    // message type.
                    showNotification(fromType, SPVideo.getPushItem(context, type, -1).apply { pushType = type })
                }
            }
        } catch (e: Exception) {
            AnalyticsHub.track(EventName.PUSH_SHOW_ERROR) {
                trackShowError(fromType, this)
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogUtils.dTag("FirebaseMessage", "onNewToken")
    }

    private fun showNotification(fromType: String, item: PushItem) {
        // The show event depends on the stored flag; the push is handed to PushNotifier either
        // way.
        if (PushSpManager.isPushShowTrackEnabled()) {
            AnalyticsHub.track(EventName.PUSH_SHOW) {
                trackShowEvent(fromType, this)
            }
        }
        PushNotifier.handlePush(item)
    }

    /**
     * Each track helper fills the EventParams passed to AnalyticsHub.track with the type label
     * plus either where it showed or why it failed.
     */
    private fun trackShowEvent(fromType: String, track: EventParams) {
        track.put(ParamKey.TYPE, fromType)
        track.put(ParamKey.SHOW, "notification_bar")
    }

    private fun trackPermissionDenied(fromType: String, track: EventParams) {
        track.put(ParamKey.TYPE, fromType)
        track.put(ParamKey.REASON, "no_push_permission")
    }

    private fun trackShowError(fromType: String, track: EventParams) {
        track.put(ParamKey.TYPE, fromType)
        track.put(ParamKey.REASON, "unknow_reason")
    }
}
