/*
 * Shows a settings screen with the device's storage and battery bars, its current voice name and
 * the app version, and opens voice settings, an in-app upgrade, a web page, help, feedback and
 * about screens. Storage, voice name and version are each fetched on their own worker thread, and
 * their results reach the views through runOnUiThread or, for the version, a Handler message with
 * what 1. The version reply fills info and isNewVersion, which the upgrade click reads later. An
 * accepted upgrade downloads the package to a fixed file and opens the system installer only if
 * its package name and signatures match the installed app.
 */
package com.midelin.xiha.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.AppVersionInfo;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.upgrade.UpgradeThread;
import com.midelin.xiha.util.Config;
import com.midelin.xiha.util.DownloadUtils;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ToyApp;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 更多
 * 
 *
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MoreActivity";

	/**
	 * Becomes true only when the server's version code is above the installed one; onResume and
	 * the upgrade click both read it.
	 */
	private boolean isNewVersion = false;
	private Handler mHandler;

	String url = "http://www.vendor.example";

	private int width, height;
	private TextView voiceName, appVersion;
	private View ram_remain, ram_used, power_used, power_remain;
	private ImageView topImage;

	private ImageView appUpdate_weidu_img;

	/**
	 * Sizes as the server reports them; they become layout weights, so only their ratio affects
	 * the bar widths.
	 */
	private int ramTotal, ramRemain, ramUsed;

	/**
	 * Battery percentages read from preferences, with powerUsed always 100 minus powerRemain.
	 */
	private int powerRemain, powerUsed;

	String uid, devSN;

	// 升级的工具类
	private UpgradeThread mUpgradeThread;

	// 正在升级的对话框
	private ProgressDialog mUpgradeDialog;
	/**
	 * Starts empty and is replaced by the version reply; the upgrade dialog reads info.data only
	 * once isNewVersion is true, which the same message sets.
	 */
	AppVersionInfo info = new AppVersionInfo();

	/**
	 * Voice name passed to VoiceNameActivity; it is refreshed from the server in onResume and from
	 * that screen's result.
	 */
	String nameOfPronunciation = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_more);
		// A missing uid or toyId preference gives an empty string, which is still sent to the
		// server.
		uid = Preferences.getPrefer(getApplicationContext()).getString("uid",
				"");
		devSN = Preferences.getPrefer(getApplicationContext()).getString(
				"toyId", "");
		String type = "music";
		requestRam(uid, devSN, type);
		initView();

		// mHandler must exist before requestAppVersion starts below, because its worker thread
		// posts straight to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					info = (AppVersionInfo) msg.obj;
					// The label shows the installed version name when the server's code is lower,
					// otherwise the server's name; e.g. server 12 and installed 13 shows the
					// installed name, while 13 and 13 shows the server's.
					if (Integer.valueOf(info.data.ver) < Integer
							.valueOf(getVersion())) {
						appVersion.setText("v" + getVersionName());

					} else {
						appVersion.setText("v" + info.data.verName);

					}

					// The update dot needs a strictly higher server code, so equal codes hide it.
					if (getVersion() < Integer.valueOf(info.data.ver)) {
						isNewVersion = true;
						appUpdate_weidu_img.setVisibility(View.VISIBLE);
					} else {
						appUpdate_weidu_img.setVisibility(View.GONE);
					}
					break;
				}
			}

		};
		requestAppVersion();
	}

	/**
	 * Asks the server for the device's content sizes and draws a used/free bar from them; it does
	 * nothing when there is no network.
	 */
	private void requestRam(final String uid, final String devSN,
			final String type) {
		if (!NetworkUtils.isNetworkAvailable(MoreActivity.this)) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerResponse.XIHAgetDevContentResponse response = XihaServer.getInstance()
						.getDevContent(uid, devSN, type);
				String code = response.code;
				if ("0".equalsIgnoreCase(code)) {
					ram_remain = findViewById(R.id.more_ram_remain);
					ram_used = findViewById(R.id.more_ram_used);
					Log.e(TAG, "getDevContent success code : " + code);
					// A total that is missing, empty or "0" is an error; excluding "0" also keeps
					// the percentage below from dividing by zero.
					if (response.totalSize == null
							|| response.totalSize.equals("")
							|| response.totalSize.equals("0")) {
						Log.e(TAG, "totalSize == null");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								((TextView) findViewById(R.id.more_ram_text))
										.setText("内存获取错误");
								ram_used.setBackgroundResource(R.color.gray_bg);
								ram_used.setLayoutParams(new LinearLayout.LayoutParams(0, 5,
										1));
							}
						});

					} else if (response.freeSize == null
							|| response.freeSize.equals("")) {
						Log.e(TAG, "freeSize == null");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								((TextView) findViewById(R.id.more_ram_text))
										.setText("内存获取错误");
								ram_used.setBackgroundResource(R.color.red);
								ram_used.setLayoutParams(new LinearLayout.LayoutParams(0, 5,
										1));
							}
						});
					} else {
						ramTotal = Integer.valueOf(response.totalSize);
						ramRemain = Integer.valueOf(response.freeSize);
						ramUsed = ramTotal - ramRemain;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Log.e(TAG, "ramRemain =" + ramRemain
										+ " ramTotal =" + ramTotal);

								// With no fraction digits the share is rounded to a whole percent,
								// e.g. total 1000 and free 250 gives used 750, 75.0 and "75" in
								// green; used 950 gives "95" in red. Values outside 0 to 100 leave
								// the color and text unchanged.
								NumberFormat nFormat = NumberFormat
										.getInstance();
								nFormat.setMaximumFractionDigits(0);
								String result = nFormat
										.format((float) ramUsed / ramTotal
												* 100);

								if (Integer.valueOf(result) >= 0
										&& Integer.valueOf(result) < 90) {

									ram_used.setBackgroundResource(R.color.green);
									((TextView) findViewById(R.id.more_ram_text))
											.setText(result + "%");
								} else if (Integer.valueOf(result) >= 90
										&& Integer.valueOf(result) <= 100) {
									ram_used.setBackgroundResource(R.color.red);
									((TextView) findViewById(R.id.more_ram_text))
											.setText(result + "%");
								}

								// Weights split the row in the ratio free to used, so total 1000
								// and free 250 make the used part three times as wide.
								ram_remain.setLayoutParams(new LinearLayout.LayoutParams(0,
										5, ramRemain));
								ram_used.setLayoutParams(new LinearLayout.LayoutParams(0, 5,
										ramUsed));
							}
						});

					}

				} else {
					// On failure the server's info text is shown as a toast, but only when it is
					// non-empty.
					final String info = response.info;
					Log.e(TAG, "getDevContent falure code : " + code + " -- "
							+ "info : " + info);
					if (info != null && !info.equals("")) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showToast(info);
							}
						});
					}
				}

			}
		}).start();
	}

	private void initView() {
		findViewById(R.id.more_back).setOnClickListener(this);
		findViewById(R.id.more_rl_dev_setting).setOnClickListener(
				MoreActivity.this);
		findViewById(R.id.more_rl_app_update)
				.setOnClickListener(MoreActivity.this);
		findViewById(R.id.more_rl_official_website).setOnClickListener(
				MoreActivity.this);
		findViewById(R.id.more_rl_use_help).setOnClickListener(
				MoreActivity.this);
		findViewById(R.id.more_rl_opinion_back).setOnClickListener(
				MoreActivity.this);
		findViewById(R.id.more_rl_about_us).setOnClickListener(
				MoreActivity.this);
		voiceName = (TextView) findViewById(R.id.dev_setting_voice_name);
		appVersion = (TextView) findViewById(R.id.more_app_version);
		appUpdate_weidu_img = (ImageView) findViewById(R.id.more_app_update_weidu_img);

		topImage = (ImageView) findViewById(R.id.more_topImage);
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// The top image keeps a 720 by 447 aspect at full screen width, e.g. 1080 pixels wide
		// gives 1080 * 447 / 720 = 670 high.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(width, width * 447 / 720);
		topImage.setLayoutParams(mParams);

		power_remain = findViewById(R.id.more_power_remain);
		power_used = findViewById(R.id.more_power_used);

		// The saved power level defaults to "0" when absent, which shows as "0%" with a red bar.
		String power = Preferences.getPrefer(getApplicationContext()).getString(
				"power", "0");

		powerRemain = Integer.valueOf(power);
		powerUsed = 100 - powerRemain;
		// Values from 0 to 100 are shown as they are, and 20 or below turns the remaining bar red;
		// any other value shows "100%", while the weights below still use the raw value.
		if (powerRemain >= 0 && powerRemain <= 100) {
			((TextView) findViewById(R.id.more_power_text)).setText(power + "%");
			if (powerRemain <= 20) {
				power_remain
						.setBackgroundResource(com.midelin.xiha.R.color.red);
			}
		} else {
			((TextView) findViewById(R.id.more_power_text)).setText("100%");
		}

		power_remain.setLayoutParams(new LinearLayout.LayoutParams(0, 5, powerRemain));
		power_used.setLayoutParams(new LinearLayout.LayoutParams(0, 5, powerUsed));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The voice name is fetched again each time the screen returns to the foreground, and the
		// update dot is redrawn from the last version reply.
		requestGetCurrentVoiceName(devSN);
		if (isNewVersion) {
			appUpdate_weidu_img.setVisibility(View.VISIBLE);
		} else {
			appUpdate_weidu_img.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_back:
			finish();
			break;
		case R.id.more_rl_dev_setting:
			// Request code 0 is the one onActivityResult reads the new voice name from.
			Intent i = new Intent(MoreActivity.this, VoiceNameActivity.class);
			i.putExtra("nameOfPronunciation", nameOfPronunciation);
			startActivityForResult(i, 0);

			break;
		case R.id.more_rl_app_update:
			// ToyApp.isUpdating is set once an upgrade starts and stops a second one. Here it is
			// cleared only when the download fails or the downloaded file fails the signature check.
			if (ToyApp.isUpdating) {
				showToast("正在升级...");
			} else {
				// Without a newer server version only a toast is shown; otherwise confirming
				// starts UpgradeThread, begins the download and then sets the in-progress flag.
				if (isNewVersion) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("升级提示")
							.setMessage("发现新版本：v" + info.data.verName + "，是否升级？")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

											startUpgradeTask();
											doUpgrade(info);
											ToyApp.isUpdating = true;
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}

									});
					builder.create().show();
				} else {
					showToast("当前已是最新版本");
				}
			}
			break;
		case R.id.more_rl_official_website:
			// Opens the fixed url in whatever app handles ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.more_rl_use_help:
			startActivity(new Intent(MoreActivity.this, UseHelpActivity.class));
			break;
		case R.id.more_rl_opinion_back:
			startActivity(new Intent(MoreActivity.this,
					OpinionBackActivity.class));
			break;

		case R.id.more_rl_about_us:
			startActivity(new Intent(MoreActivity.this, AboutUsActivity.class));
			break;
		}
	}

	private void requestGetCurrentVoiceName(final String devSN) {
		if (!NetworkUtils.isNetworkAvailable(MoreActivity.this)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerResponse.XIHAGetDeviceVoiceNameResponse response = XihaServer.getInstance()
						.getDeviceVoiceName(devSN);
				String code = response.code;

				if ("0".equals(code)) {
					Log.e(TAG, "getDeviceVoiceName success code : " + code);
					// The name is stored on the worker thread; the label and the
					// "nameOfPronunciation" preference are updated on the UI thread.
					nameOfPronunciation = response.nameOfPronunciation;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							voiceName.setText(nameOfPronunciation);
							Log.e(TAG, "currentVoiceName : "
									+ nameOfPronunciation);
							Preferences
									.getPrefer(getApplicationContext())
									.putString("nameOfPronunciation",
											nameOfPronunciation);
						}
					});
				} else {
					final String info = response.info;
					Log.e(TAG, "getDeviceVoiceName falure code : " + code
							+ " -- " + "info : " + info);
				}

			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Only result code 0 with non-null data replaces the voice name; any other result
			// keeps the current one.
			if (resultCode == 0 && data != null) {
				nameOfPronunciation = data.getStringExtra("nameOfPronunciation");
				voiceName.setText(nameOfPronunciation);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取最新的版本信息
	 */
	private void requestAppVersion() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerResponse.XIHAAppVersionResponse response = XihaServer.getInstance()
						.getAppVersion("android");
				// code starts as "", so a reply missing mVersionInfo or its code is logged as a
				// failure instead of throwing.
				String code = "";
				if (response.mVersionInfo != null
						&& response.mVersionInfo.code != null) {
					code = response.mVersionInfo.code;
				}

				if (code.equals("0")) {
					Log.e(TAG, "getAppVersion success code : " + code);

					// Message what 1 hands the version info to mHandler, which updates views on
					// the main thread.
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = response.mVersionInfo;
					mHandler.sendMessage(msg);
				} else {
					Log.e(TAG, "getAppVersion falure code : " + code);
				}

			}
		}).start();
	}

	/**
	 * Returns the installed versionCode, or 0 if the lookup throws.
	 */
	private int getVersion() {
		int versionCode = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns the installed versionName, or null if the lookup throws.
	 */
	private String getVersionName() {
		String versionName = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 升级的开始任务
	private void startUpgradeTask() {
		// Does nothing without network; the UpgradeThread is built only once and kept in
		// mUpgradeThread.
		if (NetworkUtils.isNetworkAvailable(MoreActivity.this)) {
			if (mUpgradeThread == null) {
				mUpgradeThread = new UpgradeThread(this, null);
			}
			mUpgradeThread.start();
		}
	}

	// 升级的dialog
	private void upgradeProgressDialog() {
		// Creates the dialog once and configures it only while it is hidden, as a horizontal bar
		// whose maximum is 100.
		if (mUpgradeDialog == null) {
			mUpgradeDialog = new ProgressDialog(MoreActivity.this);
		}

		if (!mUpgradeDialog.isShowing()) {
			mUpgradeDialog.setCanceledOnTouchOutside(false);
			mUpgradeDialog.setTitle("升级中");
			mUpgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mUpgradeDialog.setMax(100);
		}
	}

	// 安装apk
	public void install(File apkFile) {
		// Closes this screen first, then opens the file with the package-archive MIME type in a
		// new task so the installer can start.
		finish();
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 检查安装包是否与当前应用的包名和签名一致
	private boolean hasOwnSignature(File apkFile) {
		// Signatures are compared as sets, so order does not matter; any exception counts as a
		// mismatch.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An unreadable archive, one with no signatures, or one whose package name differs
			// from this app's fails at once.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !this.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = manager.getPackageInfo(
					this.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void doUpgrade(final AppVersionInfo version) {

		// The upgrade directory is created if needed, and any earlier package at the same path is
		// deleted and replaced with an empty file.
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

		new Thread(new Runnable() {

			@Override
			public void run() {
				// A failed download closes the dialog and clears the flag so the user can try again.
				try {
					// Each progress value is posted to the UI thread, where the first update
					// creates and shows the dialog; updates are skipped once the activity is
					// finishing.
					DownloadUtils.download(version.data.url, upgradeAPK, false,
							new DownloadUtils.DownloadListener() {

								@Override
								public void downloading(final int progress) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (isFinishing())
												return;
											if (mUpgradeDialog == null)
												upgradeProgressDialog();
											if (!mUpgradeDialog.isShowing())
												mUpgradeDialog.show();
											mUpgradeDialog.setProgress(progress);

										}
									});
								}

								@Override
								public void downloaded() {
									// The signature check runs inside the download callback,
									// before switching to the UI thread to either install or
									// delete the file.
									final boolean verified = hasOwnSignature(upgradeAPK);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (mUpgradeDialog != null) mUpgradeDialog.dismiss();
											if (verified) {
												install(upgradeAPK);
											} else {
												// A package that fails the check is deleted and the
												// flag is cleared, so a later tap can start a new
												// download.
												upgradeAPK.delete();
												ToyApp.isUpdating = false;
												showToast("升级失败");
											}
										}
									});

								}
							});

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mUpgradeDialog != null) mUpgradeDialog.dismiss();
							ToyApp.isUpdating = false;
							showToast("升级失败");
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the reference is dropped; the dialog itself is not dismissed here.
		if (mUpgradeDialog != null) {
			mUpgradeDialog = null;
		}
	}

	private void showToast(String content) {
		Toast.makeText(MoreActivity.this, content, Toast.LENGTH_SHORT).show();
	}
}
