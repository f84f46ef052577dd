/*
 * Runs submitted jobs on one shared executor of background-priority threads and hands the caller a
 * Worker that is both the Runnable queued and the Future returned. Each Worker runs its job at
 * most once, publishes the result under its own monitor, wakes any thread blocked in get, and then
 * calls the listener on the pool thread. Cancelling only sets a flag that run reads before
 * starting the job, so a job already running goes on, and the listener is still called with a null
 * result.
 */
package com.midelin.xiha.util;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's background pool: runs jobs on worker threads and tells a listener when each is done.
 * The listener is called even when the job throws; the future then holds null.
 */
public class ThreadPool {
	private static final String TAG = "ThreadPool";
	private static final int CORE_POOL_SIZE = 4;
	private static final int MAX_POOL_SIZE = 8;
	private static final int KEEP_ALIVE_TIME = 10; // 10 seconds

	public interface Job<T> {
		public T run(JobContext jc);
	}

	public interface JobContext {
	}

	private final Executor mExecutor;

	public ThreadPool() {
		// The queue has no capacity limit, so ThreadPoolExecutor never has to reject a task and
		// never starts threads beyond the four core ones; MAX_POOL_SIZE and the keep-alive only
		// apply to threads above the core count.
		mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
				KEEP_ALIVE_TIME, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory(
						"thread-pool", Process.THREAD_PRIORITY_BACKGROUND));
	}

	public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
		Worker<T> w = new Worker<T>(job, listener);
		// The Worker is returned right after it is queued, so the caller may call get or isDone
		// before the job has even started.
		mExecutor.execute(w);
		return w;
	}

	private class Worker<T> implements Runnable, Future<T>, JobContext {
		private final Job<T> mJob;
		private final FutureListener<T> mListener;
		/**
		 * Volatile because cancel is called from other threads while run reads the flag without
		 * taking the lock.
		 */
		private volatile boolean mIsCancelled;
		private boolean mIsDone;
		private T mResult;

		public Worker(Job<T> job, FutureListener<T> listener) {
			mJob = job;
			mListener = listener;
		}

		public void run() {
			T result = null;
			if (!mIsCancelled) {
				try {
					result = mJob.run(this);
				} catch (Throwable ex) {
					Log.w(TAG, "Exception in running a job", ex);
				}
			}
			// Result and done flag are set together under the lock, so get can never see done
			// without the matching result.
			synchronized (this) {
				mResult = result;
				mIsDone = true;
				notifyAll();
			}
			// The listener runs after the lock is released, on the pool thread; a job that threw
			// or was cancelled still gets here with a null result.
			if (mListener != null)
				mListener.onFutureDone(this);
		}

		public boolean isCancelled() {
			return mIsCancelled;
		}

		public void cancel() {
			mIsCancelled = true;
		}

		public synchronized boolean isDone() {
			return mIsDone;
		}

		public synchronized T get() {
			// Waits in a loop because wait may return before notifyAll; interrupts are swallowed,
			// so get returns only once the job is done.
			while (!mIsDone) {
				try {
					wait();
				} catch (InterruptedException ex) {
					// ignore.
				}
			}
			return mResult;
		}

		public void waitDone() {
			get();
		}
	}
}
