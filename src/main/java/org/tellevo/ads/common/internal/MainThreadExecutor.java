/*
 * Runs tasks on the Android main thread through a Handler bound to the main Looper.
 */
package org.tellevo.ads.common.internal;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor implements DelayedTaskExecutor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        // On the main thread the task runs before execute returns; from any other thread it is
        // queued to run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public void executeDelayed(Runnable runnable, long delay) {
        // Always posts, even from the main thread; delay is in milliseconds.
        handler.postDelayed(runnable, delay);
    }
}
