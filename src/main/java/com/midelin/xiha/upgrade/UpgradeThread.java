/*
 * Each start runs one server lookup for the android version on a new thread. The result is passed
 * to the callback on that same thread, not on the UI thread.
 */
package com.midelin.xiha.upgrade;

import android.content.Context;

import com.midelin.xiha.bean.AppVersionInfo;
import com.midelin.xiha.server.XihaServer;

/**
 * 向服务器查询最新的APP版本，结果交给回调；每次 start 都重新查询一次
 */
public class UpgradeThread implements Runnable {

	public interface UpgradeAppVersionCallback {
		void onNewVersion(AppVersionInfo version);
	}

	private UpgradeAppVersionCallback mCallback;

	public UpgradeThread(Context context, UpgradeAppVersionCallback callback) {
		mCallback = callback;
	}

	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Blocking network call, which is why run happens on its own thread.
		AppVersionInfo version = XihaServer.getInstance().getAppVersion("android").mVersionInfo;
		if (mCallback != null) {
			mCallback.onNewVersion(version);
		}
	}
}
