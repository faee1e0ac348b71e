/*
 * Holds a stream operation's byte counts and finish flag, and records its creation time from the
 * elapsed-realtime clock.
 */
package io.progress;

import android.os.SystemClock;

/**
 * 流操作进度信息
 */
public final class Progress {

    private final long startTime;
    private long currentByteCount;
    private long totalByteCount;
    private boolean finish;

    public Progress() {
        // elapsedRealtime counts from boot and does not jump when the wall clock changes.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public String toString() {
        return "Progress(currentByteCount=" + currentByteCount + ", totalByteCount=" + totalByteCount + ", finish=" + finish + ")";
    }

    public final void setFinish(boolean finish) {
        this.finish = finish;
    }
}
