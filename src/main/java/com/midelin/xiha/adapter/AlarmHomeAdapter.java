/*
 * Adapter that shows alarms as list rows with a time, a music name, weekday labels and an on/off
 * switch, using a white background for open alarms and grey for closed ones. Flipping a switch
 * recolours the row and, when a network is available, sends the change to the server on a new
 * thread, using the uid and toyId from preferences. Opening sends the row's time shifted back 8
 * hours together with its repeat days and music file; closing sends "-1". A successful open also
 * saves the alarm's settings to preferences.
 */
package com.midelin.xiha.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midelin.xiha.R;
import com.midelin.xiha.bean.AlarmItem;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.view.CheckSwitchButton;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmHomeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<AlarmItem> mList;
	private Context mContext;
	private static final String TAG = "AlarmHomeAdapter";
	public AlarmHomeAdapter(Context context, ArrayList<AlarmItem> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mContext = context;
	}
	
	/**
	 * Swaps in the caller's list reference and redraws the rows.
	 */
	public void updata(ArrayList<AlarmItem> list){
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.isEmpty() ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer rather than the AlarmItem, and null for an empty
		// list.
		return mList.isEmpty() ? null : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		final AlarmItem item = mList.get(position);
		final ViewHolder holder;
		if (converView == null) {
			holder = new ViewHolder();
			// New rows are inflated once and their child views cached in a ViewHolder on the tag;
			// recycled rows reuse that holder.
			converView = mInflater.inflate(R.layout.alarm_home_item, null);

			holder.time = (TextView) converView
					.findViewById(R.id.alarm_home_item_time);
			holder.music = (TextView) converView
					.findViewById(R.id.alarm_home_item_music);
			holder.repeat = (TextView) converView
					.findViewById(R.id.alarm_home_item_repeat);
			holder.mSwitchButton = (CheckSwitchButton) converView
					.findViewById(R.id.alarm_home_item_switchbtn);
			holder.layout = (RelativeLayout) converView
					.findViewById(R.id.alarm_home_item_layout);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		if (item.isOpen()) {
			holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			holder.layout.setBackgroundColor(Color.parseColor("#F1F1F1"));
		}
		if (item.getTime()!=null&&!item.getTime().equals("")) {
			// Keeps the first five characters, the HH:mm part, so "07:30:00" shows "07:30".
			holder.time.setText(item.getTime().substring(0, 5));
		}
		// Removes every ".mp3" occurrence, so "rain.mp3" shows "rain".
		holder.music.setText(item.getMusic().replace(".mp3", ""));
		holder.repeat.setText(getDate(item.getRepeat()));
		// A reused row still carries the listener of the alarm it showed before.
		holder.mSwitchButton.setOnCheckedChangeListener(null);
		// Set while no listener is attached, so binding a row does not send an open or close
		// request.
		holder.mSwitchButton.setChecked(item.isOpen());
		holder.mSwitchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean isChecked) {
						if (isChecked) {
							// The colour changes at once, before the request thread has run.
							holder.layout.setBackgroundColor(Color
									.parseColor("#ffffff"));
							openAlarm(position);
						} else {
							holder.layout.setBackgroundColor(Color
									.parseColor("#F1F1F1"));
							closeAlarm();
						}
					}
				});
		return converView;
	}

	public final class ViewHolder {
		public TextView time, music, repeat;
		public CheckSwitchButton mSwitchButton;
		public RelativeLayout layout;
	}
	
	private void openAlarm(final int position) {
		// Without a network nothing is sent, and the switch keeps its new state.
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					// For an alarm at "07:30" repeating on days 1 to 5, the data becomes "23:30:00
					// 12345 rain.mp3"; the time must follow the HH:mm layout so that substring(0,
					// 2) and (3, 5) find the hour and minute.
					String alarmRepeat = mList.get(position).getRepeat();
					String alarmMusic = mList.get(position).getMusic() + ".mp3";
					String alarmTime = bjToGm(mList.get(position)
							.getTime().substring(0, 2), mList.get(position)
							.getTime().substring(3, 5));
					Log.e(TAG, "BJTime :" + mList.get(position).getTime());
					Log.e(TAG, "GMTime :" + alarmTime);
					String alarmData = alarmTime + " " + alarmRepeat + " "
							+ alarmMusic;
					String uid = Preferences.getPrefer(mContext).getString(
							"uid", "");
					String devSN = Preferences.getPrefer(mContext).getString(
							"toyId", "");
					ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance()
							.uploadAlarmFromApp(uid, devSN, alarmData);
					String code = response.code;
					// Code "0" means success; the saved time keeps the list's own format, not the
					// shifted one.
					if ("0".equals(code)) {
						Log.e(TAG, "openAlarm success code : " + code);
						Preferences.getPrefer(mContext).putBoolean("alarm",
								true);
						Preferences.getPrefer(mContext).putString("alarmTime",
								mList.get(position).getTime());
						Preferences.getPrefer(mContext).putString(
								"alarmRepeat", alarmRepeat);
						Preferences.getPrefer(mContext).putString("alarmMusic",
								mList.get(position).getMusic());

					} else {
						String info = response.info;
						Log.e(TAG, "openAlarm falure code : " + code
								+ " -- info : " + info);
					}
				}
			}).start();
		}
	}

	private void closeAlarm() {
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					String uid = Preferences.getPrefer(mContext).getString(
							"uid", "");
					String devSN = Preferences.getPrefer(mContext).getString(
							"toyId", "");
					// "-1" tells the server to switch the alarm off
					ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance()
							.uploadAlarmFromApp(uid, devSN, "-1");
					String code = response.code;
					if ("0".equals(code)) {
						Log.e(TAG, "close Alarm success code : " + code);
						Preferences.getPrefer(mContext).putBoolean("alarm",
								true);
					} else {
						String info = response.info;
						Log.e(TAG, "close Alarm falure code : " + code
								+ " -- info : " + info);
					}
				}
			}).start();
		}
	}

	// Shifts the given local time back 8 hours and returns it as HH:mm:ss
	private String bjToGm(String hour, String min) {
		Calendar calendar = Calendar.getInstance();
		// Year, month and day are set to 0 so only the time matters; subtracting 8 hours rolls the
		// date back when needed, so 07:30 becomes 23:30:00 of the day before and 10:05 becomes
		// 02:05:00.
		calendar.set(0, 0, 0, Integer.valueOf(hour), Integer.valueOf(min), 0);
		calendar.add(Calendar.HOUR, -8);
		Log.e(TAG, "time : "
				+ calendar.getTime().toString().substring(11, 19));
		// Date.toString uses the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 11 to 18 are
		// the HH:mm:ss part.
		return calendar.getTime().toString().substring(11, 19);
	}
	
	/**
	 * Maps each digit 1 to 7 found in the string to the labels for Monday through Sunday, each
	 * followed by two spaces; labels follow weekday order and appear once, so "531" gives "周一  周三
	 * 周五  ", and a string without those digits gives "".
	 */
	private String getDate(String date) {
		String alarmDate = "";
		if (date.contains("1")) {
			alarmDate += "周一" + "  ";
		}
		if (date.contains("2")) {
			alarmDate += "周二" + "  ";
		}
		if (date.contains("3")) {
			alarmDate += "周三" + "  ";
		}
		if (date.contains("4")) {
			alarmDate += "周四" + "  ";
		}
		if (date.contains("5")) {
			alarmDate += "周五" + "  ";
		}
		if (date.contains("6")) {
			alarmDate += "周六" + "  ";
		}
		if (date.contains("7")) {
			alarmDate += "周日" + "  ";
		}
		return alarmDate;
	}
}
