/*
 * Shows a dimmed bottom popup that offers to unlock more episodes of the item itemId by watching
 * an ad. Tapping unlock shows an ad through AdShowHelper with an UnlockAdListener. When the ad
 * rewards, the listener moves the stored free-episode index forward, closes the popup and posts a
 * PurchaseVideoSuccess event. The close button and taps outside only dismiss it.
 */
package app.unlock

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import app.anim.AnimationConfigs
import app.anim.PopupAnimations
import app.ext.debounceClick
import app.util.AppLogger
import app.model.PurchaseVideoSuccess
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import me.grantland.widget.AutofitTextView
import razerdp.basepopup.BasePopupWindow
import util.holder.EventBus

/**
 *  Bottom popup that unlocks further episodes after a rewarded ad
 */
class LoadingDialog(context: Context, private val itemId: Long) : BasePopupWindow(context) {

    init {
        setContentView(createPopupById(R.layout.pop_unlock))
        // ARGB colour with alpha 0xB3 (179 of 255, about 70%) over black, so the screen behind
        // stays partly visible.
        setBackgroundColor(Color.parseColor("#B3000000"))
        setOutSideDismiss(true)
        setOutSideTouchable(true)
        setPopupGravity(Gravity.BOTTOM)
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onUnlockClicked(view: View) {
        // The button's context is cast to Activity, so the popup must be shown from an Activity or
        // this cast throws.
        AdShowHelper.showHigherRevenueAd(view.context as Activity, "unlock_second", UnlockAdListener(view,this))
    }

    class UnlockAdListener(val view: View, private val dialog: LoadingDialog) : AdShowHelper.AdEventListener() {
        override fun onAdError(msg: String) {
            super.onAdError(msg)
            // A failed ad only shows a toast and leaves the popup open, so the user can tap unlock
            // again.
            ToastUtils.showShort(view.context.getString(R.string.reward_ad_is_not_ready_yet))
        }

        override fun onAdRewarded() {
            super.onAdRewarded()
            AppLogger.log("激励回调_礼物")
            // Example: a free index of 3 with adUnlockEpCount 2 gives 5, which is stored for this
            // item and sent in the event.
            val first=MVVideoConfig.getFreeEpIndex(dialog.itemId)+ MVVideoConfig.adUnlockEpCount
            MVVideoConfig.setFreeEpIndex(dialog.itemId,first
            )
            dialog.dismiss()
            EventBus.post(PurchaseVideoSuccess(first, 1, 1))
        }
    }

    override fun onViewCreated(contentView: View) {
        // 设置解锁文字
        contentView.findViewById<AutofitTextView>(R.id.tvUnlock).text =
            StringUtils.getString(R.string.watch_ad_to_unlock_for_free3, MVVideoConfig.adUnlockEpCount)

        // 绑定事件
        contentView.findViewById<View>(R.id.btnClose).setOnClickListener(::onCloseClicked)
        val unlockView = contentView.findViewById<View>(R.id.btnUnlock)
        unlockView.debounceClick(::onUnlockClicked)
    }

    override fun onCreateDismissAnimation(): Animation {
        // Closing uses the shared DISMISS animation config.
        return PopupAnimations.create().withConfig<PopupAnimations.Builder>(AnimationConfigs.DISMISS).toDismiss()
    }
}
