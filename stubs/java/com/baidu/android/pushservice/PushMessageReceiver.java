/*
 * Stand-in for Baidu Cloud Push's PushMessageReceiver (the Baidu push SDK is not served by any
 * registry). Not Baidu's code: written from what MyPushMessageReceiver overrides. It is a plain
 * BroadcastReceiver: the stand-in PushManager sends its results and pushes to the app's
 * manifest-registered receiver as broadcasts with ACTION_RECEIVE, and onReceive hands each one to
 * the matching callback.
 */
package com.baidu.android.pushservice;

import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	/** The one action the stand-in service sends; the manifest registers the receiver for it. */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	static final String EXTRA_METHOD = "method";
	static final String METHOD_BIND = "method_bind";
	static final String METHOD_MESSAGE = "method_message";
	static final String METHOD_NOTIFICATION_ARRIVED = "method_notification_arrived";
	static final String METHOD_NOTIFICATION_CLICKED = "method_notification_clicked";

	/**
	 * Only the bind, message, notification-arrived and notification-clicked callbacks are ever
	 * dispatched here. In Baidu's SDK, onUnbind and the tag callbacks answer stopWork and the tag
	 * calls.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra(EXTRA_METHOD);
		if (METHOD_BIND.equals(method)) {
			// PushManager never sets app_id, so appid always reaches onBind as null here.
			onBind(context, intent.getIntExtra("error_msg", 0), intent.getStringExtra("app_id"),
					intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
					intent.getStringExtra("request_id"));
		} else if (METHOD_MESSAGE.equals(method)) {
			onMessage(context, intent.getStringExtra("message"),
					intent.getStringExtra("custom_content"));
		} else if (METHOD_NOTIFICATION_ARRIVED.equals(method)) {
			onNotificationArrived(context, intent.getStringExtra("title"),
					intent.getStringExtra("description"), intent.getStringExtra("custom_content"));
		} else if (METHOD_NOTIFICATION_CLICKED.equals(method)) {
			onNotificationClicked(context, intent.getStringExtra("title"),
					intent.getStringExtra("description"), intent.getStringExtra("custom_content"));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags,
			String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description,
			String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
