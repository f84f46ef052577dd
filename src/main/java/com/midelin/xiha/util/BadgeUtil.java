/*
 * Broadcasts a badge count that names this package and its launcher activity class.
 */
package com.midelin.xiha.util;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：发给支持角标的桌面（BADGE_COUNT_UPDATE 广播），没有角标接口的桌面不处理
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// Without a launcher activity there is no class name to send, so nothing is broadcast.
		if (launch == null || launch.getComponent() == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		context.sendBroadcast(intent);
	}
}
