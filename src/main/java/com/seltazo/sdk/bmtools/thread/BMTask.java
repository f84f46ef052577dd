/*
 * Wraps a Runnable posted through HandlerWrapper, records the wall-clock start and end times
 * around it, and in a finally block tells the callback to remove it, even when the Runnable
 * throws. dump gives either just the Runnable's class name or its full text with the token and the
 * times, which read 0 until it has run.
 */
package com.seltazo.sdk.bmtools.thread;

/**
 * HandlerWrapper 入队的任务: 执行原 Runnable, 执行完从 BMHandler 的任务表中移除
 */
public class BMTask implements Runnable {

	private final HandlerWrapper.Callback callback;
	private final Runnable runnable;
	public final Object token;
	private long startTime;
	private long endTime;

	public BMTask(HandlerWrapper.Callback callback, Runnable runnable, Object token) {
		this.callback = callback;
		this.runnable = runnable;
		this.token = token;
	}

	@Override
	public void run() {
		startTime = System.currentTimeMillis();
		try {
			runnable.run();
		} finally {
			endTime = System.currentTimeMillis();
			callback.removeTask(runnable, this);
		}
	}

	public String dump(boolean compress) {
		if (compress) {
			return runnable.getClass().getName();
		}
		return runnable.toString() + "|token=" + token + "|start=" + startTime + "|end=" + endTime;
	}
}
