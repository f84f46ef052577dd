/*
 * The caller posts run() to a BMHandler, then waits on this object's monitor until the handler
 * thread stores the result and calls notifyAll, or until the deadline passes. If run() throws,
 * done is never set, so the caller gets the default once the timeout ends.
 */
package com.seltazo.sdk.bmtools.thread;

/**
 * 在指定 handler 的线程上执行 run(), 调用线程最多等待 timeout 毫秒;
 * 超时或出错时返回构造时给出的默认结果
 */
public abstract class TimedTask {

	private final long timeout;
	private final Object defaultResult;
	private Object result;
	private boolean done = false;

	public TimedTask(long timeout, Object defaultResult) {
		this.timeout = timeout;
		this.defaultResult = defaultResult;
	}

	protected abstract Object run();

	public Object exec(BMHandler handler) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Object ret = TimedTask.this.run();
				synchronized (TimedTask.this) {
					result = ret;
					done = true;
					TimedTask.this.notifyAll();
				}
			}
		};
		// If the post fails, the task never runs, so the default is returned at once without
		// waiting.
		if (!handler.post(r)) {
			return defaultResult;
		}
		long end = System.currentTimeMillis() + timeout;
		synchronized (this) {
			long left;
			// wait can return early or spuriously, so the loop rechecks done and works out the
			// time left against a fixed end time.
			while (!done && (left = end - System.currentTimeMillis()) > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					// An interrupt ends the wait; the result is used only if it was already
					// stored.
					break;
				}
			}
			return done ? result : defaultResult;
		}
	}
}
