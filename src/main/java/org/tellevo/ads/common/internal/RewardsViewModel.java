/*
 * Creates daemon threads named from a prefix and a counter kept per factory, so a pool built with
 * it does not keep the process alive.
 */
package org.tellevo.ads.common.internal;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory naming its daemon threads after the given prefix.
 */
public class RewardsViewModel implements ThreadFactory {

    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    public RewardsViewModel(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The counter starts at 1, so prefix "work" gives "ads-work-1", then "ads-work-2".
        Thread thread = new Thread(runnable, "ads-" + prefix + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
