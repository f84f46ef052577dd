/*
 * A Handler that sends every posted Runnable through a BMTask so that a Callback can track it.
 * sendMessageAtTime wraps the Runnable and reports it with putTask, and the BMTask reports
 * removeTask once it has run. dispatchMessage reports each message's start and end uptime to
 * shouldDispatch after running it. Messages without a Runnable end in Callback.handleMessage.
 */
package com.seltazo.sdk.bmtools.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Handler 封装: 每个 post 进来的 Runnable 都包装成 BMTask 再入队,
 * 通过 Callback 告知 BMHandler, 以便按原 Runnable 移除
 */
public class HandlerWrapper extends Handler {

	public interface Callback {
		void putTask(Runnable r, BMTask task);

		void removeTask(Runnable r, BMTask task);

		boolean shouldDispatch(Message msg, Runnable callback, Thread currentThread, long startTime, long endTime);

		void handleMessage(Message msg);
	}

	private final Callback callback;

	public HandlerWrapper(Callback callback) {
		super();
		this.callback = callback;
	}

	public HandlerWrapper(Looper looper, Callback callback) {
		super(looper);
		this.callback = callback;
	}

	public HandlerWrapper(Looper looper, Handler.Callback messageCallback, Callback callback) {
		super(looper, messageCallback);
		this.callback = callback;
	}

	public HandlerWrapper(Handler.Callback messageCallback, Callback callback) {
		super(messageCallback);
		this.callback = callback;
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		Runnable r = msg.getCallback();
		// Messages with no Runnable, and ones already holding a BMTask, pass through unchanged, so
		// a task is never wrapped twice.
		if (r == null || r instanceof BMTask) {
			return super.sendMessageAtTime(msg, uptimeMillis);
		}
		BMTask task = new BMTask(callback, r, msg.obj);
		// Only what and obj are copied from the original message to the new one.
		Message wrapped = Message.obtain(this, task);
		wrapped.what = msg.what;
		wrapped.obj = msg.obj;
		// putTask is called before the message is queued, so the callback knows the task before it
		// can run and call removeTask.
		callback.putTask(r, task);
		return super.sendMessageAtTime(wrapped, uptimeMillis);
	}

	@Override
	public void dispatchMessage(Message msg) {
		long start = SystemClock.uptimeMillis();
		super.dispatchMessage(msg);
		// This is called after the message has run. For a wrapped post, the Runnable passed here
		// is the BMTask, not the original.
		callback.shouldDispatch(msg, msg.getCallback(), Thread.currentThread(), start, SystemClock.uptimeMillis());
	}

	@Override
	public void handleMessage(Message msg) {
		callback.handleMessage(msg);
	}
}
