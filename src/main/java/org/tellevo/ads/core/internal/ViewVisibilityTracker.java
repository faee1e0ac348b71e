/*
 * Polls a view every 250 ms and tells each listener whether at least half of the view's area is on
 * screen. attach creates the tracker, which starts a single-thread scheduler right away; each tick
 * posts a check to the view's thread, where a copy of the listener list is notified. Once the view
 * has been garbage collected, one last check runs on the main thread and reports false, and
 * polling ends. stop ends polling explicitly and drops the listeners.
 */
package org.tellevo.ads.core.internal;

import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.tellevo.ads.common.task.TaskManager;

/**
 * 视图可见性追踪器
 * 该类用于周期性检查指定View的可见状态（可见面积至少达到50%才算可见），并提供监听器机制
 */

public class ViewVisibilityTracker {

    /**
     * 最小可见面积
     */
    private final static int MIN_AREA_PERCENT = 50;
    /**
     * 追踪View的弱引用，避免内存泄漏
     */
    private final WeakReference viewRef;
    /**
     * 监听器列表，用于回调可见状态
     */
    private List listeners;
    /**
     * 用于周期性检查View可见性的调度器
     */
    private ScheduledExecutorService scheduler;
    /**
     * 可见性检查的Runnable任务
     */
    private Runnable visibilityTask;
    /**
     * 标记是否已启动追踪
     */
    private boolean started = false;

    //region 构造

    /**
     * 私有构造函数，初始化View弱引用并立即启动追踪
     *
     * @param view 被追踪的目标View
     */
    private ViewVisibilityTracker(View view) {
        this.viewRef = new WeakReference(view);
        this.listeners = new ArrayList();
        // Polling is scheduled inside the constructor, before attach returns and before any
        // listener can be added.
        startPolling();
    }

    /**
     * 创建ViewVisibilityTracker实例的静态工厂方法
     *
     * @param view 要追踪的View
     * @return 新创建的ViewVisibilityTracker实例
     */
    public static ViewVisibilityTracker attach(View view) {
        return new ViewVisibilityTracker(view);
    }
    //endregion

    /**
     * 将View当前的可见状态通知所有注册的监听器
     */
    private void notifyListeners() {
        if (listeners != null) {
            List<VisibilityListener> copyList = new ArrayList<VisibilityListener>(listeners); // 创建副本避免并发修改
            // Visibility is computed once per tick, so every listener sees the same value.
            // Listeners are called on every tick, not only when the value changes.
            boolean visible = isViewVisible();
            if (visible) {
                for (VisibilityListener l : copyList) {
                    l.onVisibilityChanged(true);
                }
            } else {
                for (VisibilityListener l : copyList) {
                    l.onVisibilityChanged(false);
                }
            }
        }
    }

    /**
     * 在View的线程中执行可见性检查和监听器通知
     */
    private void pollVisibility() {
        View view = (View) viewRef.get();
        if (view != null) {
            view.post(visibilityTask);
        } else {
            // With the view gone, isViewVisible returns false, so the task run on the main thread
            // gives listeners a final false before the scheduler stops.
            TaskManager.getInstance().runMainThread(visibilityTask);
            scheduler.shutdownNow(); // View已被回收，停止轮询
        }
    }

    //region Listener

    /**
     * 移除之前注册的可见性监听器
     *
     * @param listener 要移除的监听器
     */
    public void removeListener(VisibilityListener listener) {
        listeners.remove(listener);
    }

    /**
     * 启动View可见性轮询检查
     * 每250毫秒检查一次View的可见状态
     */
    void startPolling() {
        // Without this guard a repeat call would replace scheduler and leave the first one
        // running.
        if (started) return;
        started = true;

        // 初始化可见性检查任务
        visibilityTask = () -> notifyListeners();

        // 初始化调度器并启动周期性任务
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // pollVisibility only posts the check, so ticks stay about 250 ms apart whatever the
        // listeners do.
        scheduler.scheduleWithFixedDelay(
                () -> pollVisibility(), 0,
                250, TimeUnit.MILLISECONDS
        );
    }

    /**
     * 添加可见性监听器
     *
     * @param listener 实现了VisibilityListener接口的监听器
     */
    public void addListener(VisibilityListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
    //endregion

    /**
     * 检查View当前是否可见
     * 可见条件：可见性为VISIBLE，已添加到父布局，且可见区域至少占总面积的50%
     *
     * @return true表示View可见，false表示不可见
     */
    public boolean isViewVisible() {
        View view = (View) viewRef.get();
        if (view == null || view.getVisibility() != View.VISIBLE ||
                view.getParent() == null) {
            return false;
        }

        Rect r = new Rect();
        if (!view.getGlobalVisibleRect(r)) {
            return false; // 完全不可见
        }

        // 计算可见区域与View总面积
        int visibleArea = r.height() * r.width();
        int totalArea = view.getHeight() * view.getWidth();

        // Before layout the width or height is 0; without this check the comparison would be 0 >=
        // 0 and report the view as visible.
        if (totalArea <= 0) return false; // View尚无有效尺寸

        // Integer cross-multiplication avoids division. A 100×40 visible part of a 100×80 view
        // gives 400000 >= 400000, so exactly half counts as visible.
        return visibleArea * 100 >= totalArea * MIN_AREA_PERCENT;
    }

    /**
     * 停止追踪View可见性
     * 清除所有资源，包括调度器任务、View的回调以及监听器
     */
    public void stop() {
        if (scheduler != null && !scheduler.isTerminated()) {
            scheduler.shutdownNow(); // 停止定时轮询
        }
        View view = (View) viewRef.get();
        if (view != null) {
            view.removeCallbacks(visibilityTask); // 移除View的Runnable回调
        }
        // notifyListeners skips a null list, so a check that was already posted does nothing after
        // stop.
        listeners = null; // 清空监听器列表
    }
    
    /**
     * 可见性监听器接口
     * 用于接收View的可见状态
     */
    public interface VisibilityListener {
        /**
         * 每次检查View可见性后被调用
         *
         * @param visible 当前的可见状态，true表示可见，false表示不可见
         */
        void onVisibilityChanged(boolean visible);
    }
}
