/*
 * Collects events in a set and hands each pending event to every registered listener. A listener
 * registered with a Looper gets its events posted to a Handler on that Looper; any other listener
 * gets them directly on the thread that dispatches. lock() raises a counter that holds events
 * back: flush() dispatches only when the count is zero, and unlock() dispatches once the count
 * falls back to zero.
 */
package com.seltazo.sdk.bmtools.event;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class DeferredDispatcher<T, E> {
	private int pendingLocks = 0;
	private final Hashtable<T, Object> listeners = new Hashtable<T, Object>();
	/**
	 * Being a set, an event enqueued twice before dispatch is delivered once, and enqueue returns
	 * false for the duplicate.
	 */
	private final CopyOnWriteArraySet<E> pendingEvents = new CopyOnWriteArraySet<E>();

	// Protected Methods
	protected abstract void deliver(T listener, E event);
	
	private synchronized Vector<T> snapshotListeners() {
		Vector<T> ret = new Vector<T>();
		ret.addAll(listeners.keySet());
		return ret;
	}

	private void dispatchPending() {
		final Vector<T> listenerSnapshot = snapshotListeners();
		// With no listeners, pendingEvents is not cleared, so queued events wait for a later
		// dispatch.
		if (listenerSnapshot != null && listenerSnapshot.size() > 0) {
			// One Handler per Looper is made and reused for every listener that shares that Looper
			// in this pass.
			Map<Looper, Handler> handlers = new HashMap<Looper, Handler>();
			for (final T listener : listenerSnapshot) {
				Object key = listeners.get(listener);
				for (final E event : pendingEvents) {
					if (event != null && key != null) {
						if (key instanceof Looper) {
							Looper looper = (Looper) key;
							Handler handler = handlers.get(looper);
							if (handler == null) {
								handler = new Handler(looper);
								handlers.put(looper, handler);
							}

							handler.post(new Runnable() {
								@Override
								public void run() {
									deliver(listener, event);
								}
							});
						} else {
							// This listener was registered with the placeholder object, so
							// delivery runs synchronously on the caller's thread.
							deliver(listener, event);
						}
					}
				}
			}
			pendingEvents.clear();
		}
	}

	public void flush() {
		if (!isLocked()) {
			dispatchPending();
			return;
		}
	}

	public synchronized void register(T listener, Looper looper) {
		// A listener that is already registered keeps its first Looper; a second register call
		// does nothing.
		if (!listeners.containsKey(listener)) {
			if (looper != null) {
				listeners.put(listener, looper);
			} else {
				listeners.put(listener, new Object());
			}
		}
	}

	public boolean enqueue(E event) {
		return pendingEvents.add(event);
	}

	public boolean isLocked() {
		return pendingLocks > 0;
	}

	public void lock() {
		pendingLocks++;
	}

	public synchronized void remove(T listener) {
		listeners.remove(listener);
	}

	public synchronized void removeAll() {
		listeners.clear();
	}

	public void unlock() {
		pendingLocks--;
		// Clamping means extra unlocks never go negative; for example, lock once and unlock twice
		// leaves 0, and pending events are dispatched on both calls.
		if (pendingLocks <= 0) {
			pendingLocks = 0;
			dispatchPending();
		}
	}
}
