/*
 * waitFor alternates 50 ms of looper time with 50 ms of real sleep and checks the condition after
 * each looper step. It fails after 300 rounds, which is at least 15 seconds of real time.
 */
package com.midelin.xiha;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the paused main looper until work posted from other threads has done what a test waits for. */
public class LooperWait {

	public static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			idle(Duration.ofMillis(50));
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
