/*
 * Shows a full-screen site ad, waits out a countdown before the ad can be closed, and reports what
 * happens along the way. onCreate checks the intent bundle and the callback registered under the
 * ad unit id, hides the system bars, reads the countdown length, attaches the WebView from
 * SiteAdsManager, binds the close controls, starts the timer and reports the display. A timer tick
 * at zero or the bridge's onClose leads to onCountdownFinished, which enables closing and may
 * grant a reward. Every event goes both to that callback and to the optional event service.
 */
package org.tellevo.ads.core.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.utils.SpManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.R;
import org.tellevo.ads.core.internal.AdEvent;
import org.tellevo.ads.core.internal.AdEventListener;
import org.tellevo.ads.core.internal.AdStateListener;
import org.tellevo.ads.core.internal.AdsCallbackManager;
import org.tellevo.ads.core.internal.AdsWebView;
import org.tellevo.ads.core.internal.CountdownController;
import org.tellevo.ads.core.internal.SiteAdsManager;
import org.tellevo.ads.core.internal.ViewEnabledToggler;
import org.tellevo.ads.core.manager.site.bridge.SiteBridge;

public class AdsActivity extends Activity {
    private static final String TAG = "FullScreenAdsActivity";

    private SiteBridge siteBridge;
    private AdsWebView webView;
    private CountdownController countdownTimer;
    /**
     * Default countdown length, used when the config service is missing or returns zero or less.
     */
    private int countdownSeconds = 60;
    /**
     * Stays false until onCountdownFinished runs, and while false both close buttons ignore
     * clicks.
     */
    private boolean closeEnabled;

    private String adUnitId;
    private AdsFormat adFormat;

    private ImageButton interstitialCloseButton;
    private ImageButton rewardCloseButton;
    private TextView rewardCountdownText;
    private ViewGroup rewardCountdownLayout;

    private final IEventService eventService = ModuleManager.getInstance().getService(IEventService.class);
    /**
     * A single instance, so onDestroy removes the same listener that setupAdView added.
     */
    private final SiteBridgeListener bridgeListener = new SiteBridgeListener();

    private void reportDisplayed() {
        sendCallbackEvent(AdEvent.DISPLAYED);
        trackEvent(AdsEvent.buildAdDisplayEvent(AdsChannel.SITE, adFormat, adUnitId));
        sendCallbackEvent(AdEvent.IMPRESSION);
        trackEvent(AdsEvent.buildAdImpressionEvent(AdsChannel.SITE, adFormat, adUnitId));
    }

    private void reportHidden() {
        sendCallbackEvent(AdEvent.HIDDEN);
        // Tracking and callback removal are skipped only when the format is null and the id is
        // blank, and HIDDEN is sent first because later lookups find no callback.
        if (adFormat != null || StringUtils.isNotBlank(adUnitId)) {
            trackEvent(AdsEvent.buildAdHiddenEvent(AdsChannel.SITE, adFormat, adUnitId));
            // 清理回调
            AdsCallbackManager.removeCallback(adUnitId);
        }
    }

