/*
 * Queues impression and click tracker URLs and resends them from a repeating timer while the
 * device reports a connection. Adding a tracker appends a RetryItem and starts the timer if none
 * is running. Each tick takes items from the head of the queue, sends those below three attempts
 * through the request service, and re-queues failures with a higher attempt count. When a tick
 * finds the queue empty, or the context behind the timer has been collected, the timer is
 * cancelled and cleared, so the next add starts a fresh one.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IRequestService;

public class RetryTrackerManager {
    private static RetryTrackerManager instance;
    private final IRequestService requestService;
    private final List<RetryItem> retryQueue;
    private final boolean hasNetworkPermission; // 添加一个字段来存储权限状态
    /**
     * Set by the latest addImpressionTracker call, replacing any earlier one, and cleared after it
     * fires once.
     */
    private ImpressionTracker.TrackerCallback impressionCallback;
    private ClickTracker.Callback2 clickCallback;

    /**
     * Null whenever no timer is scheduled; startTimer checks it to avoid scheduling a second task,
     * and stopTimer resets it.
     */
    private Timer timer;

    private void startTimer(Context context) {
        if (timer == null) {
            // The task holds the context only weakly, so a pending timer does not keep it from
            // being collected.
            WeakReference<Context> contextRef = new WeakReference<>(context);  // 创建一个弱引用
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 在定时任务执行时重新获取上下文
                    Context context = contextRef.get();
                    if (context != null) {
                        // Returns true after cancelling when nothing is queued, which ends this
                        // tick.
                        if (!stopTimerIfIdle()) {
                            while (!retryQueue.isEmpty() && isNetworkAvailable(context)) {
                                RetryItem retryItem = retryQueue.remove(0);
                                // Items that already have three attempts are removed and not
                                // re-added, so each URL is sent at most three times. Attempts 0, 1
                                // and 2 fail, the count reaches 3, and the next tick drops the
                                // item.
                                if (retryItem.attempts < 3) {
                                    // 尝试发送，如果失败，将增加attempts并重新放回队列
                                    if (requestService != null) {
                                        requestService.request(retryItem.url, new IRequestService.RequestListener() {
                                            @Override
                                            public void onFailed(String errorMsg) {
                                                // 添加日志记录
                                                AdsLog.iTag("NetworkManager", "Tracker onFailed: %s", retryItem.url);
                                                AdsLog.iTag("NetworkManager", "Tracker onFailed reason:  %s", errorMsg);

                                                retryItem.attempts++;
                                                // Re-adding under the manager's lock keeps it in
                                                // step with stopTimerIfIdle and stopTimer.
                                                // startTimer restarts the timer if it was cancelled
                                                // in the meantime and otherwise does nothing.
                                                synchronized (RetryTrackerManager.this) {
                                                    retryQueue.add(retryItem);
                                                    startTimer(context);
                                                }

                                            }

                                            @Override
                                            public void onSuccess(Object result) {
                                                handleSuccess((String) result);
                                            }

                                            public void handleSuccess(String result) {
                                                // 添加日志记录
                                                if (!retryItem.isClick && impressionCallback != null) {
                                                    AdsLog.iTag("NetworkManager", "Impression Tracker Success: %s", retryItem.url);
                                                    impressionCallback.onComplete();
                                                    impressionCallback = null;

                                                }
                                                if (retryItem.isClick && clickCallback != null) {
                                                    AdsLog.iTag("NetworkManager", "Click Tracker Success: %s", retryItem.url);
                                                    clickCallback.onComplete();
                                                    clickCallback = null;

                                                }


                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } else {
                        // 如果上下文不再可用，停止定时器
                        stopTimer();
                    }
                }
            }, 0, 10000);  // 立即开始，间隔10秒
        }
    }

    public static RetryTrackerManager getInstance() {
        if (instance == null) {
            instance = new RetryTrackerManager();
        }
        return instance;
    }

    /**
     * Reads the services once. The permission check needs a context from the config service;
     * without one the manager assumes it may read network state.
     */
    private RetryTrackerManager() {
        requestService = ModuleManager.getInstance().getService(IRequestService.class);
        retryQueue = Collections.synchronizedList(new ArrayList<>());
        // 获取网络权限状态
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        if (configService != null && configService.getContext() != null) {
            Context context = configService.getContext();
            this.hasNetworkPermission = context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            this.hasNetworkPermission = true; // 如果上下文不可用，默认为true
        }
    }

    /**
     * Runs under the lock, so the emptiness test and the cancel happen together with respect to
     * the add methods.
     */
    private synchronized boolean stopTimerIfIdle() {
        if (retryQueue.isEmpty()) {
            stopTimer();
            return true;
        }
        return false;
    }

    private synchronized void stopTimer() {
        AdsLog.iTag("NetworkManager", "stopTimer");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Without permission to read network state the answer is always true, so queued items are
     * still sent on every tick.
     */
    private boolean isNetworkAvailable(Context context) {
        if (hasNetworkPermission) { // 检查是否有网络权限
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return true; // 如果没有网络权限，默认网络可用
    }


    /**
     * The callback replaces any impression callback already stored, even if its earlier tracker
     * has not yet succeeded.
     */
    public synchronized void addImpressionTracker(Context context, String url, ImpressionTracker.TrackerCallback callback) {
        AdsLog.iTag("NetworkManager", "Adding Impression URL for Network Retry");
        impressionCallback = callback;
        retryQueue.add(new RetryItem(url));
        startTimer(context);
    }

    /**
     * Works like addImpressionTracker but marks the item as a click, so its success goes to the
     * click callback.
     */
    public synchronized void addClickTracker(Context context, String url, ClickTracker.Callback2 callback) {
        AdsLog.iTag("NetworkManager", "Adding Click URL for Network Retry");
        clickCallback = callback;
        RetryItem item = new RetryItem(url);
        item.isClick = true;
        retryQueue.add(item);
        startTimer(context);
    }

    // 内部类，用于存储URL和重试次数
    static class RetryItem {
        String url;
        /**
         * Incremented only in the failure callback; the timer task sends the item only while the
         * count is below 3.
         */
        int attempts;
        boolean isClick;

        RetryItem(String url) {
            this.url = url;
            this.attempts = 0; // 初始化重试次数为0
        }
    }
}
