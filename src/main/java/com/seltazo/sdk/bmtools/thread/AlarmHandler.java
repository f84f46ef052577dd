/*
 * Keeps a static registry of alarms keyed by a recycled integer id, and computes how long a caller
 * should wait before the next one is due. Each handler stores a trigger interval and the tick at
 * which it was last armed. install records both, registers the handler and asks the shared
 * AlarmPusher to prepare when needsPrepare allows. getNextDelay walks the registry, re-arms due
 * repeating handlers whose condition holds, drops the rest, and returns the smallest remaining
 * delay. When that is NO_ALARM it cancels the pusher. setPusher must run before any handler is
 * constructed.
 */
package com.seltazo.sdk.bmtools.thread;

import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.log.Logger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import junit.framework.Assert;

public class AlarmHandler {
	/**
	 * Ids run from 1 to this value; nextId resets the counter once it reaches it, so ids get
	 * reused.
	 */
	private static final int MAX_HANDLER_ID = 8192;
	/**
	 * Returned by getNextDelay when nothing is registered; it is Long.MAX_VALUE so any real delay
	 * wins the min comparisons.
	 */
	public static final long NO_ALARM = Long.MAX_VALUE;
	private static final String TAG = "com.seltazo.sdk.bmtools.thread.BMAlarmHandler";

	public interface AlarmCondition {
		boolean shouldTrigger();
	}

	public interface AlarmPusher {
		void prepare();
		void cancel();
	}

	private static int handlerIdCounter = 0;
	private final int handlerId;
	private final AlarmCondition condition;
	private final boolean repeat;

	private static Map<Integer, AlarmHandler> handlers = new ConcurrentHashMap<Integer, AlarmHandler>();
	private static boolean initialized = false;
	private static AlarmPusher pusher;
	private long lastTicks = 0;
	private long triggerTime = 0;

	/**
	 * Fails the assertion unless setPusher has been called, even with null. The handler is not
	 * registered until install.
	 */
	public AlarmHandler(AlarmCondition condition, boolean repeat) {
		Assert.assertTrue("bumper not initialized", initialized);
		this.condition = condition;
		this.repeat = repeat;
		this.handlerId = nextId();
	}

	/**
	 * Example: with the counter at 8192 it is reset to 0, and 1 is returned.
	 */
	private static int nextId() {
		if (handlerIdCounter >= MAX_HANDLER_ID) {
			handlerIdCounter = 0;
		}
		return ++handlerIdCounter;
	}

	public static long getNextDelay() {
		long nextDelay = NO_ALARM;
		List<Integer> toBeRemove = new LinkedList<Integer>();

		// Loops over a copy of the keys, so installs and removals from other threads do not
		// disturb the iteration. Ids removed in the meantime give null and are skipped.
		Set<Integer> set = new HashSet<Integer>();
		set.addAll(handlers.keySet());

		for (Integer id : set) {
			AlarmHandler handler = handlers.get(id);
			if (handler != null) {
				long timeDiff = Util.ticksToNow(handler.lastTicks);
				if (timeDiff < 0) {
					timeDiff = 0;
				}
				// A due handler calls shouldTrigger first, so the condition runs even for one-shot
				// handlers. A repeating handler whose condition holds is re-armed and contributes
				// its full interval; any other is removed after the loop. Example: interval 500
				// with 600 elapsed gives 500 if the handler is kept.
				if (timeDiff > handler.triggerTime) {
					if (handler.condition.shouldTrigger() && handler.repeat) {
						nextDelay = Math.min(nextDelay, handler.triggerTime);
					} else {
						toBeRemove.add(id);
					}
					handler.lastTicks = Util.currentTicks();
				} else {
					// A handler that is not due yet contributes its remaining time. Example:
					// interval 500 with 200 elapsed gives 300.
					if ((handler.triggerTime - timeDiff) < nextDelay) {
						nextDelay = handler.triggerTime - timeDiff;
					}
				}
			}
		}
		for (int i = 0; i< toBeRemove.size(); i++) {
			handlers.remove(toBeRemove.get(i));
		}
		if (nextDelay == NO_ALARM) {
			if (pusher != null) {
				pusher.cancel();
				Logger.debug(TAG, "stop pusher for no more handler");
			}
		}
		return nextDelay;
	}

	public static void setPusher(AlarmPusher pusher) {
		initialized = true;
		AlarmHandler.pusher = pusher;
	}


	/**
	 * True when delayMillis is below the smallest remaining delay among registered handlers, or
	 * when none are registered. Example: remaining delays 300 and 100 with delayMillis 200 give
	 * false, because 100 is not above 200.
	 */
	private static boolean needsPrepare(long delayMillis) {
		Logger.debugf(TAG, "check if need prepare, current alarm handler trigger time = %d", delayMillis);
		long nextDelay = Long.MAX_VALUE;
		for (Map.Entry<Integer, AlarmHandler> entry : handlers.entrySet()) {
			AlarmHandler handler = entry.getValue();
			if (handler != null) {
				long timeDiff = Util.ticksToNow(handler.lastTicks);
				if (timeDiff < 0) {
					timeDiff = 0;
				}
				if (timeDiff > handler.triggerTime) {
					nextDelay = Math.min(nextDelay, handler.triggerTime);
				} else {
					if ((handler.triggerTime - timeDiff) < nextDelay) {
						nextDelay = handler.triggerTime - timeDiff;
					}
				}
			}
		}
		return nextDelay > delayMillis;
	}

	public void uninstall() {
		Logger.debugf(TAG, "uninstall alarm handler, handler id = %d", handlerId);
		handlers.remove(handlerId);
	}

	public boolean isUninstalled() {
		return !handlers.containsKey(handlerId);
	}

	/**
	 * Removes whatever entry is registered under this handler's id.
	 */
	@Override
	protected void finalize() throws Throwable {
		uninstall();
		super.finalize();
	}

	/**
	 * Re-installing restarts the interval from now. needsPrepare runs before the entry is
	 * replaced, using the triggerTime and lastTicks just set. The pusher is only told to prepare
	 * when the new delay beats every delay then registered.
	 */
	public void install(long delayMillis) {
		Logger.debugf(TAG, "install alarm handler, trigger time = %d", delayMillis);
		triggerTime = delayMillis;
		lastTicks = Util.currentTicks();
		boolean prepare = needsPrepare(triggerTime);
		uninstall();
		handlers.put(handlerId, this);
		if (pusher != null) {
			if (prepare) {
				Logger.debug(TAG, "prepare pusher");
				pusher.prepare();
			}
		}
	}
}
