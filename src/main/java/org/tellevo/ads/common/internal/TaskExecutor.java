/*
 * Runs a Runnable, with each implementation choosing the thread and timing.
 */
package org.tellevo.ads.common.internal;

public interface TaskExecutor {

    void execute(Runnable runnable);

}
