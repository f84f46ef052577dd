/*
 * Times SQL calls per thread: begin stores a start time, end logs the SQL, the elapsed
 * milliseconds, the ticket in hex, the success flag and whether a cursor came back, and onError
 * logs the exception text.
 */
package com.seltazo.sdk.bmtools.event;

import android.database.Cursor;

import com.seltazo.sdk.bmtools.log.Logger;

/**
 * Times each SQL call made by SqliteDatabase on the calling thread and logs it.
 */
class SqlTracer {
	private static final String TAG = "bm.sdk.storage.SqlTracer";
	/**
	 * Per-thread, so begin and end must run on the same thread for the cost to mean anything.
	 */
	private static final ThreadLocal<Long> startTime = new ThreadLocal<Long>();

	public static void begin() {
		startTime.set(System.currentTimeMillis());
	}

	public static void end(String sql, Cursor cursor, long ticket, boolean ok) {
		Long start = startTime.get();
		// end with no begin on this thread logs a cost of 0; the start is never cleared, so a
		// later end without begin measures from the older begin.
		long cost = start == null ? 0 : System.currentTimeMillis() - start;
		Logger.debugf(TAG, "%s cost:%d ticket:%s ok:%b cursor:%b", sql, cost, Long.toHexString(ticket), ok,
				cursor != null);
	}

	public static void onError(Exception e) {
		Logger.errorf(TAG, "sql error: %s", String.valueOf(e));
	}
}
