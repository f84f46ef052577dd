/*
 * Holds fixed storage locations and file names, and builds an app-private data directory on
 * demand. The external storage path is read once, when the class is first initialised, and
 * sdkRootDir is built from it at that time.
 */
package com.seltazo.sdk.bmtools.constants;

import android.content.Context;
import android.os.Environment;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.log.Logger;

import java.io.File;

public class StoragePaths {
	private static final String TAG = StoragePaths.class.getName();

	// home
	public static final String sdcardPath = "/sdcard";
	public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String sdkRootDir = externalStorageDir + "/seltazo/sdk/";
	// resource
	public static final String compatibleInfoFile = "CompatibleInfo.cfg";
	public static final String systemInfoFile = "systemInfo.cfg";
	public static final String dbFileName = "seltazo.db";
	// auth hold
	public static final String authHoldPrefsName = "auth_hold_prefs";
	public static final String authIsHold = "auth_ishold";
	public static final String authHoldProcessId = "auth_ishold_process_id";

	/**
	 * Returns null when AppContext has no Context yet. Otherwise it creates the directory if it is
	 * absent and returns a path ending in "/", so callers can append a file name directly.
	 */
	public static String getDataRootPath() {
		Context context = AppContext.getContext();
		if (context == null) {
			return null;
		} else {
			String path = "/data/data/" + context.getPackageName() + "/bm" + "/";
			Logger.debug(TAG, "data root path = " + path);
			// mkdirs
			File pathDir = new File(path);
			if (!pathDir.exists()) {
				pathDir.mkdirs();
			}
			return path;
		}
	}
}
