/*
 * Shows the one alarm stored for the current user's toy. On creation it checks the network and, on
 * a background thread, fetches the alarm string from XihaServer. It parses the time, repeat and
 * music parts from that string, shifts the time by eight hours and caches the three parts in
 * Preferences. It then posts the list to a main-thread Handler, which feeds AlarmHomeAdapter. The
 * add button and a row tap open AlarmSetActivity with request codes 2 and 1, and onActivityResult
 * rebuilds the list from the returned extras. mList is shared by the worker thread, the Handler
 * and the result callbacks.
 */
package com.midelin.xiha.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.adapter.AlarmHomeAdapter;
import com.midelin.xiha.bean.AlarmItem;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmHomeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "AlarmHomeActivity";
	private TextView netNotWork;
	private ImageView addAlarm;

	private ListView mListView;
	private ArrayList<AlarmItem> mList;
	private AlarmHomeAdapter mAdapter;
	private ImageView mImage;
	private Handler mHandler;
	/**
	 * Loaded from the "alarm" preference in initView; decides whether cached alarm parts are shown
	 * when the server returns no alarm data.
	 */
	boolean isOpen = false;
	String alarmTime;
	String alarmRepeat;
	String alarmMusic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(AlarmHomeActivity.this);
		setContentView(R.layout.activity_alarmhome);

		// Created on the main thread, so handleMessage runs on the UI thread; the worker thread
		// only posts messages here and never touches views itself.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: // 初始化 ListView 数据
					mList = (ArrayList<AlarmItem>) msg.obj;
					// Shows the empty-page image for a null or empty list; a non-empty list goes
					// to the adapter, and the image visibility is left unchanged.
					if (mList == null || !(mList.size() > 0)) {
						mImage.setImageResource(R.drawable.ic_empty_page);
						mImage.setVisibility(View.VISIBLE);
					} else {
						mAdapter.updata(mList);
					}
					break;
				default:
					break;
				}
			}
		};
		initView();
	}

	private void initView() {
		findViewById(R.id.alarm_home_back).setOnClickListener(this);
		addAlarm = (ImageView) findViewById(R.id.alarm_home_add);
		addAlarm.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.alarm_home_listview);
		mListView.setOnItemClickListener(this);
		mImage = (ImageView) findViewById(R.id.alarm_home_image);
		netNotWork = (TextView) findViewById(R.id.alarm_home_net_not_work);
		// Starts empty so that the one add in the network success path yields a single item.
		mList = new ArrayList<AlarmItem>();
		mAdapter = new AlarmHomeAdapter(AlarmHomeActivity.this, mList);
		mListView.setAdapter(mAdapter);
		isOpen = Preferences.getPrefer(getApplicationContext()).getBoolean(
				"alarm", false);
		// 网络请求获得闹钟
		requestAlarmInfo();
	}

	/*
	 * 刷新List 数据
	 */
	private void requestAlarmInfo() {
		// Without a connection no request is made; the error image and the no-network text are
		// shown instead.
		if (NetworkUtils.isNetworkAvailable(AlarmHomeActivity.this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String uid = Preferences
							.getPrefer(getApplicationContext()).getString(
									"uid", "");
					String devSN = Preferences
							.getPrefer(getApplicationContext()).getString(
									"toyId", "");

					ServerResponse.XIHAlistForAppAlarmResponse res = XihaServer
							.getInstance().listForAppAlarm(uid, devSN);
					String code = res.code;
					
					// Any code other than "0" is treated as a failure; see the else branch below.
					if (code.equals("0")) {
						Log.e(TAG, "listForAppAlarm success code : " + code);
						String data = res.alarm;
						// Empty data means the server holds no alarm; with isOpen set, a row is
						// rebuilt from the cached Preferences values and marked closed.
						if (data == null || data.equals("")) {
							Log.e(TAG, "data : " + data + " -- isOpen : "
									+ isOpen);
							if (isOpen) {
								alarmTime = Preferences
										.getPrefer(getApplicationContext())
										.getString("alarmTime", "");
								alarmRepeat = Preferences
										.getPrefer(getApplicationContext())
										.getString("alarmRepeat", "");
								alarmMusic = Preferences
										.getPrefer(getApplicationContext())
										.getString("alarmMusic", "");
								AlarmItem item = new AlarmItem();
								item.setTime(alarmTime);
								item.setMusic(alarmMusic);
								item.setRepeat(alarmRepeat);
								item.setOpen(false);
								mList.clear();
								mList.add(item);
								
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.obj = mList;
								mHandler.sendMessage(msg);
							} else {
								// Setting mList to null only marks that there is no alarm; the
								// views are changed through runOnUiThread because this code runs
								// on the worker thread.
								mList = null;
								runOnUiThread(new Runnable() {
									public void run() {
										mImage.setImageResource(R.drawable.ic_empty_page);
										mImage.setVisibility(View.VISIBLE);
									}
								});
							}
							return;
						}
						Log.e(TAG, "data : " + data);
						// Hour and minute are read at fixed positions: characters 0-1 and 3-4 of
						// the first eight. For data "23:30:00 1,2,3 song.mp3" this gives hour 23
						// and minute 30.
						String gmTime = data.substring(0, 8);
						Log.e(TAG, "gmTime :" + gmTime);
						if (gmTime != null && !"".equals(gmTime)) {
							// A time part that begins with "null" is skipped entirely, so no
							// message is sent and the list stays as it was.
							if (!gmTime.substring(0, 4).equals("null")) {
								int hour = Integer.valueOf(gmTime.substring(0,
										2));
								int minute = Integer.valueOf(gmTime.substring(3,
										5));
								Calendar cal_gm = Calendar.getInstance();
								// Only the hour and minute matter here. Calendar.toString has the
								// form "EEE MMM dd HH:mm:ss zzz yyyy", so substring(11, 19) is
								// HH:mm:ss; 23:30 plus 8 hours gives "07:30:00".
								cal_gm.set(0, 0, 0, hour, minute, 0);
								cal_gm.add(Calendar.HOUR, 8);
								alarmTime = cal_gm.getTime().toString()
										.substring(11, 19);

								int repeatStart = data.indexOf(" ");
								// The repeat part runs from index 9 to the next space. In the
								// example it is "1,2,3".
								int repeatEnd = data.indexOf(" ", 9);
								// 获得各种类型 "以周为单位的闹钟重复信息
								alarmRepeat = data.substring(9, repeatEnd);
								// The music name is the text after the last space, up to its first
								// dot: "song.mp3" gives "song". If there is no dot, indexOf
								// returns -1 and substring throws.
								int musicStart = data.lastIndexOf(" ") + 1;
								String musicString = data.substring(musicStart);
								int musicEnd = musicString.indexOf(".");
								alarmMusic = musicString.substring(0, musicEnd);
								Log.e(TAG, "requestAlarm BJTime : " + alarmTime
										+ " " + alarmRepeat + " " + alarmMusic);

								AlarmItem item = new AlarmItem();
								item.setTime(alarmTime);
								item.setMusic(alarmMusic);
								item.setRepeat(alarmRepeat);
								item.setOpen(true);
								mList.add(item);
								for (int i = 0; i < mList.size(); i++) {
									Log.e(TAG, mList.toString());
								}
								// The parsed parts are cached so that a later empty server reply
								// can still show them when isOpen is set.
								Preferences.getPrefer(getApplicationContext())
										.putString("alarmTime", alarmTime);
								Preferences.getPrefer(getApplicationContext())
										.putString("alarmRepeat", alarmRepeat);
								Preferences.getPrefer(getApplicationContext())
										.putString("alarmMusic", alarmMusic);

								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.obj = mList;
								mHandler.sendMessage(msg);
							}
						}
					} else {
						String info = res.info;
						Log.e(TAG, "listForAppAlarm falure code : " + code
								+ " --" + " info : " + info);
						Message msg = mHandler.obtainMessage();
						// The Handler has no case for what 5, so a failed request changes nothing
						// on screen beyond the log.
						msg.what = 5;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			mImage.setImageResource(R.drawable.ic_error_page);
			mImage.setVisibility(View.VISIBLE);
			netNotWork.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_home_back:
			finish();
			break;
		case R.id.alarm_home_add: // 添加闹钟
			Intent intent = new Intent(AlarmHomeActivity.this,
					AlarmSetActivity.class);
			// Request code 2 marks the add flow; onActivityResult rebuilds the list from the
			// returned extras.
			startActivityForResult(intent, 2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent(AlarmHomeActivity.this,
				AlarmSetActivity.class);
		Log.e(TAG, "onItemClick mList :" + mList.get(pos).toString());
		// The tapped AlarmItem goes to the editor as the "alarmData" extra; request code 1 marks
		// the edit flow.
		intent.putExtra("alarmData", mList.get(pos));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result 1 means the alarm was saved and result 2 means it was deleted. Any other result
		// leaves the screen unchanged.
		case 1: // Update Alarm
			if (resultCode == 1) {
				mImage.setVisibility(View.GONE);
				netNotWork.setVisibility(View.GONE);
				alarmTime = data.getStringExtra("alarmTime");
				alarmRepeat = data.getStringExtra("alarmRepeat");
				alarmMusic = data.getStringExtra("alarmMusic");
				Calendar cal = Calendar.getInstance();
				// The returned time is read as HH at 0-1 and mm at 3-4 and shifted by eight hours,
				// like the server data. For example, "01:15" becomes "09:15:00".
				cal.set(0, 0, 0, Integer.valueOf(alarmTime.substring(0, 2)),
						Integer.valueOf(alarmTime.substring(3, 5)), 0);
				cal.add(Calendar.HOUR, 8);
				alarmTime = cal.getTime().toString().substring(11, 19);
				Log.e(TAG, "alertAlarm :" + alarmTime + " " + alarmRepeat + " "
						+ alarmMusic);

				AlarmItem item = new AlarmItem();
				item.setTime(alarmTime);
				item.setMusic(alarmMusic);
				item.setRepeat(alarmRepeat);
				item.setOpen(true);
				// The list is cleared before adding, so it still holds the single edited alarm.
				if (mList != null && mList.size() > 0) {
					mList.clear();
				}
				mList.add(item);
				mAdapter.updata(mList);
			} else if (resultCode == 2) {// delete
				mImage.setImageResource(R.drawable.ic_empty_page);
				mImage.setVisibility(View.VISIBLE);
				netNotWork.setVisibility(View.GONE);
				alarmTime = data.getStringExtra("alarmTime");
				alarmRepeat = data.getStringExtra("alarmRepeat");
				alarmMusic = data.getStringExtra("alarmMusic");
				Log.e(TAG, "deleteAlarm :" + alarmTime + " " + alarmRepeat + " "
						+ alarmMusic);
				// On delete, the extras returned by the editor overwrite the cached alarm parts.
				// Those cached values are what the empty-data path shows when isOpen is set.
				Preferences.getPrefer(getApplicationContext()).putString(
						"alarmTime", alarmTime);
				Preferences.getPrefer(getApplicationContext()).putString(
						"alarmRepeat", alarmRepeat);
				Preferences.getPrefer(getApplicationContext()).putString(
						"alarmMusic", alarmMusic);

				// This blank item is never added; the list is cleared and the adapter shows no
				// rows.
				AlarmItem item = new AlarmItem();
				item.setTime(null);
				item.setMusic(null);
				item.setRepeat(null);
				item.setOpen(false);
				if (mList != null && mList.size() > 0) {
					mList.clear();
				}
				mList.clear();
				mAdapter.updata(mList);
			}
			break;
		case 2:
			if (resultCode == 1) {
				mImage.setVisibility(View.GONE);
				netNotWork.setVisibility(View.GONE);
				alarmTime = data.getStringExtra("alarmTime");
				alarmRepeat = data.getStringExtra("alarmRepeat");
				alarmMusic = data.getStringExtra("alarmMusic");
				// The isOpen flag returned by the add flow replaces the value read from
				// Preferences, defaulting to true if the extra is absent.
				isOpen = data.getBooleanExtra("isOpen", true);
				Calendar cal = Calendar.getInstance();
				cal.set(0, 0, 0, Integer.valueOf(alarmTime.substring(0, 2)),
						Integer.valueOf(alarmTime.substring(3, 5)), 0);
				cal.add(Calendar.HOUR, 8);
				alarmTime = cal.getTime().toString().substring(11, 19);
				Log.e(TAG, "addNewAlarm " + alarmTime + " " + alarmRepeat + " "
						+ alarmMusic);

				AlarmItem item = new AlarmItem();
				item.setTime(alarmTime);
				item.setMusic(alarmMusic);
				item.setRepeat(alarmRepeat);
				item.setOpen(true);
				Log.e(TAG, "item:" + item.toString());
				if (mList != null && mList.size() > 0) {
					mList.clear();
				}
				// A fresh list replaces mList, so this path works even after mList was set to
				// null. The adapter is then handed the new list.
				mList = new ArrayList<AlarmItem>();
				mList.add(item);
				mAdapter.updata(mList);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a short toast with the given text, built against this activity.
	 */
	private void showToast(String content) {
		Toast.makeText(AlarmHomeActivity.this, content, Toast.LENGTH_SHORT)
				.show();
	}
}
