package app.executor;

/**
 * Runs code on a background disk IO thread or on the main thread.
 *
 */
public abstract class TaskExecutor {

    /**
     * Runs the given runnable on a disk IO thread.
     *
     * @param runnable The runnable to run on the disk IO thread
     */
    public abstract void executeOnDiskIO(Runnable runnable);

    /**
     * Tells whether the current thread is the main thread.
     *
     * @return true if the current thread is main thread, false otherwise.
     */
    public abstract boolean isMainThread();

    /**
     * Posts the given runnable to the event queue of the main thread.
     *
     * @param runnable The runnable to run on the main thread.
     */
    public abstract void postToMainThread(Runnable runnable);

}
