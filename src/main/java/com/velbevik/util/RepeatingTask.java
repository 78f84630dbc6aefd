package com.velbevik.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread again and again, every half second, between {@link #start()} and
 * {@link #stop()} (e.g. to blink the GPS icon while locating).
 */
public final class RepeatingTask {

    private static final long PERIOD_MS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable task;

    private boolean running;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (running) {
                task.run();
                handler.postDelayed(this, PERIOD_MS);
            }
        }
    };

    public RepeatingTask(Runnable task) {
        this.task = task;
    }

    public final void start() {
        if (!running) {
            running = true;
            handler.post(loop);
        }
    }

    public final void stop() {
        running = false;
        handler.removeCallbacks(loop);
    }
}
