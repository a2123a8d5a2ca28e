/*
 * The condition is checked first, so one that is already true returns without idling. Otherwise
 * each round idles the main looper once and sleeps 10 ms.
 */
package com.melberen.wc.thailand;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper, as the app's UI thread would, until work from other threads has arrived. */
public final class MainLooper {
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The 10-second deadline is checked only between idles, so a long idle can run past it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
