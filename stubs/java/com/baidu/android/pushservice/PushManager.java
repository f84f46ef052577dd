/*
 * Stand-in for Baidu Cloud Push's PushManager (the Baidu push SDK and its cloud service are not
 * served by any registry). Not Baidu's code: a plain stand-in that never throws. startWork "binds"
 * this install: it keeps a user id and a channel id made once per install (random, stored in the
 * app's private prefs) and hands them to the app's manifest-registered
 * PushMessageReceiver as a broadcast, the way the real service answers a bind. The deliver*
 * methods let a run (or a test) push a message, a notification arrival or a notification click to
 * that receiver the same way. No network is used.
 */
package com.baidu.android.pushservice;

import java.util.Random;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class PushManager {

	private static final String TAG = "PushManagerStandIn";
	private static final String PREFS = "baidu_push_standin";

	/**
	 * Baidu's startWork registers with the push service using apiKey, and its bind can fail. This
	 * one uses loginType and apiKey only in a log line and always reports error code 0 with the
	 * locally kept ids.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			Random random = new Random();
			if (!prefs.contains("user_id")) {
				prefs.edit().putString("user_id", String.valueOf(Math.abs(random.nextLong())))
						.putString("channel_id", String.valueOf(Math.abs(random.nextLong())))
						.commit();
			}
			Intent intent = newIntent(context, PushMessageReceiver.METHOD_BIND);
			intent.putExtra("error_msg", 0);
			intent.putExtra("user_id", prefs.getString("user_id", null));
			intent.putExtra("channel_id", prefs.getString("channel_id", null));
			intent.putExtra("request_id", String.valueOf(Math.abs(random.nextInt())));
			Log.d(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Log.e(TAG, "startWork", e);
		}
	}

	/** A pass-through message, as the service delivers it to the receiver's onMessage. */
	public static void deliverMessage(Context context, String message, String customContent) {
		Intent intent = newIntent(context, PushMessageReceiver.METHOD_MESSAGE);
		intent.putExtra("message", message);
		intent.putExtra("custom_content", customContent);
		send(context, intent);
	}

	/** A notification arriving, delivered to the receiver's onNotificationArrived. */
	public static void deliverNotificationArrived(Context context, String title,
			String description, String customContent) {
		send(context, notification(context, PushMessageReceiver.METHOD_NOTIFICATION_ARRIVED,
				title, description, customContent));
	}

	/** The user tapping a notification, delivered to the receiver's onNotificationClicked. */
	public static void deliverNotificationClicked(Context context, String title,
			String description, String customContent) {
		send(context, notification(context, PushMessageReceiver.METHOD_NOTIFICATION_CLICKED,
				title, description, customContent));
	}

	private static Intent notification(Context context, String method, String title,
			String description, String customContent) {
		Intent intent = newIntent(context, method);
		intent.putExtra("title", title);
		intent.putExtra("description", description);
		intent.putExtra("custom_content", customContent);
		return intent;
	}

	private static Intent newIntent(Context context, String method) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
		return intent;
	}

	private static void send(Context context, Intent intent) {
		try {
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Log.e(TAG, "deliver", e);
		}
	}
}
