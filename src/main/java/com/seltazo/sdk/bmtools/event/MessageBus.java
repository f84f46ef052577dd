/*
 * Delivers string keys to KeyListener callbacks through a DeferredDispatcher, registering every
 * listener with the main Looper so callbacks run on the main thread. fireKey and fireAll enqueue
 * and then flush at once. While the bus is locked, keys pile up and go out on the final unlock.
 */
package com.seltazo.sdk.bmtools.event;

import android.os.Looper;

public abstract class MessageBus {
	public interface KeyListener {
		public void onKey(String key);
	}

	public interface SignalListener {
		public void onSignal();
	}

	/**
	 * deliver goes through the outer dispatchKey, which calls onKey with the queued string.
	 */
	private final DeferredDispatcher<KeyListener, String> keyDispatcher = new DeferredDispatcher<KeyListener, String>() {
		protected void dispatchKey(
				KeyListener listener, String key) {
			MessageBus.this.dispatchKey(listener, key);
		}

		@Override
		protected void deliver(KeyListener listener, String key) {
			dispatchKey(listener, key);
		}
	};

	private final DeferredDispatcher<SignalListener, String> signalDispatcher = new DeferredDispatcher<SignalListener, String>() {
		protected void dispatchSignal(SignalListener listener,
				String signal) {
			MessageBus.this.dispatchSignal(listener, signal);
		}

		@Override
		protected void deliver(SignalListener listener, String signal) {
			dispatchSignal(listener, signal);
		}
	};

	private void dispatchKey(KeyListener listener, String key) {
		listener.onKey(key);
	}
	
	/**
	 * The string is ignored, because onSignal takes no argument.
	 */
	private void dispatchSignal(SignalListener listener, String key) {
		listener.onSignal();
	}

	public void fireAll() {
		// "*" is queued like any other key, so listeners receive that literal string. If it is
		// already pending while the bus is locked, it is delivered only once.
		keyDispatcher.enqueue("*");
		keyDispatcher.flush();
	}

	public void addKeyListener(KeyListener l) {
		keyDispatcher.register(l, Looper.getMainLooper());
	}

	public void addSignalListener(SignalListener l) {
		signalDispatcher.register(l, Looper.getMainLooper());
	}

	public void removeKeyListener(KeyListener l) {
		keyDispatcher.remove(l);
	}

	public void removeSignalListener(SignalListener l) {
		signalDispatcher.remove(l);
	}

	public void fireKey(String key) {
		keyDispatcher.enqueue(key);
		keyDispatcher.flush();
	}

	/**
	 * Only the key dispatcher is locked; signal delivery is not held back.
	 */
	public void lock() {
		keyDispatcher.lock();
	}

	public void unlock() {
		keyDispatcher.unlock();
	}
}
