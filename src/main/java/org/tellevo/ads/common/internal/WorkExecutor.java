package org.tellevo.ads.common.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's work thread (initialization, device info, bid requests).
 */
public class WorkExecutor implements TaskExecutor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new RewardsViewModel("work"));

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
