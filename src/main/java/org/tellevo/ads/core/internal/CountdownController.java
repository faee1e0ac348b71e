/*
 * Runs a pausable countdown on CountDownTimer with one-second ticks. It reports state 1 on start,
 * 2 on each tick and 3 on finish, each with remainingTime, to a single listener. pause cancels the
 * timer but keeps remainingTime, and resume builds a new timer from it.
 */
package org.tellevo.ads.core.internal;

import android.os.CountDownTimer;

public class CountdownController {
    private CountdownListener listener;
    private CountDownTimer timer;
    private boolean running;
    private long remainingTime;

    private void startTimer(long duration) {
        // Cancelling the old timer first keeps two timers from ticking into the same
        // remainingTime.
        if (running && timer != null) timer.cancel();
        running = true;
        timer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                dispatchState(2);
            }

            @Override
            public void onFinish() {
                remainingTime = 0;
                dispatchState(3);
                // Clears running, so resume cannot restart a finished countdown.
                stop();
            }
        };
        timer.start();
    }

    public void stop() {
        running = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void start2(long second) {
        // CountDownTimer reads the argument as milliseconds, and state 1 reports it as the full
        // remaining time.
        remainingTime = second;
        startTimer(second);
        dispatchState(1);
    }

    public void pause() {
        if (timer != null && running) {
            stop();
        }
    }

    public void resume() {
        if (!running && remainingTime > 0) {
            startTimer(remainingTime);
        }
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    // state: 1 = started, 2 = tick, 3 = finished
    public void dispatchState(int state) {
        if (listener != null) {
            listener.onCountdownUpdate(state, remainingTime);
        }
    }
}
