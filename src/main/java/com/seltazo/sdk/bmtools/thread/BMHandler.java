/*
 * Wraps an Android Handler through HandlerWrapper, forwarding the usual post, send, remove and
 * obtain calls, and acts as that wrapper's callback. Through putTask and removeTask it records,
 * for each caller Runnable, a weak reference to the BMTask standing for it. The removeCallbacks
 * variants look that BMTask up and remove it from the queue in place of the Runnable, and
 * dumpTasks lists the recorded tasks. A single static MessageFilter answers shouldDispatch for
 * every instance. Each constructor logs an error with the caller's stack when the looper's thread
 * is named initThread, but still builds the handler.
 */
package com.seltazo.sdk.bmtools.thread;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Printer;

import com.seltazo.sdk.bmtools.log.Logger;
import com.seltazo.sdk.bmtools.log.StackLocator;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Android Handler通用封装 -- 易于trace handler
 * 
 */
public class BMHandler implements HandlerWrapper.Callback {
	private static final String TAG = "seltazo.sdk.thread.BMHandler";
	
	private HandlerWrapper handler;
	/**
	 * Weak values let a finished or dropped BMTask be collected while its entry stays behind, so
	 * every reader checks weakRef.get() for null.
	 */
	private ConcurrentHashMap<Runnable, WeakReference<BMTask>> taskMap = new ConcurrentHashMap<Runnable, WeakReference<BMTask>>();
	
	/**
	 * Static, so setGlobalFilter affects every BMHandler at once.
	 */
	private static MessageFilter globalFilter = null;
	
	public static interface MessageCallback extends Handler.Callback {

	}
	
	public static interface MessageFilter {
		boolean shouldDispatch(Message msg, Runnable callback, Thread currentThread, long startTime, long endTime);
	}

	/**
	 * These factories return plain android.os.Handler objects, not BMHandler, so nothing posted
	 * through them is recorded in taskMap.
	 */
	public static Handler createHandler() {
		return new Handler();
	}	
	
	public static Handler createLooperHandler(Looper looper) {
		return new Handler(looper);
	}

	public static Handler createLooperCallbackHandler(Looper looper, MessageCallback callback) {
		return new Handler(looper, callback);
	}
	
	public static Handler createCallbackHandler(MessageCallback callback) {
		return new Handler(callback);
	}
	
	public static void setGlobalFilter(MessageFilter filter) {
		globalFilter = filter;
	}
	
	// public methods
	public BMHandler() {
		this.handler = new HandlerWrapper(this);

		if (this.getLooper().getThread().getName().equals("initThread")) {
			Logger.errorf(TAG, "BMHandler can not init handler with initThread looper, stack %s",
					StackLocator.newFormatter());
		}
	}

	public BMHandler(Looper looper) {
		this.handler = new HandlerWrapper(looper, this);

		if (looper.getThread().getName().equals("initThread")) {
			Logger.errorf(TAG, "BMHandler can not init handler with initThread looper, stack %s",
					StackLocator.newFormatter());
		}
	}
	
	public BMHandler(Looper looper, MessageCallback messageCallback) {
		this.handler = new HandlerWrapper(looper, messageCallback, this);
		
		if (looper.getThread().getName().equals("initThread")) {
			Logger.errorf(TAG, "BMHandler can not init handler with initThread looper, stack %s",
					StackLocator.newFormatter());
		}
	}

