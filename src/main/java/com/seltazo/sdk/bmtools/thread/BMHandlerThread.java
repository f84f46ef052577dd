/*
 * Owns one HandlerThread and a BMHandler on its looper, created on first use, plus a shared
 * BMHandler on the main looper that the static helpers use. The post and send methods return 0
 * after queueing, or -1 for a null Runnable. postReset sends a ResetTask to the head of the
 * worker's queue, runs doInBackground there, then queues onPostExecute to the main thread.
 * resetThread and syncResetThread build on postReset to quit the worker and start a fresh
 * default-named thread; syncResetThread blocks the main thread until that has happened.
 */
package com.seltazo.sdk.bmtools.thread;

import android.os.HandlerThread;
import android.os.Looper;

import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.log.Logger;
import com.seltazo.sdk.bmtools.log.StackLocator;

import junit.framework.Assert;

public class BMHandlerThread {
	private static final String TAG = "seltazo.sdk.thread.BMHandlerThread";

	/**
	 * Priority values as used by android.os.Process, where a lower value means a higher scheduling
	 * priority.
	 */
	private static final int PRIORITY_DEFAULT = 0;
	private static final int PRIORITY_HIGH = -8;
	private static final int PRIORITY_LOWEST = 19;
	
	// post callback to this thread
	private HandlerThread thread							= null;
	private BMHandler handler								= null;
	private static BMHandler mainHandler = null;
	
	public static interface SyncCallback {
		void onReset();
	}
	
	public static interface ResetTask {
		boolean onPostExecute();
		boolean doInBackground();
	}

	public BMHandlerThread() {
		Logger.infof(TAG, "init stack:%s", StackLocator.newFormatter());
		startDefaultThread();
	}

	public BMHandlerThread(String name) {
		startThread(name);
	}
	
	public static boolean isMainThread() {
		return Thread.currentThread().getId() == Looper.getMainLooper()
				.getThread().getId();
	}
	
	public static void postToMainDelayed(Runnable r, long delayMillis) {
		if (null != r) {
			getMainHandler().postDelayed(r, delayMillis);
		}
	}
	
	public static void postToMain(Runnable r) {
		if (null != r) {
			getMainHandler().post(r);
		}
	}	
	
	public static void removeFromMain(Runnable r) {
		if (r != null) {
			getMainHandler().removeCallbacks(r);
		}
	}
	
	private static void sendMainTask(Runnable r) {
		if (null != r) {
			getMainHandler().sendTask(r);
		}
	}
	
	/**
	 * Created on first use and reused afterwards.
	 */
	private static BMHandler getMainHandler() {
		if (null == mainHandler) {
			mainHandler = new BMHandler(Looper.getMainLooper());
		}

		return mainHandler;
	}

	// start the thread with the default name
	private void startDefaultThread() {
		startThread(null);
	}

	// private methods
	private synchronized void startThread(String name) {
		// Clearing the handler makes getHandler build a new BMHandler on the new thread's looper
		// after a restart. Any BMHandler handed out earlier still points at the old looper.
		this.handler = null;
		// A name that Util.isNullOrNil rejects falls back to BMHandlerThread. Restarts go through
		// startDefaultThread, so they always use that default and drop a custom name.
		this.thread = new HandlerThread(Util.isNullOrNil(name) ? "BMHandlerThread" : name, PRIORITY_DEFAULT);
		this.thread.start();
	}
	
	public void setLowestPriority() {
		if (thread != null && thread.isAlive()) {
			int tid = thread.getThreadId();
			try {
				// Reads the current priority first, so an unneeded change is only logged. After
				// setting, the value read back is logged, and any exception is caught and logged.
				if (PRIORITY_LOWEST == android.os.Process
						.getThreadPriority(tid)) {
					Logger.warn(TAG, "setLowestPriority No Need.");
				} else {
					android.os.Process.setThreadPriority(tid, PRIORITY_LOWEST);
					Logger.infof(TAG,
							"thread:%d setLowestPriority to %d",
							tid,
							android.os.Process
									.getThreadPriority(tid));
				}

			} catch (Exception e) {
				Logger.warnf(TAG,
						"thread:%d setLowestPriority failed", tid);
				e.printStackTrace();
			}

		} else {
			Logger.error(TAG, "setLowestPriority failed thread is dead");
		}
	}
	
	public void setHighPriority() {
		if (thread != null && thread.isAlive()) {
			int tid = thread.getThreadId();
			try {
				if (PRIORITY_HIGH == android.os.Process
						.getThreadPriority(tid)) {
					Logger.warn(TAG, "setHighPriority No Need.");
				} else {
					android.os.Process.setThreadPriority(tid, PRIORITY_HIGH);
					Logger.infof(TAG,
							"thread:%d setHighPriority to %d",
							tid,
							android.os.Process
									.getThreadPriority(tid));
				}

			} catch (Exception e) {
				Logger.warnf(TAG,
						"thread:%d setHighPriority failed", tid);
				e.printStackTrace();
			}

		} else {
			Logger.error(TAG, "setHighPriority failed thread is dead");
		}
	}
	
	public boolean inHighPriority() {

		// Returns false when the thread is dead, when reading its priority throws, or when the
		// priority differs from PRIORITY_HIGH.
		if (thread != null && thread.isAlive()) {
			int tid = thread.getThreadId();
			try {
				if (PRIORITY_HIGH == android.os.Process
						.getThreadPriority(tid)) {
				    return true;
				} else {
                    return false;
				}
			} catch (Exception e) {
				Logger.warnf(TAG, "thread:%d  check inHighPriority failed", tid);
				e.printStackTrace();
			}

		} else {
			Logger.error(TAG, "check inHighPriority failed thread is dead");
		}
		
		return false;
	}
	
