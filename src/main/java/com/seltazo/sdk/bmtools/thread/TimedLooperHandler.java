/*
 * Runs onTick on the looper's thread after a delay, and when repeating, runs it again every
 * interval for as long as it returns true.
 */
package com.seltazo.sdk.bmtools.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 在 looper 线程上每隔 interval 毫秒调用一次 onTick; onTick 返回 false 或不重复时停止
 */
public class TimedLooperHandler extends Handler {

	public interface TimedLooperCallback {
		boolean onTick();
	}

	private final TimedLooperCallback callback;
	private final boolean repeat;
	private long interval;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// With repeat false, onTick runs once whatever it returns.
			if (callback.onTick() && repeat) {
				postDelayed(this, interval);
			}
		}
	};

	public TimedLooperHandler(Looper looper, TimedLooperCallback callback, boolean repeat) {
		super(looper);
		this.callback = callback;
		this.repeat = repeat;
	}

	public void start(long interval) {
		this.interval = interval;
		// Removing any pending tick first means a second start restarts the timer instead of
		// running two chains side by side.
		removeCallbacks(tick);
		postDelayed(tick, interval);
	}
}
