/*
 * Shows the seven weekdays, lets the user toggle each one, and broadcasts the chosen days as an
 * ascending, comma-separated list of day numbers 1 to 7, with Monday as 1. onCreate seeds mList
 * with the characters of the "alarmRepeat" extra. getView marks row p when mList holds the string
 * of p+1. onItemClick toggles that string, normalizes mList through getDate twice, and sends the
 * result as the "date" extra of a "com.irayrobot.date" broadcast. onStop repeats the same
 * normalization and only logs the result.
 */
package com.midelin.xiha.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;

import java.util.ArrayList;

public class AlarmSetRepeatActivity extends BaseActivity implements OnItemClickListener {
	private static final String TAG = "AlarmSetRepeatActivity";
	private ListView mListView;
	/**
	 * Selected days as the strings "1" to "7", kept in tap order. It may also hold other single
	 * characters copied from the extra; getDate drops them later.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private SetDateAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XihaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_alarm_clock_date);
		findViewById(R.id.alarm_date_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.alarm_date_listview);
		mAdapter = new SetDateAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		String repeatString = getIntent().getStringExtra("alarmRepeat");
		if (repeatString != null) {
			// Splitting on the empty pattern yields single characters, so "135" seeds "1", "3" and
			// "5". Any empty piece is skipped when the list is joined.
			String[] rep = repeatString.split("");
			for (int i = 0; i < rep.length; i++) {
				mList.add(rep[i]);
			}
		}
	}


	public class SetDateAdapter extends BaseAdapter {
		String[] content = { " 星期一", " 星期二", " 星期三", "星期四", "星期五", "星期六", "星期日" };
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return content.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder holder = null;
			if (converView == null) {
				inflater = LayoutInflater.from(AlarmSetRepeatActivity.this);
				converView = inflater.inflate(R.layout.alarm_date_item, parent, false);
				holder = new ViewHolder();
				holder.date = (TextView) converView
						.findViewById(R.id.alarm_date_item_date);
				holder.isSelected = (ImageView) converView.findViewById(R.id.alarm_date_item_iv_arrow);
				converView.setTag(holder);
			} else {
				holder = (ViewHolder) converView.getTag();
			}
			// Row positions 0 to 6 map to day numbers 1 to 7.
			if (mList.contains("" + (position + 1))) {
				holder.isSelected.setVisibility(View.VISIBLE);
			} else {
				holder.isSelected.setVisibility(View.INVISIBLE);
			}
			holder.date.setText(content[position]);
			return converView;
		}
	}

	static class ViewHolder {
		TextView date;
		ImageView isSelected;
		View row_view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggle: add the day string if it is absent, otherwise remove one equal entry.
		if (!mList.contains(position + 1 + "")) {
			mList.add(position + 1 + "");
		} else {
			mList.remove(position + 1 + "");
		}
		// Join the non-empty entries with commas. Order and duplicates do not matter here, because
		// getDate rebuilds the list.
		String result = "";
		for (int i = 0; i < mList.size(); i++) {
			if (!mList.get(i).equalsIgnoreCase("")) {
				if (mList.size() - 1 == i) {
					result = result + mList.get(i);
				} else {
					result = result + mList.get(i) + ",";
				}
			}
		}
		String re = "";
		// Example: mList ["1","5","3"] gives result "1,5,3". getDate turns that into "1,3,5,", the
		// split pieces concatenate to re "135", and getDate(re) without its last comma gives
		// "1,3,5".
		String[] repeatArray = getDate(result).split(",");
		for (int i = 0; i < repeatArray.length; i++) {
			re += repeatArray[i];
		}
		String repeat = "";
		// A non-empty getDate result is at least two characters long, so this branch just drops
		// the trailing comma. With no day selected, repeat stays "".
		if (getDate(re).length() > 1) {
			repeat = getDate(re).substring(0, getDate(re).length() - 1);
		} else {
			repeat = getDate(re);
		}
		Intent intent = new Intent();
		intent.setAction("com.irayrobot.date");
		intent.putExtra("date", repeat);
		sendBroadcast(intent);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		String result = "";
		for (int i = 0; i < mList.size(); i++) {
			if (!mList.get(i).equalsIgnoreCase("")) {
				if (mList.size() - 1 == i) {
					result = result + mList.get(i);
				} else {
					result = result + mList.get(i) + ",";
				}
			}
		}
		String re = "";
		String[] repeatArray = getDate(result).split(",");
		for (int i = 0; i < repeatArray.length; i++) {
			re += repeatArray[i];
		}
		String repeat = "";
		if (getDate(re).length() > 1) {
			repeat = getDate(re).substring(0, getDate(re).length() - 1);
		} else {
			repeat = getDate(re);
		}
		Log.e(TAG, "onStop() result : " + repeat + "     re : " + re);
	}
	
	/**
	 * Returns each digit 1 to 7 that occurs anywhere in the input, in ascending order, each
	 * followed by a comma. For example, "53x3" becomes "3,5,": duplicates collapse and other
	 * characters are ignored.
	 */
	private String getDate(String alarmRepeat) {
		String result = "";
		if(alarmRepeat.contains("1")){
			result+="1,";
		}
		if(alarmRepeat.contains("2")){
			result+="2,";
		}
		if(alarmRepeat.contains("3")){
			result+="3,";
		}
		if(alarmRepeat.contains("4")){
			result+="4,";
		}
		if(alarmRepeat.contains("5")){
			result+="5,";
		}
		if(alarmRepeat.contains("6")){
			result+="6,";
		}
		if(alarmRepeat.contains("7")){
			result+="7,";
		}
		return result;
	}
	
}
