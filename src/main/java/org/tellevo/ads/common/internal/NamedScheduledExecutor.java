package org.tellevo.ads.common.internal;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One named background thread that runs tasks in order, now or after a delay in milliseconds.
 */
public class NamedScheduledExecutor implements DelayedTaskExecutor {

    private final ScheduledExecutorService executor;

    public NamedScheduledExecutor(String name) {
        executor = new ScheduledThreadPoolExecutor(1, new RewardsViewModel(name));
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void executeDelayed(Runnable runnable, long delay) {
        executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }
}
