/*
 * Runs the home screen. It shows a six-item menu grid, a banner pager that turns itself, and a
 * status area for the toy. onResume re-reads the stored uid and toyId and starts a 5-second
 * polling Runnable. Each tick, that Runnable starts background threads for device info, unread
 * count, battery and online status. Their results return through mStatusHandler messages (what 1,
 * 3, 4) or runOnUiThread, and some are also saved to Preferences. onStop removes both repeating
 * Runnables. An UpgradeThread started in onCreate reports back to onNewVersion, which may lead to
 * a confirm dialog, then a download with a progress dialog, then an install intent.
 */
package com.midelin.xiha;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.alarm.AlarmHomeActivity;
import com.midelin.xiha.bean.AppVersionInfo;
import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.local.LocalContentActivity;
import com.midelin.xiha.login.ChooseToysActivity;
import com.midelin.xiha.login.PersonalInformationActivity;
import com.midelin.xiha.more.MoreActivity;
import com.midelin.xiha.online.OnlineContentActivity;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.upgrade.UpgradeThread;
import com.midelin.xiha.util.Config;
import com.midelin.xiha.util.DownloadUtils;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.viewpager.viewpagerindicator.CirclePageIndicator;
import com.midelin.xiha.viewpager.viewpagerindicator.PageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, UpgradeThread.UpgradeAppVersionCallback {
	private static final String TAG = "MainActivity";
	private int width;
	String battery;
	private GridView menuGridView;
	private ImageView scanImage;
	private TextView title;
	/**
	 * titles and images are parallel arrays. Their order fixes the grid position that onItemClick
	 * switches on, so reordering one means reordering the other and the switch cases too.
	 */
	private String[] titles = { "语音", "小熊", "在线", "闹钟", "配置", "关于" };
	private int[] images = { R.drawable.main_voice, R.drawable.main_bear,
			R.drawable.main_online, R.drawable.main_alarm,
			R.drawable.main_configuration, R.drawable.main_more };
	private MainGridViewAdapter mGridViewAdapter;
	String uid, devSN;
	/**
	 * Closes this screen when a broadcast with the finish action arrives. It is registered by
	 * register() in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver bReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.irayrobot.finish.mainActivity".equals(action)) {
				MainActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.main);
		register();
		// Starts the version check at most once per activity instance. onNewVersion posts its
		// dialog to the UI thread itself, so the callback does not have to arrive on the main
		// thread.
		startUpgradeTask();
		initView();
		mPager = (ViewPager) findViewById(R.id.guide_info);
		mAdapter = new GuideFragmentAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		// Called after mAdapter is assigned, so its UI-thread block finds the adapter non-null.
		loadBannerInfo();

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// Created in onCreate, before onResume starts polling, so the worker threads always find a
		// handler when they call obtainMessage.
		mStatusHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 carries the battery string, what 3 the online status string, and what 4
				// an error text from getDevInfo.
				switch (msg.what) {
				case 1:
					battery = (String) msg.obj;
					if (battery != null && !battery.equals("")) {
						// The battery string is read as a whole percentage. For example, "80"
						// shows the full icon, "60" three quarters, "30" half, and "0" or a
						// negative value the empty icon. A null or empty string instead hides the
						// icon and marks the toy offline.
						int power = Integer.valueOf(battery);
						if (power >= 75) {
							((ImageView) findViewById(R.id.main_power))
									.setImageResource(R.drawable.battery_full);
						} else if (power >= 50 && power < 75) {
							((ImageView) findViewById(R.id.main_power))
									.setImageResource(R.drawable.battery_three_quarters);
						} else if (power > 0 && power < 50) {
							((ImageView) findViewById(R.id.main_power))
									.setImageResource(R.drawable.battery_half);
						} else if (power <= 0) {
							((ImageView) findViewById(R.id.main_power))
									.setImageResource(R.drawable.battery_empty);
						}
					} else {
						((ImageView) findViewById(R.id.main_power))
								.setImageResource(R.drawable.battery_empty);
						findViewById(R.id.main_power)
								.setVisibility(View.GONE);
						((TextView) findViewById(R.id.main_status))
								.setText("离线");
					}
					// The raw value, null or empty included, is stored under "power" whichever
					// branch ran.
					Preferences.getPrefer(getApplicationContext()).putString(
							"power", battery);
					break;
				case 3:
					String status = (String) msg.obj;
					// A missing status counts as offline and is stored as "off".
					if (status == null || status.equals("")) {
						Preferences.getPrefer(getApplicationContext())
								.putString("toyStatus", "off");
						((TextView) findViewById(R.id.main_status))
								.setText("离线");
						findViewById(R.id.main_power)
								.setVisibility(View.GONE);
					} else {
						Preferences.getPrefer(getApplicationContext())
								.putString("toyStatus", status);
						// Case is ignored. A value other than on or off is still stored but leaves
						// the status views as they were.
						if (status.equalsIgnoreCase("on")) {
							((TextView) findViewById(R.id.main_status))
									.setText("在线");
							findViewById(R.id.main_power)
									.setVisibility(View.VISIBLE);
						} else if (status.equalsIgnoreCase("off")) {
							((TextView) findViewById(R.id.main_status))
									.setText("离线");
							findViewById(R.id.main_power)
									.setVisibility(View.GONE);
						}
					}
					break;
				case 4:
					String infoF = (String) msg.obj;
					// Empty error text produces no toast.
					if (!infoF.equals("")) {
						showToast(infoF);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Fetches banners on a new thread and only moves to the UI thread when at least one banner
	 * came back. An empty or failed response therefore leaves the current pages in place.
	 */
	private void loadBannerInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ServerResponse.XIHAGetBannerResponse response = XihaServer
						.getInstance().getBanner();
				if (response != null && response.bannerInfos != null
						&& response.bannerInfos.size() > 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mAdapter != null) {
								// Clearing the views and re-setting the adapter makes the pager
								// drop the pages it built before the new list is handed over.
								mPager.removeAllViews();
								mPager.setAdapter(null);
								mPager.setAdapter(mAdapter);
								mAdapter.setInfo(response.bannerInfos);
								mAdapter.notifyDataSetChanged();
							}
						}
					});

				}
			}
		}).start();
	}

	private PageIndicator mIndicator;
	private GuideFragmentAdapter mAdapter;
	private ViewPager mPager;

	private void register() {
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("com.irayrobot.finish.mainActivity");
		registerReceiver(bReceiver, inFilter);
	}

	private UpgradeThread mUpgradeThread;

	/**
	 * Without a network at creation time, no version check runs for this activity instance.
	 */
	private void startUpgradeTask() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (mUpgradeThread == null) {
				mUpgradeThread = new UpgradeThread(this, this);
			}
			mUpgradeThread.start();
		}
	}

	private void unRegister() {
		unregisterReceiver(bReceiver);
	}

	private void initView() {
		uid = Preferences.getPrefer(getApplicationContext()).getString("uid",
				"");
		devSN = Preferences.getPrefer(getApplicationContext()).getString(
				"toyId", "");
		scanImage = (ImageView) findViewById(R.id.main_scan);
		scanImage.setOnClickListener(this);
		title = (TextView) findViewById(R.id.main_title);
		menuGridView = (GridView) findViewById(R.id.main_menu);
		menuGridView.setOnItemClickListener(this);
		WindowManager wm = this.getWindowManager();
		// The display width decides the grid margin. On a 1080-pixel-wide screen, 1080 / 30 gives
		// 36 pixels on every side.
		width = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = width / 30;
		mParams.setMargins(margin, margin, margin, margin);
		menuGridView.setLayoutParams(mParams);
		// A transparent selector hides the grid's default press highlight.
		menuGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewAdapter = new MainGridViewAdapter(titles, images, this);
		menuGridView.setAdapter(mGridViewAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_scan:
			startActivity(new Intent(this, PersonalInformationActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		switch (position) {
		case 0:
			startActivity(new Intent(this, ChatActivity.class));
			break;
		case 1:
			startActivity(new Intent(this, LocalContentActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, OnlineContentActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, AlarmHomeActivity.class));
			break;
		case 4:
			// The configuration entry opens ChooseToysActivity with showback set to true.
			Intent intent = new Intent(this, ChooseToysActivity.class);
			intent.putExtra("showback", true);
			startActivity(intent);
			break;
		case 5:
			startActivity(new Intent(this, MoreActivity.class));
			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
		// uid and toyId are re-read on every resume, so the polling uses the values other screens
		// have stored meanwhile.
		uid = Preferences.getPrefer(getApplicationContext()).getString("uid",
				"");
		devSN = Preferences.getPrefer(getApplicationContext()).getString(
				"toyId", "");
		// Both posts start loops that re-post themselves every 5000 ms until onStop removes them.
		mHandler.post(task);
		mHandler.post(bannerTask);
	};
	
	/**
	 * Moves one page forward and wraps around. With 3 pages, page 2 goes to (2+1)%3 = 0. With one
	 * page or none, it only reschedules itself.
	 */
	private Runnable bannerTask = new Runnable() {
		
		@Override
		public void run() {
			if(mAdapter != null && mAdapter.getCount() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem()+1)%mAdapter.getCount(), true);
			}
			mHandler.postDelayed(this,5000);
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		// Removing both callbacks stops polling and banner rotation until the next onResume posts
		// them again.
		mHandler.removeCallbacks(task);
		mHandler.removeCallbacks(bannerTask);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
		// Besides unregistering the receiver, the activity asks the application to stop its player
		// when it is destroyed.
		XihaApplication app = (XihaApplication) getApplication();
		app.stopPlayer();
	}

	/**
	 * Runs on mHandler's thread, which is the main thread. clientSN is read fresh on each tick,
	 * while uid and devSN are the field values from the last resume. The four requests each run on
	 * their own thread, so their results can arrive in any order.
	 */
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			String clientSN = Preferences.getPrefer(getApplicationContext())
					.getString("clientSN", "");
			getDevInfo(uid, clientSN, devSN);
			requestUnReadCount(uid, devSN);
			getDevBattery(uid, devSN);
			getDevStatus(uid, devSN);
			mHandler.postDelayed(this, 5000);
		}
	};

	/**
	 * Only code "0" counts as success, and it forwards the value even when empty, so the handler
	 * then shows the toy as offline. Other codes are only logged.
	 */
	private void getDevBattery(final String uid, final String devSN) {
		if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServerResponse.XIHAlistForAppBatteryResponse response = XihaServer
							.getInstance().listForAppBattery(uid, devSN);
					String code = response.code;
					if (code != null && code.equals("0")) {
						String battery = response.value;
						if (battery != null && !battery.equals("")) {
							Log.e(TAG, "getDevBattery success code :" + code
									+ " ,DevBattery :" + battery);
						}
						Message msg = mStatusHandler.obtainMessage();
						msg.what = 1;
						msg.obj = battery;
						mStatusHandler.sendMessage(msg);
					} else {
						String info = response.info;
						Log.e(TAG, "getDevBattery falure code : " + code
								+ " -- info : " + info);
					}
				}
			}).start();
		} else {
			// Without a network, the battery icon is hidden directly, since this runs on the main
			// thread.
			findViewById(R.id.main_power).setVisibility(View.GONE);
		}
	}

	/**
	 * On code "0", sends the status value as a what-3 message. Without a network it shows a retry
	 * toast, so while offline the toast comes back on every 5-second tick.
	 */
	private void getDevStatus(final String uid, final String devSN) {
		if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					ServerResponse.XIHAgetDevStatusResponse response = XihaServer
							.getInstance().getDevStatus(uid, devSN);
					String code = response.code;
					if (code != null && code.equals("0")) {
						Log.e(TAG, "getDevStatus success code : " + code
								+ " ,data :" + response.dataArray.toString());
						String status = response.value;
						Message msg = mStatusHandler.obtainMessage();
						msg.what = 3;
						msg.obj = status;
						mStatusHandler.sendMessage(msg);
					} else {
						String info = response.info;
						Log.e(TAG, "getDevStatus falure code : " + code
								+ " -- info :" + info);
					}
				}
			}).start();
		} else {
			showToast("网络请求失败，请重试");
		}
	}

	/**
	 * On success, takes the nickname from the first binding, saves it under "nickName" and puts it
	 * in the title on the UI thread. An empty binding list changes nothing. A failure code sends
	 * the server's info text as a what-4 message to be toasted. Without a network, nothing
	 * happens.
	 */
	private void getDevInfo(final String uid, final String client,
			final String devSN) {
		if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServerResponse.XIHAgetDevInfoResponse response = XihaServer.getInstance()
							.getDevInfo(uid, client, devSN);
					String code = response.code;
					if (code != null && code.equalsIgnoreCase("0")) {
						ArrayList<BindInfo> bindArray = response.bindArray;
						Log.e(TAG,
								"getDevInfo success DevInfo:"
										+ bindArray.size() + " "
										+ bindArray.toString());
						if (bindArray.size() > 0) {
							Preferences.getPrefer(getApplicationContext())
									.putString("nickName",
											bindArray.get(0).getNickName());
							// Kept in a field so the UI-thread Runnable can read the value.
							nickName = bindArray.get(0).getNickName();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									title.setText(nickName);

								}
							});

						}
					} else {
						String info = response.info;
						Log.e(TAG, "getDevInfo falure code : " + code
								+ " -- info : " + info);
						Message msg = mStatusHandler.obtainMessage();
						msg.what = 4;
						msg.obj = info;
						mStatusHandler.sendMessage(msg);
					}
				}
			}).start();
		}

	}

	String nickName;

	/**
	 * Any exception from the request or from reading its fields is caught and printed, so a bad
	 * response just skips this tick.
	 */
	private void requestUnReadCount(final String uid, final String devSN) {
		if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ServerResponse.XIHAunReadCount response = XihaServer.getInstance()
								.unreadCount(uid, devSN);
						String code = response.code;
						if (code.equalsIgnoreCase("0")) {
							final String count = response.count;
							Log.e(TAG, "unReadCount success code :" + code
									+ " 未读消息数 :" + count);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The count string is turned into an int on the UI thread.
									// notifyDataSetChanged redraws the grid so the voice cell's
									// badge matches.
									mGridViewAdapter.setCount(Integer
											.valueOf(count));
									mGridViewAdapter.notifyDataSetChanged();

								}
							});
						} else {
							String info = response.info;
							Log.e(TAG, "unReadCount falure code :" + code
									+ " info :" + info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private Handler mStatusHandler;

	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	
	
	
	
	
	
	
	
	
	/******************* app upgrade ************************/
	private AlertDialog mUpgradeConfirmDialog;
	private ProgressDialog mUpgradeDialog;
	/**
	 * Cancel only dismisses the dialog. Confirm dismisses it and starts doUpgrade with the same
	 * version object.
	 */
	private void showUpgradeDialog(final AppVersionInfo version) {
		mUpgradeConfirmDialog = new AlertDialog.Builder(this)
				.setTitle("升级提示")
				.setMessage("有新版本：v" + version.data.verName)
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						dialog.dismiss();
						doUpgrade(version);
					}
				}).create();
		mUpgradeConfirmDialog.show();
	}

	/**
	 * Returns the installed versionCode, or 0 when the lookup throws. With 0, any positive server
	 * version counts as newer.
	 */
	private int getVersion() {
		int versionCode = 0;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Creates the dialog on first use. It sets the title, horizontal style and a 0–100 range only
	 * while the dialog is not showing, so the download progress values are read as percentages.
	 */
	private void upgradeProgressDialog() {
		if (mUpgradeDialog == null) {
			mUpgradeDialog = new ProgressDialog(this);
		}
		if (!mUpgradeDialog.isShowing()) {
			mUpgradeDialog.setTitle("升级中");
			mUpgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mUpgradeDialog.setMax(100);
		}
	}
	
	/**
	 * Finishes this activity, then hands the downloaded file to the system with the
	 * package-archive type through ACTION_VIEW.
	 */
	public void install(File apkFile) {
		finish();
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private void doUpgrade(final AppVersionInfo version) {
		// Makes sure the upgrade directory exists and swaps any earlier xihakids.apk for a new
		// empty file before downloading into it.
		File destDir = new File(Config.PATH_UPGRADE);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		final File upgradeAPK = new File(destDir + "/xihakids.apk");
		try {
			if (upgradeAPK.exists()) {
				upgradeAPK.delete();
			}
			upgradeAPK.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The download runs off the main thread. Each listener callback switches back to the UI
		// thread, because the progress dialog and install() touch views and start an activity.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					DownloadUtils.download(version.data.url, upgradeAPK, false,
							new DownloadUtils.DownloadListener() {
								@Override
								public void downloading(final int progress) {
									MainActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// The first progress callback creates and shows the
													// dialog. Later calls only update the bar.
													if (mUpgradeDialog == null) {
														upgradeProgressDialog();
													}
													if (!mUpgradeDialog
															.isShowing()) {
														mUpgradeDialog.show();
													}
													mUpgradeDialog
															.setProgress(progress);
												}
											});
								}

								@Override
								public void downloaded() {
									MainActivity.this
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (mUpgradeDialog != null) mUpgradeDialog.dismiss();
													// Installing starts only after the download reports
													// that it has finished, and the dialog is dismissed
													// first.
													install(upgradeAPK);
												}
											});
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onNewVersion(final AppVersionInfo version) {
		// Only a response with code "0" is considered. The installed versionCode is compared with
		// data.ver read as an int. For example, installed 12 and server "13" shows the dialog,
		// while server "12" does nothing.
		if (version != null && version.code.equals("0")) {
			int currentVersion = getVersion();
			int serverVersion = Integer.valueOf(version.data.ver);
			if (currentVersion < serverVersion) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showUpgradeDialog(version);
					}
				});
			}
		}
	}
	/******************* app upgrade  end************************/
}
