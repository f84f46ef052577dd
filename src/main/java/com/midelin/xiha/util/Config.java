/*
 * The directory is computed once, when the class loads.
 */
package com.midelin.xiha.util;

import android.os.Environment;

public class Config {

	// 升级包的下载目录
	public static final String PATH_UPGRADE = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/xihakids/upgrade";
}
