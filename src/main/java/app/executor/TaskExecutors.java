/*
 * Provides one lazily created, process-wide TaskExecutor that passes every call to a delegate,
 * which the constructor sets to a new ThreadPoolMainExecutor. The two static Executor adapters let
 * code that expects a java.util.concurrent.Executor post to the main thread or the disk IO pool;
 * they look the instance up on each execute, so loading the class does not create it.
 */
package app.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Shared {@link TaskExecutor} that forwards every call to a delegate.
 *
 */
public class TaskExecutors extends TaskExecutor {
    private static volatile TaskExecutors instance;

    @NonNull
    private static final Executor mainThreadExecutor = runnable -> TaskExecutors.getInstance().postToMainThread(runnable);

    @NonNull
    private static final Executor diskIoExecutor = runnable -> TaskExecutors.getInstance().executeOnDiskIO(runnable);

    @NonNull
    private final TaskExecutor defaultExecutor;

    @NonNull
    private TaskExecutor delegate;

    private TaskExecutors() {
        defaultExecutor = new ThreadPoolMainExecutor();
        delegate = defaultExecutor;
    }

    @NonNull
    public static Executor getDiskIoExecutor() {
        return diskIoExecutor;
    }

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return the shared {@link TaskExecutors} instance.
     */
    @NonNull
    public static TaskExecutors getInstance() {
        // Fast path without locking; because the field is volatile, a non-null read sees a fully
        // built instance.
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutors.class) {
            // Checked again under the class lock so two threads that both passed the first check
            // create only one instance.
            if (instance == null) {
                instance = new TaskExecutors();
            }
        }
        return instance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }
}
