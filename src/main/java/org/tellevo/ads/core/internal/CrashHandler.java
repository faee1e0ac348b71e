/*
 * Reports crash events for uncaught exceptions whose throwable, or any of its causes, has a stack
 * frame in either of two package prefixes. It then hands the exception to the default handler
 * captured at construction, or kills the process when there was none. Because the handler is
 * captured in the constructor, construction must precede installing this object as the default.
 */
package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.core.AdsUtils;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private static final Object LOCK = new Object();
    private final IEventService eventService;

    public CrashHandler(IEventService eventService) {
        // Captures whatever default handler is set at this moment, so that it can be chained to.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.eventService = eventService;
    }

    private void handleException(Thread thread, Throwable throwable) {
        if (isSdkCrash(throwable)) {
            reportCrash(throwable);
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            killProcess();
        }
    }

    private void reportCrash(Throwable e) {
        String crashInfo = AdsUtils.getCrashInfo(e);
        eventService.addEvent(AdsEvent.buildCrashEvent(crashInfo));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The static lock serializes crashes arriving from several threads, even across instances.
        synchronized (LOCK) {
            handleException(thread, throwable);
        }
    }

    /**
     * Checks if there is an SDK class in the stack trace of the exception or its causes
     *
     * @param throwable Throwable
     * @return true if the exception is related to the SDK, false otherwise
     */
    private boolean isSdkCrash(Throwable throwable) {

        while (throwable != null) {
            StackTraceElement[] elements = throwable.getStackTrace();
            for (StackTraceElement element : elements) {
                // Any single matching frame anywhere in the cause chain marks the crash as the
                // SDK's own.
                if (element.getClassName().startsWith("org.tellevo.ads")
                        || element.getClassName().startsWith("com.brinerix.sdk")
                ) {
                    return true;
                }
            }
            throwable = throwable.getCause();
        }

        return false;
    }

    private void killProcess() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
            // Exits with status 10 if killProcess has not already ended the process; exceptions
            // are ignored.
            System.exit(10);
        } catch (Exception ignored) {
        }
    }
}
