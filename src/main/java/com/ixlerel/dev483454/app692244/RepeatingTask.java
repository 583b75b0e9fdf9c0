/*
 * Keeps re-posting itself on a Handler bound to the main looper. start posts it once, and each run
 * does the task and then schedules the next run. stop clears the flag and drops any pending post,
 * so start and stop must be called on the main thread for the flag to stay consistent.
 */
package com.ixlerel.dev483454.app692244;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second from start() until stop(). Starting a running
 * task changes nothing.
 */
public class RepeatingTask implements Runnable {
    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    public RepeatingTask(Runnable task) {
        this.task = task;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.post(this);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // If the task itself calls stop(), the postDelayed below still queues one more run; this
        // check makes that run do nothing.
        if (running) {
            task.run();
            // The delay counts from the end of the task, so a slow task stretches the gap beyond
            // 500 ms instead of runs overlapping.
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    }
}