    private void startCountdown() {
        countdownTimer = new CountdownController();
        countdownTimer.setListener((secondsLeft, millisUntilFinished) -> {
            onTimerTick(secondsLeft, millisUntilFinished);
        });
        // Multiplies as a long so large configured durations cannot overflow an int.
        countdownTimer.start2(countdownSeconds * 1000L);

        // 激励类广告显示奖励倒计时
        closeEnabled = false;
        // Only these two formats show the reward countdown, and the views must already be bound by
        // bindViews.
        if (adFormat == AdsFormat.REWARDED_H5 || adFormat == AdsFormat.REWARDED) {
            rewardCountdownLayout.setVisibility(View.VISIBLE);
            rewardCountdownText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is closed rather than rebuilt, so an ad is never shown again after
        // process or activity recreation.
        if (savedInstanceState != null) {
            AdsLog.eTag(TAG, "Dismissing ad. Activity was destroyed while in background.");
            finish();
            return;
        }
        Bundle info = getIntent().getBundleExtra("ads_wgt_info");
        if (info == null) {
            AdsLog.eTag(TAG, "Dismissing ad info. Activity was destroyed while in background.");
            finish();
            return;
        }

        this.adUnitId = info.getString("ads_wgt_ad_id", "");
        this.adFormat = AdsFormat.formatFromType(info.getInt("ads_wgt_ad_format"));
        // When no callback is registered, reportRenderFailure still tracks the failure and clears
        // the template entry, but its callback event reaches no listener.
        AdEventListener callback = AdsCallbackManager.getCallback(adUnitId);
        if (callback == null) {
            AdsLog.eTag(TAG, "Dismissing ad callback. Activity was destroyed while in background.");

            reportRenderFailure(AdsError.createAdRenderError());
            finish();
            return;
        }

        // Rejects the request only when both the format and the id are missing.
        if (adFormat == null && StringUtils.isBlank(adUnitId)) {
            AdsLog.eTag(TAG, "Dismissing ad info. Activity was destroyed while in background.");
            reportRenderFailure(AdsError.createAdUnitIdError());
            finish();
            return;
        }
        try {
            // The window setup runs before setContentView, because requestWindowFeature must come
            // before content is set. Any failure is only logged, and the ad is still shown.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            final View content = findViewById(android.R.id.content);
            content.setBackgroundColor(0xFF000000);
            content.setFitsSystemWindows(true);

            // API 30 and later use WindowInsetsController, with the older system UI flags as a
            // fallback when no controller is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    // 进入全屏
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    controller.hide(WindowInsets.Type.systemBars());
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    );
                }
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                );
            }
        } catch (Throwable e) {
            AdsLog.eTag(TAG, "Failed to request window feature", e);
        }
        final IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        if (configService != null) {
            final int duration = configService.getAdCountdownTime(adFormat);
            if (duration > 0) {
                this.countdownSeconds = duration;
            }
        }
        // setupAdView and bindViews must run before startCountdown, which shows views that
        // bindViews looks up.
        AdsLog.iTag(TAG, "siteAd(adUnitId=%s, format=%s, duration=%s)", adUnitId, adFormat, countdownSeconds);
        setContentView(R.layout.wgt_activity_ads);
        setupAdView();
        bindViews();

        startCountdown();
        reportDisplayed();
    }


    @Override
    protected void onDestroy() {
        // Stops the timer so that no tick calls back into a destroyed activity.
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
        if (siteBridge != null) {
            siteBridge.removeListener(bridgeListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The WebView and the countdown are paused together, so time in the background does not
        // count toward closing.
        if (webView != null) {
            // 暂停 WebView
            webView.onPause();
        }
        if (countdownTimer != null) {
            // 暂停倒计时
            countdownTimer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        if (countdownTimer != null) {
            // 恢复倒计时
            countdownTimer.resume();
        }
        super.onResume();
    }

    private void bindViews() {
        interstitialCloseButton = findViewById(R.id.wgt_btn_interstitial_close);
        rewardCloseButton = findViewById(R.id.wgt_btn_reward_close);
        rewardCountdownLayout = findViewById(R.id.wgt_layout_reward_countdown);
        rewardCountdownText = findViewById(R.id.wgt_tv_reward_countdown);
        interstitialCloseButton.setOnClickListener(this::onInterstitialCloseClicked);
        rewardCloseButton.setOnClickListener(this::onRewardCloseClicked);
    }

    private void setupAdView() {
        FrameLayout container = findViewById(R.id.wgt_ad_container);
        // The show callback's onDetached is reported as a click.
        webView = SiteAdsManager.getInstance().show(container, new SiteAdsManager.ShowCallback() {
            @Override
            public void onDetached() {
                trackEvent(AdsEvent.buildAdClickEvent(AdsChannel.SITE, adFormat, adUnitId));
                sendCallbackEvent(AdEvent.CLICK);
            }
        });
        siteBridge = SiteAdsManager.getInstance().getSiteBridge();
        if (siteBridge != null) {
            siteBridge.addListener(bridgeListener);
            // Only the H5 formats tell the bridge to start.
            if (adFormat == AdsFormat.INTERSTITIAL_H5 || adFormat == AdsFormat.REWARDED_H5) {
                // 开始计时
                siteBridge.start();
            }
        }
    }

    private void onInterstitialCloseClicked(View unusedView) {
        if (!closeEnabled) {
            return;
        }
        reportHidden();
        // Both close handlers release the shared ad, and H5 formats then preload the next one
        // before the activity finishes.
        SiteAdsManager.getInstance().release();
        if (adFormat == AdsFormat.INTERSTITIAL_H5 || adFormat == AdsFormat.REWARDED_H5) {
            SiteAdsManager.getInstance().preload(getApplicationContext());
        }
        finish();
    }

    private void onRewardCloseClicked(View unusedView) {
        if (!closeEnabled) {
            return;
        }
        reportHidden();
        SiteAdsManager.getInstance().release();
        // Same steps as the interstitial close handler.
        if (adFormat == AdsFormat.INTERSTITIAL_H5 || adFormat == AdsFormat.REWARDED_H5) {
            SiteAdsManager.getInstance().preload(getApplicationContext());
        }
        finish();
    }

    private void fadeInButton(ImageButton button) {
        button.setVisibility(View.VISIBLE);
        // Cancels any running animation first, so a repeated call restarts the fade from alpha 0
        // to 1 over 1000 ms.
        button.animate().cancel();
        button.setAlpha(0f);
        button.animate().alpha(1f).setDuration(1000).setListener(new ViewEnabledToggler(button));
    }

    @Override
    public void onBackPressed() {
    }

    private void reportRenderFailure(AdsError error) {
        SpManager.getInstance(this).cleanTemplateUrl(adFormat);
        trackEvent(AdsEvent.buildAdDisplayFailureEvent(AdsChannel.SITE, adFormat, adUnitId));
        // Attaches the error to the DISPLAY_FAILED event before it is sent.
        AdEvent failed = AdEvent.DISPLAY_FAILED;
        failed.setError(error);
        sendCallbackEvent(failed);
    }

    // 倒计时回调，按剩余毫秒换算成秒更新显示
    private void onTimerTick(int secondsLeft, long millisUntilFinused) {
        // Rounds to the nearest second, for example 59400 ms gives 59 and 500 ms gives 1. At 400
        // ms it gives 0, so closing is enabled when less than half a second remains.
        final float remainingSec = Math.round((millisUntilFinused) / 1000.0f);
        updateCountdownText((int) remainingSec);
    }


    /**
     * The bridge's close signal ends the countdown early, the same way the timer reaching zero
     * does.
     */
    private class SiteBridgeListener extends AdStateListener {
        @Override
        public void onClose() {
            onCountdownFinished();
        }
    }

    // 更新倒计时显示文字（仅激励类广告）
    private void updateCountdownText(int seconds) {
        // Applies to every format, while the text below is updated only for reward formats.
        if (seconds <= 0) {
            onCountdownFinished();
            return;
        }
        final boolean isReward = adFormat == AdsFormat.REWARDED_H5 ||
                adFormat == AdsFormat.REWARDED;
        if (isReward) {
            rewardCountdownText.setText(String.format(Locale.getDefault(),
                    "Reward in %d seconds", seconds));
        } else {
            return;
        }
    }

    // 倒计时结束
    private void onCountdownFinished() {
        // Guards against a second call, since both the timer and the bridge can reach this method.
        if (closeEnabled) {
            return;
        }
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
        closeEnabled = true;
        // REWARDED_INTERSTITIAL shows the interstitial close button here but is still in the
        // reward list below, so it earns a reward event.
        if (adFormat == AdsFormat.REWARDED_H5 || adFormat == AdsFormat.REWARDED) {
            fadeInButton(rewardCloseButton);
            rewardCountdownText.setText("Reward granted");
        } else {
            fadeInButton(interstitialCloseButton);
        }
        if (siteBridge != null) {
            siteBridge.complete();
        }

        if (adFormat == AdsFormat.REWARDED ||
                adFormat == AdsFormat.REWARDED_INTERSTITIAL ||
                adFormat == AdsFormat.REWARDED_H5) {
            trackEvent(AdsEvent.buildAdRewardEvent(AdsChannel.SITE, adFormat, adUnitId));
            sendCallbackEvent(AdEvent.REWARD_EARNED);
        }
    }

    private void sendCallbackEvent(AdEvent adsEvent) {
        // Looks the callback up on every call, so once reportHidden removes it, later events are
        // dropped.
        final AdEventListener callback = AdsCallbackManager.getCallback(adUnitId);
        if (callback != null) {
            AdsLog.iTag(TAG, "send event: %s", adsEvent);
            callback.onAdEvent(adsEvent);
        }
    }

    private void trackEvent(AdsEvent event) {
        // Events are dropped when no event service is registered.
        if (eventService != null) {
            eventService.addEvent(event);
        }
    }
}