	public BMHandler(MessageCallback messageCallback) {
		this.handler = new HandlerWrapper(messageCallback, this);

		if (this.getLooper().getThread().getName().equals("initThread")) {
			Logger.errorf(TAG, "BMHandler can not init handler with initThread looper, stack %s",
					StackLocator.newFormatter());
		}
	}

	
	public String getMessageName(Message msg) {
		// Before Ice Cream Sandwich the name comes from the callback's class or from the hex of
		// what, e.g. what 26 gives 0x1a. Later versions defer to the wrapper.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (msg.getCallback() != null) {
				return msg.getCallback().getClass().getName();
			} else {
				return "0x" + Integer.toHexString(msg.what);
			}
		} else {
			return this.handler.getMessageName(msg);
		}
	}		
	
	@Override
	public final void putTask(Runnable r, BMTask task) {
		taskMap.put(r, new WeakReference<BMTask>(task));
	}

	@Override
	public boolean shouldDispatch(Message msg, Runnable callback,
			Thread currentThread, long startTime, long endTime) {
		
		// The result comes only from the global filter; without one this answers false.
		if (globalFilter != null) {
			return globalFilter.shouldDispatch(msg, callback, currentThread, startTime, endTime);
		} 
		
		return false;
	}

	@Override
	public final void removeTask(Runnable r, BMTask task) {
		WeakReference<BMTask> weakref = taskMap.get(r);
		// Removes the entry only when the recorded task is this very instance. Finishing an older
		// task for a Runnable that was posted again therefore leaves the newer entry in place. An
		// entry whose reference was collected also stays.
		if (null != weakref && null != weakref.get() && weakref.get() == task) {
			taskMap.remove(r);
		}
	}

	public final Looper getLooper() {
		return this.handler.getLooper();
	}

	public final void dump(Printer pw, String prefix) {
		this.handler.dump(pw, prefix);
	}
	
	public final Message obtainMessage() {
		return this.handler.obtainMessage();
	}

	public final Message obtainMessage(int what) {
		return this.handler.obtainMessage(what);
	}

	public final Message obtainMessage(int what, int arg1, int arg2) {
		return this.handler.obtainMessage(what, arg1, arg2);
	}

	public final Message obtainMessage(int what, int arg1, int arg2, Object obj) {
		return this.handler.obtainMessage(what, arg1, arg2, obj);
	}

	public final Message obtainMessage(int what, Object obj) {
		return this.handler.obtainMessage(what, obj);
	}

	public final boolean hasMessages(int what) {
		return this.handler.hasMessages(what);
	}

	public final boolean hasMessages(int what, Object object) {
		return this.handler.hasMessages(what, object);
	}

	public final void removeMessages(int what) {
		this.handler.removeMessages(what);
	}

	public final void removeMessages(int what, Object object) {
		this.handler.removeMessages(what, object);
	}

	public final boolean post(Runnable r) {
		return this.handler.post(r);
	}

	public final boolean postAtFrontOfQueue(Runnable r) {
		return this.handler.postAtFrontOfQueue(r);
	}

	public final boolean postAtTime(Runnable r, long uptimeMillis) {
		return this.handler.postAtTime(r, uptimeMillis);
	}

	public final boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
		return this.handler.postAtTime(r, token, uptimeMillis);
	}

	public final boolean postDelayed(Runnable r, long delayMillis) {
		return this.handler.postDelayed(r, delayMillis);
	}

	/**
	 * 直接执行一个Runnable
	 * 
	 * @param r
	 *            Runnable对象
	 */
	public final boolean sendTask(Runnable r) {
		// Message.obtain sets the wrapper as the target and r as the callback. An uptime of 0
		// makes Android's MessageQueue put the message at the head, ahead of pending messages. r
		// still runs later on the looper thread, not inside this call.
		Message msg = Message.obtain(this.handler, r);
		return this.handler.sendMessageAtTime(msg, 0);
	}

	public final void removeCallbacks(Runnable r) {
		if (null != r) {
			// The queue holds the recorded BMTask, so that object is the one removed. If there is
			// no entry, or its task was collected, nothing leaves the queue, and the map entry is
			// dropped either way.
			WeakReference<BMTask> weakRef = taskMap.get(r);
			if (null != weakRef && null != weakRef.get()) {
				this.handler.removeCallbacks(weakRef.get());
			}

			taskMap.remove(r);
		}
	}

	public final void removeCallbacks(Runnable r, Object token) {
		if (null != r) {
			WeakReference<BMTask> weakRef = taskMap.get(r);
			if (null != weakRef && null != weakRef.get()) {
				// Uses an identity comparison: a null token matches any task, and otherwise the
				// task must carry this exact token object.
				if (token == null || weakRef.get().token == token) {
					this.handler.removeCallbacks(weakRef.get(), token);
				}
			}

			taskMap.remove(r);
		}
	}

	public final void removeCallbacksAndMessages(Object token) {
		this.handler.removeCallbacksAndMessages(token);

		// A null token clears every entry, matching Handler's rule that null removes all callbacks
		// and messages. Otherwise only live tasks carrying this exact token are dropped, and
		// collected entries remain.
		if (null == token) {
			taskMap.clear();
		} else {
			Iterator<Map.Entry<Runnable, WeakReference<BMTask>>> iter = taskMap
					.entrySet().iterator();
			if (null != iter) {
				while (iter.hasNext()) {
					Map.Entry<Runnable, WeakReference<BMTask>> entry = iter.next();
					if (null != entry) {
						WeakReference<BMTask> weakRef = entry.getValue();
						if (null != weakRef && null != weakRef.get()
								&& weakRef.get().token == token) {
							iter.remove();
						}
					}
				}
			}
		}
	}

	public final boolean sendEmptyMessage(int what) {
		return this.handler.sendEmptyMessage(what);
	}

	public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
		return this.handler.sendEmptyMessageAtTime(what, uptimeMillis);
	}

	public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
		return this.handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public final boolean sendMessage(Message msg) {
		return this.handler.sendMessage(msg);
	}

	public final boolean sendMessageAtFrontOfQueue(Message msg) {
		return handler.sendMessageAtFrontOfQueue(msg);
	}

	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		return handler.sendMessageAtTime(msg, uptimeMillis);
	}
	
	public final boolean sendMessageDelayed(Message msg, long delayMillis) {
		return this.handler.sendMessageDelayed(msg, delayMillis);
	}
	
	@Override
	public void handleMessage(Message msg) {
	}
	
	public String dumpTasks(boolean compress) {
		StringBuilder sb = new StringBuilder();
		// Works on a snapshot, so the reported size and the listing agree even if tasks are added
		// or removed meanwhile.
		ConcurrentHashMap<Runnable, WeakReference<BMTask>> taskMapCopy = new ConcurrentHashMap<Runnable, WeakReference<BMTask>>(
				taskMap);
		sb.append("|BMHandler tasks info size=" + taskMapCopy.size());
		Iterator<WeakReference<BMTask>> iter = taskMapCopy.values().iterator();
		if (null != iter) {
			int index = 0;
			while (iter.hasNext()) {
				WeakReference<BMTask> weakRef = iter.next();
				if (null != weakRef && weakRef.get() != null) {
					sb.append("[index = " + index + "|task="
							+ weakRef.get().dump(compress) + "]");
				}

				// The index also advances for collected entries, so a gap such as 0 then 2 shows a
				// task that was already collected.
				index++;
			}
		}
		
		taskMapCopy.clear();
		return sb.toString();
	}

	@Override
	public String toString() {
		// Uses the runtime class, so a subclass reports its own name.
		return "BMHandler(" + this.getClass().getName() + ")";
	}
}
