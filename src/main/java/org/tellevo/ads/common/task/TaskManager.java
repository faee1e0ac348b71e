/*
 * Shared router that sends Runnables to separate executors: main thread, a lazily created "event"
 * scheduled executor, a work executor and a background request executor. Callers choose the lane
 * by method, and the main-thread and event lanes can also delay tasks.
 */
package org.tellevo.ads.common.task;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.internal.BackgroundExecutor;
import org.tellevo.ads.common.internal.DelayedTaskExecutor;
import org.tellevo.ads.common.internal.MainThreadExecutor;
import org.tellevo.ads.common.internal.NamedScheduledExecutor;
import org.tellevo.ads.common.internal.RequestTask;
import org.tellevo.ads.common.internal.TaskExecutor;
import org.tellevo.ads.common.internal.WorkExecutor;

/**
 * 1主线程
 * 2event线程
 * 3 work线程
 */
public class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();
    private final DelayedTaskExecutor mainThread = new MainThreadExecutor();
    /**
     * Not final: it is created on first use inside the synchronized event methods.
     */
    private DelayedTaskExecutor eventThread;
    private final TaskExecutor workThread = new WorkExecutor();
    private final TaskExecutor requestThread = new BackgroundExecutor();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * The method is synchronized, so concurrent first calls create only one "event" executor. Both
     * event methods share the same lazy check.
     */
    public synchronized void runEventScheduleTask(@NonNull Runnable task,int delay) {
        if(eventThread==null){
            eventThread=  new NamedScheduledExecutor("event");
        }
        eventThread.executeDelayed(task,delay);
    }

    public synchronized void runEventTask(@NonNull Runnable task) {
        if(eventThread==null){
            eventThread=  new NamedScheduledExecutor("event");
        }
        eventThread.execute(task);
    }

    public void runMainThread(@NonNull Runnable task) {
       mainThread.execute(task);
    }
    public void runMainThreadDelayed( @NonNull Runnable task, long delayMillis) {
        mainThread.executeDelayed(task, delayMillis);
    }

    public void runRequestThread(@NonNull Runnable task) {
        requestThread.execute(task);
    }

    /**
     * Takes a RequestTask instead of a Runnable and hands it to the same request executor as the
     * Runnable overload.
     */
    public <T> void runRequestThread(RequestTask task) {
        requestThread.execute(task);
    }

    public void runWorkThread(@NonNull Runnable task) {
        workThread.execute(task);
    }
}
