/*
 * Runs the cold-start splash flow. onCreate holds the system splash for about 1000 ms through a
 * shared flag and copies push and float-window extras into launchExtras. initViews starts the
 * progress animation and a polling timer that ticks once per second. Each tick ends one of three
 * ways: it navigates at once when splash ads are off or the view model reports loaded, it shows
 * the ad once it is ready and the page is not paused, or it gives up after
 * MVVideoConfig.splashWaitAdTime seconds. navigateNext is the single exit: it stops the timer and
 * animation, reports LOADING_PAGE_END, and opens the next page with launchExtras. onPause and
 * onResume toggle isPaused, which blocks showing the ad.
 */
package com.fentalix.beetsshort.ui.splash

import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import app.ads.report.AdFormat
import app.ads.report.AdTracker
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.ads.AdShowHelper
import com.fentalix.beetsshort.ui.CategorySelectionActivity
import com.fentalix.beetsshort.ui.MainActivity
import com.fentalix.beetsshort.ui.base.BaseSplashActivity
import com.fentalix.beetsshort.util.mmkv.AdConfig
import com.fentalix.beetsshort.util.mmkv.MVVideoConfig
import com.fentalix.beetsshort.util.sp.SessionCounter
import com.fentalix.beetsshort.util.sp.UserInfo
import logging.AppLogger
import navigation.IntentExtras
import ui.binding.SplashBinding
import viewmodel.SplashViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * LauncherActivity：冷启动开屏页。
 *
 * 核心流程以“是否展示开屏广告”作为分流：
 * - **需要展示开屏广告**：轮询等待广告加载，加载完成后展示，再进入后续页面；超过配置的等待时长仍未加载则直接进入。
 * - **不需要展示开屏广告**：直接进入后续页面。
 */
class LauncherActivity : BaseSplashActivity<SplashBinding>() {

    /**
     * 开屏进度条动画。
     */
    private var animator: ValueAnimator? = null

    /**
     * 轮询计时器：用于定期检查广告是否已加载好，并在满足条件时触发广告展示。
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * 记录进入开屏页的起始时间（毫秒时间戳），用于统计加载耗时（load_duration）。
     */
    private var startTime: Long = 0

    /**
     * 页面生命周期标记：是否处于 onPause 状态。
     *
     * 暂停期间即使广告已加载好也不展示开屏广告。
     */
    private var isPaused = false

    /**
     * 开屏页 ViewModel：负责开屏相关的初始化与流程编排。
     */
    private val viewModel: SplashViewModel by viewModels()

    /**
     * 启动参数存储容器：
     * - 来自 Intent 的额外字段（如推送通知类型、是否从悬浮窗打开）。
     * - 最终会传递给 MainActivity。
     */
    private val launchExtras = ArrayList<Pair<String, Any>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // 1. 安装系统启动屏（SplashScreen API）。
        //    这一步必须在 super.onCreate() 之前调用，以保证系统 splash 能正确开始展示。
        //    系统 splash 至少保持 1000ms。
        val splashScreen = installSplashScreen()

        // Ref.BooleanRef is a mutable holder, so the keep-on-screen lambda and the coroutine below
        // can share one flag that both of them change.
        val isReady =Ref.BooleanRef()
        splashScreen.setKeepOnScreenCondition { //在这里处理 keepOnScreen 的条件
            AppLogger.log("开始延迟...")
            // The system keeps the splash while this returns true, so it stays until isReady is
            // set at the end of onCreate.
            return@setKeepOnScreenCondition  !isReady.element
        }
        // 1.5. 未完成偏好选择时，提前预加载插屏与激励广告
        if (!com.fentalix.beetsshort.util.sp.SessionCounter.hasShowPreferredPop) {
            // Ads are preloaded only while hasShowPreferredPop is false, and this happens before
            // super.onCreate.
            AdShowHelper.preloadInterstitial()
            AdShowHelper.loadRewardAd("preload") {}
        }

        // 2. 调用父类（BaseSplashActivity）的 onCreate。
        super.onCreate(savedInstanceState)

        AppLogger.log("onCreate")

