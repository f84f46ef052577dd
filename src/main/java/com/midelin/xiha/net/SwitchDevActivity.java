/*
 * Lists the devices bound to the current user and lets them pick which one is active. On every
 * resume, requestGetDevInfo fetches the list on a worker thread and finds the entry that matches
 * the stored toyId. It then starts one requestDevStatus thread per entry. Each status reply writes
 * into the shared mList and posts message 0 to mHandler, which passes the list and the selected
 * position to the adapter on the main thread. Confirming a different device saves its details to
 * preferences and closes this screen and PersonalInformationActivity.
 */
package com.midelin.xiha.net;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.adapter.ChooseToysAdapter;
import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.login.PersonalInformationActivity;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SwitchDevActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "SwitchDevActivity";
	private ListView mListView;
	private ChooseToysAdapter mAdapter = null;
	private Button bind, configuration;
	/**
	 * Index in mList of the device whose serial equals toyId, or -1 before any match. A later
	 * fetch with no match does not reset it.
	 */
	int position = -1;

	/**
	 * Each successful fetch replaces this reference. Status threads read it when they run and
	 * update the entry at their index.
	 */
	ArrayList<BindInfo> mList;
	/**
	 * All three values are loaded from preferences in onCreate and default to empty strings.
	 */
	String toyId, uid,clientSN;
	private Handler mHandler;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_switch_toys);

		toyId = Preferences.getPrefer(getApplicationContext()).getString("toyId",
				"");
		uid = Preferences.getPrefer(getApplicationContext()).getString("uid", "");
		clientSN = Preferences.getPrefer(getApplicationContext()).getString("clientSN", "");
		initView();

		// Built on the main thread, so handleMessage runs there and can touch the adapter. It is
		// created after initView, so mAdapter already exists.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Message 0 means one device's status changed; the whole list and the selected
					// position are pushed again.
					mAdapter.changeData(mList, position);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes every time the screen comes back, for example after binding or setup. The
		// notifyDataSetChanged below redraws the current data at once, and fetched data arrives
		// later through mHandler.
		requestGetDevInfo(uid, clientSN, "");
		mAdapter.notifyDataSetChanged();
	}

	/** 注册切换完成的广播 **/
	private void register() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.irayrobot.finish.switchDev");
		registerReceiver(bReceiver, iFilter);
	}

	private void unRegister() {
		unregisterReceiver(bReceiver);
	}

	private void initView() {
		findViewById(R.id.switch_toys_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.switch_toys_listview);
		mListView.setOnItemClickListener(this);
		bind = (Button) findViewById(R.id.switch_toys_btn_bind);
		bind.setOnClickListener(this);
		configuration = (Button) findViewById(R.id.switch_toys_btn_Configuration);
		configuration.setOnClickListener(this);
		mList = new ArrayList<BindInfo>();
		// The adapter starts with the empty list and position -1 until the first status reply
		// posts data.
		mAdapter = new ChooseToysAdapter(mList, this, position);
		mListView.setAdapter(mAdapter);
	}

	private void requestGetDevInfo(final String uid, final String clientSN,
			final String devSN) {
		if (NetworkUtils.isNetworkAvailable(SwitchDevActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServerResponse.XIHAgetDevInfoResponse response = XihaServer.getInstance().
							getDevInfo(uid, clientSN, devSN);
					String code = response.code;
					if (code.equalsIgnoreCase("0")) {
						final ArrayList<BindInfo> data = response.bindArray;
						Log.e(TAG, "getDevInfo success code :" + code
								+ " data.size :" + data.size());
						// The adapter sees the new list only once a status reply posts message 0.
						// If the list is empty, no status request runs and the adapter keeps its
						// earlier data.
						mList = data;
						for (int i = 0; i < mList.size(); i++) {
							// If several entries matched, the last one would win. For example, if
							// the stored toyId equals the serial of entry 2, position becomes 2.
							if (toyId.equals(mList.get(i).getDevSN())) {
								position = i;// 当前选中的设备位置
								Log.e(TAG, "pos:" + position);
							}
							// Each device gets its own thread, so the replies and their list
							// refreshes can arrive in any order.
							requestDevStatus(uid, mList.get(i).getDevSN(), i);
						}
					} else {
						final String info = response.info;
						Log.e(TAG, "getDevInfo falure code :" + code
								+ " info :" + info);
						// An empty info string is not shown.
						if (!info.equals("")) {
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
	}

	private void requestDevStatus(final String uid, final String devSN, final int i) {
		if (NetworkUtils.isNetworkAvailable(SwitchDevActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServerResponse.XIHAgetDevStatusResponse response = XihaServer.getInstance().
							getDevStatus(uid, devSN);
					// A code other than "0" leaves that entry's status unchanged and posts
					// nothing.
					if (response.code.equals("0")) {
						String status = response.value;
						Log.e(TAG, "devSN :" + devSN + ", status :" + status);
						// A null or empty status is stored as "off".
						if (status != null && !"".equals(status)) {
							mList.get(i).setStatus(status);
						} else {
							mList.get(i).setStatus("off");
						}
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_toys_back:
			finish();
			break;
		case R.id.switch_toys_btn_bind:
			Intent i = new Intent(this, ScanActivity.class);
			startActivity(i);
			break;
		case R.id.switch_toys_btn_Configuration:
			// Network setup starts only when the phone is on Wi-Fi. Otherwise the user is offered
			// the system Wi-Fi settings.
			boolean isWifi = NetworkUtils.isWifi(this);
			if (isWifi) {
				Intent in = new Intent(this, setNetFirstStepActivity.class);
				startActivity(in);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("未开启wifi，是否打开wifi?")
						.setCancelable(false)
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										startActivity(new Intent(
												Settings.ACTION_WIFI_SETTINGS));
										dialog.dismiss();
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});
				builder.create().show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position parameter hides the field; this is the row that was tapped.
		final String nickName = mList.get(position).getNickName();
		final String devSN = mList.get(position).getDevSN();
		final String familyRole = mList.get(position).getfamilyRole();
		// Tapping the device that is already selected only shows a toast.
		if (toyId.equals(devSN)) {
			showToast("当前已设置为该设备");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认选择：" + nickName).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Preferences.getPrefer(getApplicationContext()).
									putString("nickName", nickName);
							// toyId is the key onCreate reads, so the next time this screen opens
							// it marks the newly chosen device.
							Preferences.getPrefer(getApplicationContext()).
									putString("toyId", devSN);
							Preferences.getPrefer(getApplicationContext()).
									putString("familyRole", familyRole);
							finish();
							// Closes that screen through the application's activity list, so the
							// user does not go back to details of the previous device.
							XihaApplication.getInstance().finishActivity(PersonalInformationActivity.class);
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	// 收到切换完成的广播后，finish页面
	BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is checked again here because the receiver reacts only to this one.
			if ("com.irayrobot.finish.switchDev".equals(action)) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT)
				.show();
	}
}
