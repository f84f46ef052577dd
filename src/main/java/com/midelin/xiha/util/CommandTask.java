/*
 * Process-wide singleton over one daemon scheduler thread. runSubmitWithDelay schedules a task and
 * keeps its future so stop can cancel it before it runs.
 */
package com.midelin.xiha.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 单个延时任务：runSubmitWithDelay 在若干秒后执行任务，stop 取消还没执行的任务
 */
public class CommandTask {

	private static CommandTask mInstance;
	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "CommandTask");
					// Daemon, so this thread never keeps the process from exiting.
					t.setDaemon(true);
					return t;
				}
			});
	private ScheduledFuture<?> mFuture;

	public static synchronized CommandTask getInstance() {
		if (mInstance == null) {
			mInstance = new CommandTask();
		}
		return mInstance;
	}

	public synchronized void runSubmitWithDelay(Runnable task, int seconds) {
		// Only the latest future is kept, so scheduling again without stop leaves the earlier task
		// to run beyond stop's reach; tasks run one at a time on the single thread.
		mFuture = mExecutor.schedule(task, seconds, TimeUnit.SECONDS);
	}

	public synchronized void stop() {
		if (mFuture != null) {
			// false: a task that is already running is not interrupted, and only one still waiting
			// is dropped.
			mFuture.cancel(false);
			mFuture = null;
		}
	}
}
