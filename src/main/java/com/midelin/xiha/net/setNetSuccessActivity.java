/*
 * Shows the serial of the device that just joined Wi-Fi and decides where the user goes next.
 * onCreate reads the "toyId" extra and starts a background status query that may fill deviceStatus
 * and nickName. It also loads any local binding record for that serial into mList. Tapping finish
 * first sends a broadcast, then routes the user. With no local record it opens nickname setup, or
 * role setup once the server has returned a nickname. A record owned by the logged-in uid is
 * copied into Preferences before MainActivity opens. Every path ends by finishing this screen.
 */
package com.midelin.xiha.net;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.MainActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.login.RoleSetActivity;
import com.midelin.xiha.login.SetNickNameActivity;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;

import java.util.ArrayList;

public class setNetSuccessActivity extends BaseActivity{
	private static final String TAG = "setNetSuccessActivity";
	/**
	 * Starts empty and is replaced only by the status query, and only when it reports device
	 * status "1".
	 */
	String nickName = "";
	/**
	 * deviceStatus stays null until a status query succeeds.
	 */
	String deviceStatus, uid;
	/**
	 * Holds at most one record, the local binding found for toyId in onCreate.
	 */
	ArrayList<BindInfo> mList;
	ArrayList<BindInfo> mArrayList;
	private XihaApplication mApp;
	String currentSsid, currentPwd;
	String toyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_configuring_network_success);

		toyId = getIntent().getStringExtra("toyId");
		uid = Preferences.getPrefer(getApplicationContext()).getString("uid",
				"");
		((TextView) findViewById(R.id.network_success_devSN)).setText("小熊编号: "
				+ toyId);
		// Runs asynchronously, so nickName and deviceStatus keep their initial values until the
		// reply arrives.
		requestGetSnStatusInScanning(uid, toyId);
		// Only the device serial is set, so the database lookup is keyed on that serial alone.
		BindInfo item = new BindInfo(null, null, null, toyId, null);
		mList = new ArrayList<BindInfo>();
		mApp = (XihaApplication) getApplication();

		if (mApp.getDBHelper().query(item) != null) {
			mList.add(mApp.getDBHelper().query(item));
		}
		findViewById(R.id.network_success_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back closes this screen and both earlier network-setup screens.
						setNetSuccessActivity.this.finish();
						XihaApplication.getInstance().finishActivity(
								setNetFirstStepActivity.class);
						XihaApplication.getInstance().finishActivity(
								setNetworkActivity.class);
					}
				});
		findViewById(R.id.network_success_finish).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intentBroadcast = new Intent();
						intentBroadcast
								.setAction("com.irayrobot.finish.chooseToys");
						// Notifies any receiver registered for this action before the next screen
						// opens.
						sendBroadcast(intentBroadcast);
						
						Intent intent1 = new Intent(setNetSuccessActivity.this, SetNickNameActivity.class);
						intent1.putExtra("toyId", toyId);
						Log.e(TAG, "1 nickName:" + nickName + " ,toyId:" + toyId);
						// No local binding exists, so the stored nickname and role are cleared
						// before a fresh setup.
						if (mList == null || mList.size() == 0) {
							Log.e(TAG, "2");
							Preferences.getPrefer(getApplicationContext())
									.putString("nickName", "");
							Preferences.getPrefer(getApplicationContext())
									.putString("familyRole", "");
							// An empty nickName leads to nickname setup, including when the query
							// failed or has not answered yet. A nickname from a status "1" reply
							// skips to role setup. If neither branch matches, no screen starts,
							// but this one still finishes below.
							if (nickName.equals("")) {
								Log.e(TAG, "3");
								startActivity(intent1);
								XihaApplication.getInstance().finishOtherActivity(SetNickNameActivity.class);
							} else if (deviceStatus.equals("1")
									&& !nickName.equals("")) {
								Log.e(TAG, "4");
								Intent i = new Intent(
										setNetSuccessActivity.this,
										RoleSetActivity.class);
								i.putExtra("toyId", toyId);
								i.putExtra("nickName", nickName);
								startActivity(i);
								XihaApplication.getInstance().finishOtherActivity(RoleSetActivity.class);
							}
						} else {
							Log.e(TAG, "5");
							mArrayList = new ArrayList<BindInfo>();
							// mList holds zero or one record, so this loop body runs at most once.
							for (int i = 0; i < mList.size(); i++) {
								Log.e(TAG, "6");
								// Closes any open MainActivity before one may be started again
								// below.
								XihaApplication.getInstance().finishActivity(MainActivity.class);
								// Only a record bound to the logged-in uid is reused; a record
								// owned by someone else goes to nickname setup.
								if (mList.get(i).getUid().equals(uid)) {
									Log.e(TAG, "7");
									// mArrayList receives the same single record, so index 0 is
									// the matched binding.
									mArrayList.addAll(mList);
									Log.e(TAG,
											"mArrayList.size()="
													+ mArrayList.size()
													+ mArrayList.toString());
									String nickname_list = mArrayList.get(0)
											.getNickName();
									// A record without a nickname is treated as an unfinished
									// setup.
									if (nickname_list != null
											&& !nickname_list.equals("")) {
										Log.e(TAG, "9");
										// Stores the record's did, nickname, serial, role and
										// manager flag as the current device values before
										// MainActivity opens.
										Preferences
												.getPrefer(
														getApplicationContext())
												.putString(
														"did",
														mArrayList.get(0)
																.getDid());
										Preferences
												.getPrefer(
														getApplicationContext())
												.putString(
														"nickName",
														mArrayList.get(0)
																.getNickName());
										Preferences
												.getPrefer(
														getApplicationContext())
												.putString(
														"toyId",
														mArrayList.get(0)
																.getDevSN());
										Preferences
												.getPrefer(
														getApplicationContext())
												.putString(
														"familyRole",
														mArrayList.get(0)
																.getfamilyRole());
										Preferences
												.getPrefer(
														getApplicationContext())
												.putBoolean(
														"isManager",
														mArrayList.get(0)
																.isManager());
										startActivity(new Intent(
												setNetSuccessActivity.this,
												MainActivity.class));
										XihaApplication.getInstance().finishOtherActivity(
												MainActivity.class);
										
									} else {
										Log.e(TAG, "8");
										Preferences
												.getPrefer(
														getApplicationContext())
												.putString("nickName", "");
										Preferences
												.getPrefer(
														getApplicationContext())
												.putString("familyRole", "");
										
										startActivity(intent1);
										XihaApplication.getInstance().finishOtherActivity(SetNickNameActivity.class);
									}
								} else {
									Log.e(TAG, "10");
									startActivity(intent1);
									XihaApplication.getInstance().finishOtherActivity(SetNickNameActivity.class);
								}
							}// end for
						}
						// Finishes in every branch, even when no new screen was started.
						setNetSuccessActivity.this.finish();
					}

				});
	}

	private void requestGetSnStatusInScanning(final String uid,
			final String devSN) {
		// Without a network no request is made, so nickName stays "" and deviceStatus stays null.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}

		// The server call runs on a worker thread; its results only reach the fields that the
		// finish handler reads.
		new Thread(new Runnable() {
			public void run() {
				ServerResponse.XIHAgetSnStatusInScanningResponse response = XihaServer
						.getInstance().getSnStatusInScanning(uid, devSN);
				String code = response.code;
				// Success is the code "0", compared without regard to case.
				if (code.equalsIgnoreCase("0")) {
					// success
					Log.e(TAG, "requestGetDevInfo success code : " + code);
					deviceStatus = response.deviceStatus;
					if (deviceStatus.equals("1")) {
						nickName = response.nickName;
						Log.e(TAG, "response.nickName:" + response.nickName);
					}
				} else {
					String info = response.info;
					// response from server
					Log.e(TAG, "requestGetDevInfo falure code : " + code
							+ " -- info : " + info);
				}
			}
		}).start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// super is never called, so the back key does nothing here and no other key reaches the
		// window's views. The method returns false for back and true for every other key.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			break;
		}
		return true;
	}
}
