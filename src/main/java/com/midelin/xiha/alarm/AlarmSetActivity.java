/*
 * Lets the user create, edit, switch on or delete one device alarm, and syncs it with the server.
 * onCreate fills the screen from an AlarmItem extra or from defaults. The time picker turns each
 * picked local time into an "HH:mm:ss" string shifted back 8 hours, and a broadcast receiver
 * collects the repeat days and ringtone chosen on the two sub-screens. setAlarm and closeAlarm
 * call the server on worker threads and report back through mHandler, whose message codes drive
 * the toasts and the activity result. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.midelin.xiha.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.AlarmItem;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ToyApp;

import java.util.Calendar;

public class AlarmSetActivity extends BaseActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener {
	private final static String TAG = "AlarmSetActivity";
	private TextView alarmSave;
	private Handler mHandler;
	private TimePicker timePicker;
	private Button startButton;
	private Button closeButton;
	/**
	 * Zero-padded local hour and minute from the last picker change, for example "07" and "05".
	 * setAlarm stores them in preferences as the local alarm time.
	 */
	String hour = "";
	String minute = "";
	private TextView alarmDelete;
	
	// 当前闹钟的时间、重复和铃声
	String alarmTime;
	/**
	 * Repeat days as a string of digits 1 to 7, where 7 is Sunday (see getDate). The ringtone is a
	 * name from the alarm_files array, without ".mp3".
	 */
	String alarmRepeat;
	String alarmMusic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_alarm_clock);
		
		// The receiver is registered before the views are looked up, but it only touches views
		// when a broadcast arrives, which can only happen after onCreate returns.
		register();
		// 初始化时的显示
		initView();
		
		// 接受跳转过来时的数据
		Intent intent = getIntent();
		AlarmItem alarmdata = (AlarmItem) intent.getSerializableExtra("alarmData");
		// For a new alarm, alarmTime stays null until the picker is moved, so saving first prompts
		// for a time.
		if (alarmdata == null) {	// 新建闹钟
			((TextView) findViewById(R.id.ll_alarm_date1)).setText("永不  >");
			alarmMusic = getResources().getStringArray(R.array.alarm_files)[0];
			((TextView) findViewById(R.id.ll_alarm_music1)).setText(alarmMusic + "  >");
			alarmDelete.setVisibility(View.GONE);
		} else {	// 编辑已有闹钟
			alarmTime = alarmdata.getTime();
			alarmRepeat = alarmdata.getRepeat();
			alarmMusic = alarmdata.getMusic();
			
			Log.e(TAG,"tiaozhuan alarmTime :" + alarmTime);
			
			// A stored time must split into three parts ("HH:mm:ss") to be loaded; any other shape
			// leaves the picker at its current value.
			if (!alarmTime.equalsIgnoreCase("")){
				String[] times = alarmTime.split(":");
				if (times.length == 3){
					timePicker.setCurrentHour(Integer.parseInt(times[0]));
					timePicker.setCurrentMinute(Integer.parseInt(times[1]));
				}
			}else{
				timePicker.setCurrentHour(6);
				timePicker.setCurrentMinute(0);
			}
			// An empty repeat string shows only Monday as the label, but alarmRepeat stays empty,
			// so saving still asks for repeat days.
			if (!alarmRepeat.equalsIgnoreCase("")){
				((TextView) findViewById(R.id.ll_alarm_date1)).setText(getDate(alarmRepeat) + " >");
			}else{
				((TextView) findViewById(R.id.ll_alarm_date1)).setText("一" + "  >");
			}
			if (!alarmMusic.equalsIgnoreCase("")){
				((TextView) findViewById(R.id.ll_alarm_music1)).setText(alarmMusic.replace(".mp3", "") + " >");
			}
		}
		
		// Created here on the main thread, so messages posted from worker threads are handled on
		// the UI thread, where toasts and finish can run. Codes used: 1 success, 2 set failed, 4
		// delete failed, 5 fetch failed, 6 to 9 validation or network prompts. Any other code,
		// including 0, is ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 9:
					showToast("请先设置闹钟时间");
					break;
				case 8:
					showToast("网络不可用");
					break;
				case 7:
					showToast("请先设置闹钟铃声");
					break;
				case 6:
					showToast("请先设置闹钟重复时间");
					break;
				case 5:
					showToast("获取闹钟信息失败");
					break;
				case 4:
					showToast("删除闹钟失败");
					break;
				case 2:
					showToast("闹钟设置失败");
					break;
				case 1:
					showToast("闹钟设置成功");
					// Returns the saved values with result code 1, so the caller can update its
					// list entry without fetching again.
					Intent i = new Intent();
					i.putExtra("alarmTime", alarmTime);
					i.putExtra("alarmRepeat", alarmRepeat);
					i.putExtra("alarmMusic", alarmMusic);
					i.putExtra("isOpen", true);
					setResult(1,i);
					
					finish();
					break;
				}
			}
		};	
	}

	// 闹钟信息获取
	private void requestAlarmInfo() {
		// Network calls run on a new thread. The parsed values are pushed to the views through
		// runOnUiThread, and a failure goes through mHandler.
		if (NetworkUtils.isNetworkAvailable(AlarmSetActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String uid = Preferences.getPrefer(getApplicationContext()).getString("uid", "");
					String devSN = Preferences.getPrefer(getApplicationContext()).getString("toyId", "");
					ServerResponse.XIHAlistForAppAlarmResponse response = XihaServer.getInstance().listForAppAlarm(uid, devSN);
					String code = response.code;
					if (code != null && !code.equals("")){
						if (code.equalsIgnoreCase("0")) { // 获取闹钟信息成功
							Log.e(TAG, "listForAppAlarm success code : " + code);
							String data =  response.alarm;
							if (data!= null && !data.equals("")){
								// 格式: 时间 重复 铃声.mp3
								Log.e(TAG, "data :" + data);
								// Server data has the form "HH:mm:ss repeat name.mp3". For
								// example, with "23:30:00 135 x.mp3": gmTime is "23:30:00", hour
								// is 23 and minute is 30.
								String gmTime = data.substring(0, 8);
								Log.e(TAG, "gmTime :" + gmTime);
								// A time field starting with "null" means the server has no alarm,
								// so nothing is changed.
								if (gmTime == null || "".equals(gmTime) || gmTime.substring(0, 4).equals("null")) {
									return;
								}
								int hour = Integer.valueOf(gmTime.substring(0, 2));
								int minute = Integer.valueOf(gmTime.substring(3, 5));
								Calendar cal = Calendar.getInstance();
								// Only the time of day matters. Adding 8 hours turns 23:30 into
								// 07:30 of the next day, and Date.toString's characters 11 to 19
								// give "07:30:00".
								cal.set(0, 0, 0, hour, minute, 0);
								cal.add(Calendar.HOUR, 8);
								// 北京时间时分
								alarmTime = cal.getTime().toString().substring(11, 19);

								// The repeat field runs from index 9 to the next space. In the
								// example, the space is at 12, so alarmRepeat is "135".
								int endIndex = data.indexOf(" ", 9);
								alarmRepeat = data.substring(9, endIndex);

								// The ringtone is the text after the last space, cut at its first
								// dot. "x.mp3" gives "x".
								endIndex = data.lastIndexOf(" ");
								int startIndex = endIndex + 1;
								String soun = data.substring(startIndex);
								endIndex = soun.indexOf(".");
								alarmMusic = soun.substring(0, endIndex);
								Log.e(TAG, "requestAlarm alarm : " + alarmTime + " " + alarmRepeat + " " + alarmMusic);
								// Caches the fetched alarm in preferences so other screens can
								// read it without a server call.
								Preferences.getPrefer(getApplicationContext()).putString("alarmTime", alarmTime);
								Preferences.getPrefer(getApplicationContext()).putString("alarmRepeat", alarmRepeat);
								Preferences.getPrefer(getApplicationContext()).putString("alarmMusic", alarmMusic);
								
								AlarmSetActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((TextView) findViewById(R.id.ll_alarm_date1)).setText(getDate(alarmRepeat) + " >");
										((TextView) findViewById(R.id.ll_alarm_music1)).setText(alarmMusic + " >");
										String[] times = alarmTime.split(":");
										if (times.length == 3){
											timePicker.setCurrentHour(Integer.parseInt(times[0]));
											timePicker.setCurrentMinute(Integer.parseInt(times[1]));
										}
									}
								});
							}
						} else { // 获取闹钟信息失败
							String info =  response.info;
							Log.e(TAG, "listForAppAlarm falure code : " + code + " -- info : " + info);
							Message msg = mHandler.obtainMessage();
							msg.what = 5;
							mHandler.sendMessage(msg);
						}
					}
				}
			}).start();
		} else {
			showToast("网络不可用");
		}
	}
	
	// 广播接收
	private void register(){
		IntentFilter intentFilter = new IntentFilter();
		// Custom actions sent by AlarmSetMusicActivity and AlarmSetRepeatActivity when the user
		// picks a value.
		intentFilter.addAction("com.irayrobot.music");
		intentFilter.addAction("com.irayrobot.date");
		registerReceiver(bReceiver, intentFilter);
	}
	private void unRegister(){
		unregisterReceiver(bReceiver);
	}
	
	// 接受闹钟重复页面和闹钟铃声选择页面的数据
	BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.irayrobot.date".equals(action)){
				alarmRepeat = intent.getStringExtra("date");
				Log.e(TAG,"onReceive alarmRepeat : " + alarmRepeat);
				((TextView) findViewById(R.id.ll_alarm_date1)).setText(getDate(alarmRepeat) + "  >");
			}else if ("com.irayrobot.music".equals(action)){
				// The music extra is an index into alarm_files and defaults to 0, the same first
				// entry a new alarm starts with.
				int musicIndex = intent.getIntExtra("music", 0);
				String[] musics = getResources().getStringArray(R.array.alarm_files);
				alarmMusic = musics[musicIndex];
				Log.e(TAG,"onReceive alarmMusic : " + alarmMusic);
				((TextView) findViewById(R.id.ll_alarm_music1)).setText(alarmMusic + "  >");
			}
		}
	};
	
	// 重复时间转化
	private String getDate(String date) {
		// Builds a label by checking each digit 1 to 7. For example, "135" builds "星期 一 、三 、五 、",
		// and dropping the final character leaves "星期 一 、三 、五 ". An empty string returns "星期".
		String time = "星期 ";
		if (date.contains("1")) {
			time = time + "一 、";
		}
		if (date.contains("2")) {
			time = time + "二 、";
		}
		if (date.contains("3")) {
			time = time + "三 、";
		}
		if (date.contains("4")) {
			time = time + "四 、";
		}
		if (date.contains("5")) {
			time = time + "五 、";
		}
		if (date.contains("6")) {
			time = time + "六 、";
		}
		if (date.contains("7")) {
			time = time + "日 、";
		}
		return time.substring(0, time.length() - 1);
	}
	
	private void initView() {
		findViewById(R.id.alarm_back).setOnClickListener(this);
		alarmSave = (TextView) findViewById(R.id.alarm_save);
		alarmSave.setOnClickListener(this);
		timePicker = (TimePicker) findViewById(R.id.alarm_time_picker);
		// The 24-hour view means onTimeChanged receives hourOfDay from 0 to 23, with no AM or PM
		// to resolve.
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		
		startButton = (Button) findViewById(R.id.alarm_start_alarm);
		closeButton = (Button) findViewById(R.id.alarm_close_alarm);
		startButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		findViewById(R.id.ll_alarm_date).setOnClickListener(this);
		findViewById(R.id.ll_alarm_music).setOnClickListener(this);
		
		alarmDelete = (TextView) findViewById(R.id.alarm_delete);
		alarmDelete.setOnClickListener(this);
	}
	
	// 闹钟开或关时需要的改变文字颜色和背景颜色
	private void setOpen(boolean isOpen){
		// The active button is white on green1 and the inactive one green1 on green2, so exactly
		// one button looks selected.
		if (isOpen){
			startButton.setTextColor(getResources().getColor(R.color.white));
			startButton.setBackgroundColor(getResources().getColor(R.color.green1));
			closeButton.setTextColor(getResources().getColor(R.color.green1));
			closeButton.setBackgroundColor(getResources().getColor(R.color.green2));
		} else{
			closeButton.setTextColor(getResources().getColor(R.color.white));
			closeButton.setBackgroundColor(getResources().getColor(R.color.green1));
			startButton.setTextColor(getResources().getColor(R.color.green1));
			startButton.setBackgroundColor(getResources().getColor(R.color.green2));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.alarm_back:
			finish();
			break;
		case R.id.alarm_save: // 闹钟设置保存
			// This message's what stays 0, which the handler ignores. Prompts here are shown
			// directly, and setAlarm posts its own result code.
			final Message msg = mHandler.obtainMessage();
			Log.e("AlarmSetActivity", "set run() " + alarmRepeat + "--" + alarmMusic);
			// Checks run in the order time, repeat, ringtone, so only the first missing value is
			// reported.
			if (alarmTime == null || alarmTime.equals("")){
				showToast("请先设置闹钟时间");
			} else {
				if (alarmRepeat == null || alarmRepeat.equals("")) {
					showToast("请先设置闹钟重复时间");
				} else {
					if (alarmMusic == null || alarmMusic.equals("")) {
						showToast("请先设置闹钟铃声");
					} else {
						setAlarm();
					}
				}
			}
			mHandler.sendMessage(msg);
			break;
		case R.id.ll_alarm_date: // 闹钟重复时间选择
			Intent intent = new Intent(this, AlarmSetRepeatActivity.class);
			intent.putExtra("alarmRepeat", alarmRepeat);
			startActivity(intent);
			break;
		case R.id.ll_alarm_music: // 闹钟铃声选择
			Intent intenMusic = new Intent(this, AlarmSetMusicActivity.class);
			intenMusic.putExtra("alarmMusic", alarmMusic);
			startActivity(intenMusic);
			break;
		case R.id.alarm_delete: // 闹钟删除
			closeAlarm();
			break;
		case R.id.alarm_start_alarm: // 闹钟开启
			setOpen(true);
			// The shared open flag is set before the server call, whatever its outcome.
			ToyApp.alarmOpen = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The same checks as saving, but reported through handler codes 9, 6 and 7
					// because this runs off the UI thread. When all pass, what stays 0 and only
					// setAlarm's message shows.
					final Message msg = mHandler.obtainMessage();
					Log.e("AlarmSetActivity", "set run() " + alarmRepeat + "--" + alarmMusic);
					if (alarmTime == null || alarmTime.equals("")) {
						msg.what = 9;
					} else if (alarmRepeat == null || alarmRepeat.equals("")) {
						msg.what = 6;
					} else {
						if (alarmMusic == null || alarmMusic.equals("")) {
							msg.what = 7;
						} else {
							setAlarm();
						}
					}
					mHandler.sendMessage(msg);
				}
			}).start();
			break;
		case R.id.alarm_close_alarm: // 闹钟关闭
			ToyApp.alarmOpen = false;
			setOpen(false);
			closeAlarm();
			break;
		}
	}

	// 闹钟设置
	private void setAlarm() {
		if (NetworkUtils.isNetworkAvailable(AlarmSetActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The payload uses the shifted alarmTime. For example, picking 07:30 with
					// repeat "135" and ringtone "x" sends "23:30:00 135 x.mp3".
					String alarmData = alarmTime + " " + alarmRepeat + " " + alarmMusic + ".mp3";
					String uid = Preferences.getPrefer(getApplicationContext()).getString("uid", "");
					String devSN = Preferences.getPrefer(getApplicationContext()).getString("toyId", "");
					ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance().uploadAlarmFromApp(uid, devSN, alarmData);
					String code = response.code;
					if ("0".equalsIgnoreCase(code)) { // 闹钟设置成功
						Log.e(TAG, "setAlarm success code : " + code);
						Preferences.getPrefer(getApplicationContext()).putString("alarmRepeat", alarmRepeat);
						// Preferences keep the unshifted local time built from hour and minute,
						// while the server gets the shifted alarmTime.
						Preferences.getPrefer(getApplicationContext()).putString("alarmTime", hour + ":" + minute + ":00");
						Preferences.getPrefer(getApplicationContext()).putString("alarmMusic", alarmMusic);
						Preferences.getPrefer(getApplicationContext()).putBoolean("alarm", true);
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else { // 闹钟设置失败
						String info = response.info;
						Log.e(TAG, "setAlarm falure code : " + code + " -- info : " + info);
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			// With no network, code 8 is posted through the handler so the toast still shows when
			// setAlarm was called from a worker thread.
			Message msg = mHandler.obtainMessage();
			msg.what = 8;
			mHandler.sendMessage(msg);
		}
	}

	// 闹钟删除
	private void closeAlarm() {
		if (NetworkUtils.isNetworkAvailable(AlarmSetActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String uid = Preferences.getPrefer(getApplicationContext()).getString("uid", "");
					String devSN = Preferences.getPrefer(getApplicationContext()).getString("toyId", "");
					// The payload "-1" is sent in place of alarm data to clear the device alarm.
					ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance().uploadAlarmFromApp(uid, devSN, "-1");
					String code = response.code;
					if ("0".equalsIgnoreCase(code)) { // 闹钟删除成功
						Log.e(TAG, "closeAlarm success code : " + code);
						Intent i = new Intent();
						i.putExtra("alarmTime", "");
						i.putExtra("alarmRepeat", "");
						i.putExtra("alarmMusic", "");
						i.putExtra("isOpen", false);
						// Result code 2, with empty values and isOpen false, tells the caller the
						// alarm was removed.
						setResult(2,i);
						Preferences.getPrefer(getApplicationContext()).putBoolean("alarm", false);
						finish();
					} else { // 闹钟删除失败
						String info = response.info;
						Log.e(TAG, "closeAlarm falure code : " + code + " -- info : " + info);
						Message msg = mHandler.obtainMessage();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = 8;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
		// Values 0 to 9 get a leading zero. For example, 7 gives "07" and 30 stays "30".
		final int[] toCheck = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		if (contains(toCheck, hourOfDay)) {
			hour = "0" + String.valueOf(hourOfDay);
		} else {
			hour = String.valueOf(hourOfDay);
		}
		if (contains(toCheck, minuteOfHour)) {
			minute = "0" + String.valueOf(minuteOfHour);
		} else {
			minute = String.valueOf(minuteOfHour);
		}
		Calendar cal = Calendar.getInstance();
		// Year, month and day are arbitrary, and only the time of day is read back. Subtracting 8
		// hours from 07:30 gives 23:30 of the previous day, so alarmTime becomes "23:30:00".
		cal.set(0, 0, 0, Integer.valueOf(hour), Integer.valueOf(minute), 0);
		cal.add(Calendar.HOUR, -8);
		// 格林时间时分
		alarmTime = cal.getTime().toString().substring(11, 19);
		Log.e("AlarmSetActivity", "onTimeChanged GM alarmTime :" + alarmTime);
	}
	
	private boolean contains(final int[] arr, final int targetValue) {
		// This is a linear scan that stops at the first match and returns false for an empty
		// array.
		boolean result = false;
		for (int s : arr) {
			if (s == targetValue) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	private void showToast(String msg){
		Toast.makeText(AlarmSetActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {
		// This pairs with register() in onCreate. Every activity instance registers exactly once,
		// so the single unregister matches it.
		unRegister();
		super.onDestroy();
	}
}
