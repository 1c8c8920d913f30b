/*
 * Polls a condition for up to 10 seconds of real time and fails with an AssertionError naming what
 * it was waiting for. It idles the main looper before each look, so tasks that background threads
 * posted run first.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets background work go on, running the main looper between looks (its clock 20 ms on each time),
 * until a condition holds.
 */
public final class Await {
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
