package com.pelnonor.sing.interaction;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 计时器
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 * The first notification can be delayed by a given start delay.
 */
public abstract class IntervalTimer {

    /**
     * The handler checks cancelled so a tick already queued before cancel() does nothing.
     */
    private boolean cancelled = false;
    private boolean running = false;

    /**
     * Length of the countdown in millis.
     */
    private final long durationMs;
    // elapsedRealtime() at which the countdown ends
    private long endTimeMs;

    private final long tickIntervalMs;

    /**
     * 开始第一次计时的延时
     */
    private long startDelayMs;

    /**
     * @param durationMs       The number of millis in the future from the call
     *                         to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                         is called.
     * @param tickIntervalMs  The interval in millis that any subclass wants to receive onTick(long)
     *                         callbacks.
     * @param startDelayMs       第一次触发onTick的毫秒
     */
    public IntervalTimer(long durationMs, long tickIntervalMs, long startDelayMs) {
        this.durationMs = durationMs;
        this.tickIntervalMs = tickIntervalMs;
        this.startDelayMs = startDelayMs;
    }

    /**
     * Start the countdown.
     */
    public synchronized final IntervalTimer start() {
        // Restarting resets the cancelled flag; a zero or negative duration finishes at once
        // without any tick.
        cancelled = false;
        running = true;
        if (durationMs <= 0) {
            running = false;
            onFinish();
            return this;
        }
        // Uses elapsedRealtime, so device sleep counts and wall-clock changes do not shift the end
        // time.
        endTimeMs = SystemClock.elapsedRealtime() + durationMs;
        // A restart drops the tick still queued, so only one tick chain runs.
        handler.removeMessages(MSG_TICK);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), startDelayMs);
        return this;
    }


    public boolean isRunning() {
        return this.running;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        cancelled = true;
        running = false;
        handler.removeMessages(MSG_TICK);
    }

    /**
     * Only changes the flag that isRunning reports; ticks continue regardless.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private static final int MSG_TICK = 1;

    // handles counting down
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // Shares the lock with start and cancel so a cancel cannot interleave with a tick
            // being scheduled.
            synchronized (IntervalTimer.this) {
                if (cancelled) {
                    return;
                }
                // 计算当前的间隔时间
                final long millisLeft = endTimeMs - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    running = false;
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // last_tick_start -> onTick完成后的时间差
                    long delay = lastTickStart + tickIntervalMs - SystemClock.elapsedRealtime();
                    if (millisLeft < tickIntervalMs) {
                        // 剩余的间隔少于需要的间隔
                        // remaining time minus the time spent in onTick
                        delay += millisLeft - tickIntervalMs;
                        if (delay < 0) {
                            // 极端情况发生，立即执行剩下最后的计时
                            delay = 0;
                        }
                        sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                    } else {
                        // 剩余的间隔多于需要的间隔
                        while (delay < 0) {
                            // delay为负值的时间需要丢弃
                            delay += tickIntervalMs;
                        }
                        sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                    }
                }
            }
        }
    };
}
