package com.pelnonor.sing.utils;

import android.os.SystemClock;

/**
 * Debounce for taps: a tap within MIN_INTERVAL_MS of the previous one is a double click.
 */
public class CheckDoubleClick {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }
}