	public void setDefaultPriority() {
		if (thread != null && thread.isAlive()) {
			int tid = thread.getThreadId();
			try {
				if (PRIORITY_DEFAULT == android.os.Process
						.getThreadPriority(tid)) {
					Logger.warn(TAG, "setDefaultPriority No Need.");
				} else {
					android.os.Process.setThreadPriority(tid, PRIORITY_DEFAULT);
					Logger.infof(TAG,
							"thread:%d setDefaultPriority to %d",
							tid,
							android.os.Process
									.getThreadPriority(tid));
				}

			} catch (Exception e) {
				Logger.warnf(TAG,
						"thread:%d setDefaultPriority failed", tid);
				e.printStackTrace();
			}

		} else {
			Logger.error(TAG, "setDefaultPriority failed thread is dead");
		}
	}
	
	// public methods
	public synchronized BMHandler getHandler() {
		if (null == this.handler) {
			// HandlerThread.getLooper blocks until the thread has prepared its looper.
			this.handler = new BMHandler(this.thread.getLooper());
		}

		return this.handler;
	}

	public boolean isCurrentThread() {
		// Compares against the current HandlerThread, which after a reset is the newly started
		// one.
		return Thread.currentThread().getId() == this.thread.getId();
	}

	/**
	 * 
	 * @param r
	 * @return 0 成功 -1 参数错误
	 */
	public int postTask(Runnable r) {
		if (r == null) {
			return -1;
		}

		// The boolean from post is discarded, so 0 only means that r was non-null.
		this.getHandler().post(r);
		return 0;
	}

	public int postThreadDelayed(Runnable r, long delay) {
		if (r == null) {
			return -1;
		}

		this.getHandler().postDelayed(r, delay);
		return 0;
	}

	public int sendTask(Runnable r) {
		if (r == null) {
			return -1;
		}

		this.getHandler().sendTask(r);
		return 0;
	}

	/**
	 * 
	 * @param task
	 * @return 0 成功 -1 参数错误 -2 线程不存在
	 */
	public int postReset(final ResetTask task) {
		if(null == task) {
			return -1;
		}

		Runnable r = new Runnable() {
			@Override
			public void run() {
				task.doInBackground();

				// onPostExecute runs afterwards on the main thread, also placed at the head of
				// that queue. The results of both steps are ignored.
				sendMainTask(new Runnable() {
					@Override
					public void run() {
						task.onPostExecute();
					}
				});
			}
			
			@Override
			public String toString() {
				return super.toString() + "|" + task.toString();
			}
		};
		
		// Uses a fresh BMHandler on the current looper rather than getHandler, and sendTask puts r
		// at the head of that queue. sendMessageAtTime fails once the looper has quit, which
		// yields -2.
		BMHandler h = new BMHandler(getLooper());
		if (h.sendTask(r)) {
			return 0;
		} else {
			return -2;
		}
	}
	
	/**
	 * @param task
	 * @return 0 成功 -2 线程不存在
	 */
	public int resetThread(final ResetTask task) {
		Logger.infof(TAG, "reset stack:%s", StackLocator.newFormatter());
		
		ResetTask resetTask = new ResetTask() {
			@Override
			public boolean onPostExecute() {
			   if (task != null) {
			    return task.onPostExecute();
			   } 
			   
			   return true;
			}
			
			@Override
			public boolean doInBackground() {
                if (task != null) {
					return task.doInBackground();
                } else {                 
					// Runs on the thread being reset. quit lets this message finish but discards
					// messages still queued, and then a new default-named thread and looper
					// replace the old ones.
					thread.quit();
					startDefaultThread();
					return true;
                }
			}
		};
		
		return postReset(resetTask);
	}

	/**
	 * @param callback
	 * @return 0 成功 -2 线程不存在
	 */
	public int syncResetThread(final SyncCallback callback) {
		Logger.infof(TAG, "syncReset stack:%s", StackLocator.newFormatter());
		
		// The caller must be on the main thread, because this method waits there until the worker
		// has restarted.
		Assert.assertTrue("syncReset should in mainThread", isMainThread());
		
		final byte[] lock = new byte[0];
		ResetTask resetTask = new ResetTask() {
			@Override
			public boolean onPostExecute() {
				Logger.debug(TAG, "syncReset onPostExecute");
				return true;
			}
			
			@Override
			public boolean doInBackground() {
				Logger.debug(TAG, "syncReset doInBackground");
				thread.quit();
				// onReset runs on the old worker after quit has been requested and before the new
				// thread starts.
				if (callback != null) {
					callback.onReset();
				}
				startDefaultThread();
				synchronized (lock) {
					lock.notify();
				}
				return true;
			}
		};
		
		// Holding the lock while posting means the worker's notify cannot run before wait has
		// released the lock, so the wakeup is not lost. If posting fails no wait happens, and an
		// interrupt or other exception ends the wait silently.
		synchronized (lock) {
			int ret = postReset(resetTask);
			if (ret == 0) {
				try {
					lock.wait();
				} catch (Exception e) {
				}
			}
			
			return ret;
		}
	}
	
	public String dumpInfo(boolean fromMainHandler, boolean compress) {
		// Picks the shared main handler or this thread's handler, creating either one if it is
		// absent.
		return (fromMainHandler ? getMainHandler() : getHandler()).dumpTasks(compress);
	}
	
	public Looper getLooper() {
		// Following HandlerThread, this blocks until the looper is ready and returns null if the
		// thread is not alive.
		return thread.getLooper();
	}
	
}
