/*
 * Stand-in for Baidu Cloud Push's PushSettings (the Baidu push SDK is not served by any registry).
 * Not Baidu's code: a plain stand-in that only keeps the debug flag the app sets.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushSettings {

	static boolean debugMode;

	public static void enableDebugMode(Context context, boolean debugEnabled) {
		debugMode = debugEnabled;
		Log.d("PushSettingsStandIn", "enableDebugMode " + debugEnabled);
	}
}
