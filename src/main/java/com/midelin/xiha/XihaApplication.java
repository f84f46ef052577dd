/*
 * Process-wide hub for the app's shared objects. onCreate stores the instance for getInstance,
 * sets up the image loader with default settings and starts the IoT SDK from manifest meta-data.
 * Screens register through addActivity, and the finish methods close them in groups and drop them
 * from the list. The database helper, thread pool, loaders and player are built lazily on first
 * request under the instance lock, so each exists once and callers reach them only through the
 * getters. stopPlayer touches only a player that already exists.
 */
package com.midelin.xiha;

import java.util.ArrayList;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.midelin.xiha.db.XihaDatabaseHelper;
import com.midelin.xiha.online.ContentLoader;
import com.midelin.xiha.online.ThumbLoader;
import com.midelin.xiha.online.XihaPlayer;
import com.midelin.xiha.util.ThreadPool;
import com.midelin.xiha.util.ToyApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.seltazo.sdk.bmiotclient.BMContext;
import com.seltazo.sdk.bmiotclient.BMIoTClient;

/**
 * The app's Application: keeps the open screens, the database helper, the phone player, the
 * content and thumbnail loaders and the thread pool, one each for the process.
 */
public class XihaApplication extends ToyApp {

	/**
	 * Set in onCreate; getInstance returns null before the application object has been created.
	 */
	private static XihaApplication instance;
	public static String pushuid = "";
	public static String pushChannelId = "";

	/**
	 * Screens added by addActivity and not yet removed, in insertion order; a screen added twice
	 * appears twice.
	 */
	private final ArrayList<Activity> mActivities = new ArrayList<Activity>();
	private XihaDatabaseHelper mDBHelper;
	private ThreadPool mThreadPool;
	private ContentLoader mContentLoader;
	private ThumbLoader mThumbLoader;
	private XihaPlayer mPlayer;

	public static XihaApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first, so getInstance already works for anything called later in this method.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The IoT SDK (toy Wi-Fi set-up) starts here, with appId/appKey from the manifest meta-data.
		try {
			// meta is the application's meta-data bundle; a missing key gives null for the id or
			// the key.
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			BMContext.Builder bmBuilder = BMContext.newBuilder();
			bmBuilder.setAppId(meta.getString("bm_app_id"));
			bmBuilder.setAppKey(meta.getString("bm_app_key"));
			bmBuilder.setContext(this);
			BMIoTClient.init(bmBuilder.build());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	/** Finishes the open screens of the given class. */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because entries are removed from mActivities inside the loop, and
		// removing from the list being iterated would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			// Exact class match, so a subclass of cls is not finished.
			if (activity.getClass() == cls) {
				activity.finish();
				mActivities.remove(activity);
			}
		}
	}

	/** Finishes every open screen but those of the given class. */
	public void finishOtherActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			// Everything whose exact class is not cls is finished, subclasses of cls included.
			if (activity.getClass() != cls) {
				activity.finish();
				mActivities.remove(activity);
			}
		}
	}

	public void finishAllActivity(android.content.Context context) {
		// Nothing is removed inside the loop, so the list is iterated directly and emptied
		// afterwards.
		for (Activity activity : mActivities) {
			activity.finish();
		}
		mActivities.clear();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Synchronized lazy creation, so two threads asking at once still share one helper; the
	 * getters below follow the same pattern.
	 */
	public synchronized XihaDatabaseHelper getDBHelper() {
		if (mDBHelper == null) {
			mDBHelper = new XihaDatabaseHelper(this);
		}
		return mDBHelper;
	}

	public synchronized ThreadPool getThreadPool() {
		if (mThreadPool == null) {
			mThreadPool = new ThreadPool();
		}
		return mThreadPool;
	}

	public synchronized ContentLoader getContentLoader() {
		if (mContentLoader == null) {
			mContentLoader = new ContentLoader(this);
		}
		return mContentLoader;
	}

	public synchronized ThumbLoader getThumbLoader() {
		if (mThumbLoader == null) {
			mThumbLoader = new ThumbLoader(this);
		}
		return mThumbLoader;
	}

	/**
	 * Neither lazy nor locked, because the loader was already initialised in onCreate.
	 */
	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public synchronized XihaPlayer getPlayer() {
		if (mPlayer == null) {
			mPlayer = new XihaPlayer(this);
		}
		return mPlayer;
	}

	/**
	 * Does not create a player just to stop it, and the player object stays for reuse.
	 */
	public synchronized void stopPlayer() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}
}
