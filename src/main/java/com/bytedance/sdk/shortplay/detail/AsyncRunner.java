/*
 * Runs SDK background work on a shared thread pool and hands work to the main thread. execute
 * wraps each NamedRunnable so the worker thread is named "PSSDK_" plus the task name while it
 * runs. It logs a RuntimeException instead of letting it end the worker, then restores the
 * thread's earlier name.
 */
package com.bytedance.sdk.shortplay.detail;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncRunner {

    public abstract static class NamedRunnable implements Runnable {
        public final String threadName;

        public NamedRunnable(String s) {
            super();
            this.threadName = s;
        }

    }

    /**
     * Core size 4 with an unbounded LinkedBlockingQueue: the queue never fills, so the pool stays
     * at four threads despite the large maximum, and extra tasks wait in order.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 2147483647, 20L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread t = new Thread(runnable);
            String name = "PSSDK_";

            if (runnable instanceof NamedRunnable) {
                name = name + ((AsyncRunner.NamedRunnable) runnable).threadName;
            } else {
                name = name + this.counter.incrementAndGet();
            }
            t.setName(name);
            return t;
        }
    });

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(final NamedRunnable runnable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread t = Thread.currentThread();
                String old = t.getName();
                t.setName("PSSDK_" + runnable.threadName);
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught; an Error still propagates out of the
                    // worker.
                    Logger.exception("PSSDK_" + runnable.threadName, e);
                } finally {
                    // Restores the name so the pooled thread does not keep this task's label for
                    // later tasks.
                    t.setName(old);
                }
            }
        });
    }
    
    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void dispatch(NamedRunnable runnable, boolean asyn) {
        // Runs inline only when asyn is false and the caller is already on the main thread;
        // otherwise it posts to the main looper's queue.
        if (asyn || !isMainThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public static void postToMain(NamedRunnable runnable) {
        // Runs immediately on the main thread, or is posted when called from another thread.
        dispatch(runnable, false);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
