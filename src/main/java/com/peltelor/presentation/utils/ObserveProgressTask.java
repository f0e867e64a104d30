package com.peltelor.presentation.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

/**
 * Runs the task every interval ms on the main thread while started and publishes what it
 * returns. The first run comes one interval after start.
 */
public class ObserveProgressTask extends LiveData<Integer> {

    public interface Task {
        int run();
    }

    private final Task task;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setValue(task.run());
            handler.postDelayed(this, interval);
        }
    };

    public ObserveProgressTask(Task task, long interval) {
        this.task = task;
        this.interval = interval;
    }

    /** Starts (or restarts) the runs. */
    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
