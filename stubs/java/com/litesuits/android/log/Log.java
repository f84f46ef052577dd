/*
 * Stand-in for lite-common's com.litesuits.android.log.Log, which is not served: hands the
 * called members on to android.util.Log.
 */
package com.litesuits.android.log;

public class Log {

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
