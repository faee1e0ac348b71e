/*
 * Adds running a task after a delay to TaskExecutor.
 */
package org.tellevo.ads.common.internal;

public interface DelayedTaskExecutor extends TaskExecutor {

    void executeDelayed(Runnable runnable, long delay);

}
