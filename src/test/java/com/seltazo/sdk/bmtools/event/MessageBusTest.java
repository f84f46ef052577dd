/*
 * Checks that MessageBus delivers fired keys to listeners on the main looper thread and never on
 * the firing thread. It also checks that a locked bus holds keys until unlock and then delivers a
 * repeated key once.
 */
package com.seltazo.sdk.bmtools.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {
	private final List<String> keys = new ArrayList<String>();
	private final List<Thread> threads = new ArrayList<Thread>();
	/**
	 * The empty anonymous subclass gives each test its own bus instance; listen registers one
	 * recorder on it before every test.
	 */
	private final MessageBus bus = new MessageBus() {
	};

	@Before
	public void listen() {
		bus.addKeyListener(new MessageBus.KeyListener() {
			@Override
			public void onKey(String key) {
				keys.add(key);
				threads.add(Thread.currentThread());
			}
		});
	}

	@Test
	public void keyFiredOnWorkerReachesListenerOnMainLooper() throws Exception {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				bus.fireKey("toy_battery");
			}
		});
		worker.start();
		worker.join();
		// Even after the worker thread has finished, nothing has been delivered, so fireKey only
		// queues the key on the main looper.
		assertTrue(keys.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[toy_battery]", keys.toString());
		assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
	}

	@Test
	public void lockedBusHoldsKeysUntilUnlock() {
		bus.lock();
		bus.fireKey("a");
		// "a" is fired twice while the bus is locked, but exactly one delivery follows unlock.
		bus.fireKey("a");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(keys.isEmpty());
		bus.unlock();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[a]", keys.toString());
	}
}
