/*
 * Runs tasks on a bounded thread pool sized from the CPU count; a task the pool cannot accept is
 * logged and not run.
 */
package org.tellevo.ads.common.internal;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.tellevo.ads.common.log.AdsLog;

public class BackgroundExecutor implements TaskExecutor {

    private final ThreadPoolExecutor executor;
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    public BackgroundExecutor() {
        // The core size is max(2, min(cpu-1, 4)) and the maximum is cpu*2+1, so 8 CPUs give 4 core
        // and 17 maximum threads. Threads above the core start only once the 128-slot queue is
        // full, and RewardsViewModel("Request") is the thread factory.
        executor = new ThreadPoolExecutor(
                Math.max(2, Math.min(cpuCount - 1, 4)),
                cpuCount * 2 + 1,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(128),
                new RewardsViewModel("Request"),
                (r, executor) -> logRejected(r, executor));
        // Idle core threads also exit after the 60-second keep-alive, so the pool can shrink to
        // zero threads.
        executor.allowCoreThreadTimeOut(true);
    }

    private static void logRejected(Runnable r, ThreadPoolExecutor executor) {
        AdsLog.e("Runnable [%s] rejected from [%s] ", r.toString(), "Request");
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