        // 3. 处理从通知栏点击进入时携带的路由类型（推送跳转入口）。
        //    type 不为空表示来自推送。
        val type = intent.getStringExtra(NOTIFICATION_TYPE_KEY)
        // A non-null type marks the launch as coming from a push. setStartType changes startType,
        // which navigateNext reports when the splash ad is not ready.
        if (type != null) {
            // 标记本次启动源为“通知栏推送”，用于后续广告场景统计。
            setStartType(AD_SCENE_PUSH_ENTER)
            // 把 type 放入启动参数列表，最终传给 MainActivity。
            launchExtras += NOTIFICATION_TYPE_KEY to type

            // NOTIFICATION_TYPE_RESIDENT 类型：常驻通知，携带剧集信息
            if (type == NOTIFICATION_TYPE_RESIDENT) {
                // On API 33 and later the typed overload is used. Older versions fall back to the
                // deprecated generic getParcelableExtra.
                val shortPlay: ShortPlay? = if (Build.VERSION.SDK_INT >= 33) {
                    intent.getParcelableExtra(NOTIFICATION_VIDEO_KEY, ShortPlay::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<ShortPlay>(NOTIFICATION_VIDEO_KEY)
                }
                // 有剧集信息则同样放入参数列表。
                if (shortPlay != null) {
                    launchExtras += NOTIFICATION_VIDEO_KEY to shortPlay
                }
            }
        }

        // 4. 从启动参数中读取 openWithFloatWindow 标记，并把它透传给 MainActivity。
        launchExtras += "openWithFloatWindow" to intent.getBooleanExtra("openWithFloatWindow", false)
        // push_content is forwarded only when it is present, while openWithFloatWindow is always
        // added and defaults to false.
        intent.getStringExtra("push_content")?.let { launchExtras += "push_content" to it }

        // 5. 拦截系统返回事件。
        //    开屏页流程由 Splash 广告/倒计时控制，这里禁止用户返回（返回会被消费）。
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // The handler only keeps itself enabled, so a back press is consumed and nothing else
            // happens.
            override fun handleOnBackPressed() {
                isEnabled = true
            }
        })

        // 6. 1000ms 后允许系统启动屏消失。
        MainScope().launch {
            // The 1000 ms delay is counted from this point in onCreate, and it runs on MainScope
            // rather than lifecycleScope.
            delay(1000L)
            isReady.element = true
        }
    }

    /**
     * Supplies the view binding that BaseSplashActivity exposes as binding. splashPb is read from
     * it.
     */
    override fun createBinding(): SplashBinding {
        return SplashBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        // 记录开屏页展示
        AnalyticsHub.track(EventName.LOADING_PAGE) {
            putEventString(ParamKey.SHOW, "loading_page")
        }

        // 启动横向进度/加载动画。
        startProgressAnimation()

        AppLogger.log("开启倒计时。。。")
        // 每秒轮询一次：检查广告是否加载好，或是否已超过配置的等待时长。
        countDownTimer?.cancel()
        // A duration of Long.MAX_VALUE makes the timer run until it is cancelled. Every branch
        // that exits cancels it before it calls navigateNext.
        countDownTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // 如果不展示开屏广告，直接快速结束开屏页
                if (!AdConfig.isDramaSplashAdShow ||viewModel.isLoaded()) {
                    countDownTimer?.cancel()
                    navigateNext(false)
                    return
                }

                // 如果展示开屏广告，需等待广告加载完毕
                if (isAdReady()) {
                    // While the page is paused with an ad ready, nothing happens and the timer
                    // keeps ticking. The timeout branch is skipped because the ad is ready, so the
                    // ad is shown on the first tick after onResume.
                    if(!isPaused){
                        countDownTimer?.cancel()
                        AnalyticsHub.track(EventName.LOAD_SPLASH_AD_TIME) {
                            val load_duration =
                                String.format("%.1f", (System.currentTimeMillis() - startTime) / 1000f)
                            putEventString(ParamKey.LOAD_DURATION, load_duration)
                        }
                        // Only onDismiss passes true, so the not_show_not_ready report is skipped
                        // only after the ad has actually been shown and dismissed.
                        showSplashAdOrNavigate(
                            onReady = { viewModel.refresh() },
                            onDismiss = { navigateNext(true) },
                            onNotReady = { navigateNext(false) }
                        )
                    }
                }else{
                    // 在配置的等待时间内等待广告加载，超时后关闭开屏页
                    val t = ((Long.MAX_VALUE - millisUntilFinished) / 1000).toInt()
                    if (t >= MVVideoConfig.splashWaitAdTime) {
                        countDownTimer?.cancel()
                        navigateNext(false)
                    }
                }
            }

            override fun onFinish() {
                // 计时器时长为 Long.MAX_VALUE，这里无需处理。
            }
        }.also { it.start() }
    }

    override fun initData() {
        // 开屏页当前不需要额外初始化数据
    }

    override fun initListeners() {
        // 在后台线程获取广告 ID
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 获取 Google AdvId
                val info = AdvertisingIdClient.getAdvertisingIdInfo(AppApplication.instance)
                val adId = info.id
                if (adId != null) {
                    // 成功拿到 ID，立即写入 UserInfo
                    UserInfo.setAdvertisingId(adId)
                }
            } catch (_: Exception) {
                // 获取失败时忽略
            }
        }

        // 初始化开屏页相关的 ViewModel 或数据监听
        viewModel.init(this)
    }

    /**
     * 初始化并启动横向进度条动画：
     * - 在开屏页等待的过程中提供视觉反馈。
     * - 动画进度从 0 到 99，时长等同 MVVideoConfig.splashWaitAdTime（秒）。
     * - 进入 MainActivity 前由 navigateNext 把进度填满到 100。
     */
    private fun startProgressAnimation() {
        // 记录启动时刻，用于统计加载耗时（load_duration）。
        startTime = System.currentTimeMillis()

        // 确保横向进度条可见。
        binding.splashPb.visibility = View.VISIBLE

        // 创建一个 0→99 的整型插值动画。
        animator = ValueAnimator.ofInt(0, 99).apply {
            // 动画时长对齐“等待广告时间窗口”的长度。
            duration = MVVideoConfig.splashWaitAdTime * 1000.toLong()

            // 每次动画更新，都把当前进度设置到进度条上。
            addUpdateListener { animation ->
                binding.splashPb.progress = animation.animatedValue as Int
            }

            // 正式启动动画。
            start()
        }
    }

    /**
     * 导航到下一个页面：
     * - 如果 activity 已销毁，将直接跳转到 MainActivity。
     * - 如果未销毁：
     *   - 开关开启且未选择偏好时：跳转到 CategorySelectionActivity（偏好页）
     *   - 否则：跳转到 MainActivity
     */
    fun navigateNext(isPreloadAdReady:Boolean) {
        // 1. 取消加载中的广告。
        viewModel.cancelLoad()

        // 2. 组装加载耗时相关上报参数，并记录开屏页结束事件。
        val jsonObject = JSONObject()
        // The JSON gathers the user ID, the elapsed seconds and isDestroyed into one RESULT string
        // parameter.
        jsonObject.put("userId", SessionCounter.userId)
        val loadDuration =
            String.format("%.1f", (System.currentTimeMillis() - startTime) / 1000f)
        jsonObject.put("load_duration", loadDuration)
        // isDestroyed is read here and again below to choose the branch, so the reported value
        // matches the path taken.
        jsonObject.put("activityIsDestroy", isDestroyed)
        analytics.AnalyticsHub.track(analytics.EventName.LOADING_PAGE_END) {
            putEventString(analytics.ParamKey.RESULT, jsonObject.toString())
        }

        // 3. 取消计时器与动画，避免后续还触发回调或动画更新。
        countDownTimer?.cancel()
        animator?.cancel()

        // 4. 如果开屏广告未就绪则上报一条 not_ready
        if (!isPreloadAdReady) {
            // startType is push_enter when the launch came from a notification, as set in
            // onCreate.
            AdTracker.trackSceneReach(AdFormat.Splash, startType, "not_show_not_ready")
        }

        // 5. Activity 已销毁：
        if (isDestroyed) {
            // 将 launchExtras 转成 vararg，用于 IntentExtras.putAll 批量写入 Intent。
            val pairs = launchExtras.toTypedArray()

            // 跳到 MainActivity。
            Intent(this@LauncherActivity, MainActivity::class.java).apply {
                // 如果有额外参数，把它们全部拷贝进 Intent。
                if (pairs.isNotEmpty()) IntentExtras.putAll(this@apply, *pairs)
            }.let(::startActivity)

            // 直接结束当前开屏页。
            finish()

            // The destroyed path skips the preference page, the progress update, showFirstInterAd
            // and the transition overrides.
            return
        }

        // 6. 未选择偏好且开关开启时：引导到偏好页。
        LogUtils.iTag("LauncherActivity", "tagPageShow=${MVVideoConfig.tagPageShow} isNewUser=${SessionCounter.isNewUser} hasShowPreferredPop=${SessionCounter.hasShowPreferredPop}")
        // The preference page is opened with no launchExtras, so push and float-window data are
        // not forwarded on this path.
        if (MVVideoConfig.tagPageShow && !SessionCounter.hasShowPreferredPop) {
            Intent(this@LauncherActivity, CategorySelectionActivity::class.java)
                .let(::startActivity)
        } else {
            // 进度条补满
            binding.splashPb.progress = 100
            // 7. 进入 MainActivity。
            //    launchExtras 中包含了 NOTIFICATION_TYPE_KEY、NOTIFICATION_VIDEO_KEY、openWithFloatWindow 等信息。
            launchExtras += "showFirstInterAd" to false

            // The pairs now also carry showFirstInterAd = false, which was just appended to
            // launchExtras.
            val pairs = launchExtras.toTypedArray()

            // 跳转到 MainActivity 并批量写入启动参数。
            Intent(this@LauncherActivity, MainActivity::class.java).apply {
                // 如果有额外参数，把它们全部拷贝进 Intent。
                if (pairs.isNotEmpty()) IntentExtras.putAll(this@apply, *pairs)
            }.let(::startActivity)
        }

        // 8. 关闭过渡动画（overridePendingTransition(0,0)），避免开屏页到下一页时出现额外的过渡效果。
        overridePendingTransition(0, 0)
        // 9. 结束开屏页。
        finish()
        // The override is called again after finish() so that the exit of this activity also runs
        // without animation.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // 释放 CountDownTimer，避免延迟回调仍在运行导致 Activity 泄露或异常回调。
        countDownTimer?.cancel()
        // Clearing the field means a later countDownTimer?.cancel() in navigateNext does nothing.
        countDownTimer = null

        // 释放进度条动画，移除更新回调，避免动画对已销毁 Activity 继续执行 UI 更新。
        animator?.removeAllUpdateListeners()
        // Update listeners are removed first, so cancelling cannot push a progress value into the
        // binding.
        animator?.cancel()
        animator = null

        // 继续执行父类销毁逻辑。
        super.onDestroy()
    }

    override fun onPause() {
        // isPaused is set after super.onPause(), and the timer reads it on its next tick.
        super.onPause()
        // 记录“Activity 是否处于暂停状态”，暂停期间不展示开屏广告。
        isPaused = true
    }

    override fun onResume() {
        // Once this is reset, the next tick can show an ad that became ready while the page was
        // paused.
        super.onResume()
        // Activity 回到前台时，重置暂停标记。
        isPaused = false
    }

    /**
     * The three notification constants are the Intent keys read in onCreate, and they are
     * forwarded to MainActivity under the same names. AD_SCENE_PUSH_ENTER is the start type passed
     * to setStartType.
     */
    private companion object {
        const val NOTIFICATION_TYPE_KEY = "notification_type_key"
        const val NOTIFICATION_TYPE_RESIDENT = "notification_type_resident"
        const val NOTIFICATION_VIDEO_KEY = "notification_video_key"
        const val AD_SCENE_PUSH_ENTER = "push_enter"
    }
}
