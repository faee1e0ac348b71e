/*
 * Implements TaskExecutor with a fixed pool of four threads for disk IO and a Handler on the main
 * looper for main-thread posts. The handler is created on the first postToMainThread call and
 * reused; createHandler tries to make it asynchronous, using Handler.createAsync on API 28 and
 * later, a reflective constructor call below that, and a plain handler if that fails. isMainThread
 * compares the calling thread with the main looper's thread.
 */
package app.executor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool Executor.
 *
 */
public class ThreadPoolMainExecutor extends TaskExecutor {

    private volatile Handler mainHandler;

    @NonNull
    private final Object lock = new Object();

    /**
     * At most four disk tasks run at once; further runnables wait in the pool's queue.
     */
    @NonNull
    private final ExecutorService diskIoExecutor
            = Executors.newFixedThreadPool(4, new ThreadFactory() {
        // Atomic because threads may be created from different callers; the first thread is named
        // arch_disk_io_0, the next arch_disk_io_1.
        private final AtomicInteger threadCounter = new AtomicInteger(0);

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread createdThread = new Thread(runnable);
            createdThread.setName("arch_disk_io_" + threadCounter.getAndIncrement());
            return createdThread;
        }
    });

    private static Handler createHandler(@NonNull Looper looper) {
        // Handler.createAsync exists only from API 28.
        if (Build.VERSION.SDK_INT >= 28) {
            return HandlerFactory.createAsyncHandler(looper);
        }
        try {
            Class<?>[] types2 = {Looper.class, Handler.Callback.class, boolean.class};
            final Constructor<Handler> constructor = Handler.class.getDeclaredConstructor(types2);
            return constructor.newInstance(looper, null, Boolean.TRUE);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException ignored) {
            // fall back to a plain handler below
        } catch (InvocationTargetException e) {
            // fall back to a plain handler below
        }
        // Reached after any reflection failure, giving a handler whose messages are not
        // asynchronous.
        return new Handler(looper);
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        diskIoExecutor.execute(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        // Double-checked creation under lock, so only one handler is built even if several threads
        // post first at the same moment.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = createHandler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    private abstract static class HandlerFactory {
        public static Handler createAsyncHandler(@NonNull Looper looper) {
            return Handler.createAsync(looper);
        }
    }
}
