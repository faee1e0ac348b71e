/*
 * Receives the countdown state code and the remaining milliseconds.
 */
package org.tellevo.ads.core.internal;

public interface CountdownListener {
    void onCountdownUpdate(int state, long millisUntilFinished);
}
