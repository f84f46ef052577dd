/*
 * Reads one string from the application's manifest meta-data, giving null when there is no
 * meta-data bundle, no such key, or the package lookup fails.
 */
package com.midelin.xiha.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushUtils {

	// 读取manifest中application的meta-data值，没有时返回null
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// getString also gives null for a value stored under the key that is not a string.
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
