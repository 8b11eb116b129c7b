/*
 * Runs a callback repeatedly on the main thread through one Handler, keeping the current Runnable
 * so killTimer can remove it; startInterval first cancels any running timer.
 */
package com.renterel.ble.foloveyou.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程定时器：startInterval 每 interval 毫秒回调一次，直到 killTimer。一个实例同时只跑一个定时。
 */
public class BaseTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    public void startInterval(final long interval, final TimerCallBack callBack) {
        killTimer();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The next tick is posted first, so killTimer inside the callback removes it.
                handler.postDelayed(this, interval);
                callBack.callback();
            }
        };
        // The first tick comes after one interval, not at once.
        handler.postDelayed(runnable, interval);
    }

    public void killTimer() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            // Clearing the field makes a second killTimer do nothing.
            runnable = null;
        }
    }

    public interface TimerCallBack {
        void callback();
    }
}
